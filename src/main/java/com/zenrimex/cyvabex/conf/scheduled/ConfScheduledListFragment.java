/*
 * Shows the locally stored scheduled meetings, newest start time first, and filters them as the
 * user types in the action-bar search field. The list is a Realm query bound to an adapter built
 * by ConfListUtils. Each query change runs a fresh query on the same realm and hands the results
 * to the adapter through setNewData. Alongside this, the empty view switches between a
 * no-scheduled-meetings message for a blank query and a no-search-results message otherwise;
 * showingDefaultEmpty records which one is installed.
 */
package com.zenrimex.cyvabex.conf.scheduled;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zenrimex.cyvabex.base.BaseFragment;
import com.zenrimex.cyvabex.conf.quick.list.ConfListUtils;
import com.zenrimex.cyvabex.conf.scheduled.adapter.ConfScheduledListAdapter;
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent;
import com.zenrimex.cyvabex.utils.LayoutDirectionUtils;
import com.zenrimex.cyvabex.utils.ColorUtils2;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.cyvabex.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.realm.Case;
import io.realm.RealmResults;
import io.realm.Sort;

public class ConfScheduledListFragment extends BaseFragment implements SearchView.OnQueryTextListener {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private ConfScheduledListAdapter adapter;
    /**
     * Initial, unfiltered results; all of its change listeners are removed in onDestroyView.
     */
    private RealmResults<ConfScheduledLog> realmResults;
    /**
     * True while the default empty view is installed, so applyEmptyView inflates a new one only
     * when the query crosses between blank and non-blank.
     */
    private boolean showingDefaultEmpty;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conf_scheduled_list;
    }

    protected boolean isSearchable() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which is where the search field is set up.
        setHasOptionsMenu(true);
        realmResults = realm.where(ConfScheduledLog.class)
                .sort("startTime", Sort.DESCENDING)
                .findAll();
        adapter = ConfListUtils.createAdapter(this, recyclerView, realmResults, 0);
        adapter.setEmptyView(createEmptyView(R.drawable.ic_empty_scheduled,
                R.string.no_scheduled_meetings));
        showingDefaultEmpty = true;
    }

    private View createEmptyView(int resId, int stringId) {
        // Inflated without a parent; the adapter receives it as its empty view.
        View emptyView = View.inflate(getContext(), R.layout.layout_empty, null);
        ImageView icon = emptyView.findViewById(R.id.empty_icon);
        TextView des = emptyView.findViewById(R.id.empty_text);
        icon.setImageResource(resId);
        des.setText(stringId);
        return emptyView;
    }

    @Override
    public String getPageName() {
        return "scheduledList";
    }

    @Override
    public void onDestroyView() {
        realmResults.removeAllChangeListeners();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search_item).getActionView();
        // Tints the magnifier icon with the theme's searchIconColor attribute, using a tinted copy
        // of its drawable; the type check skips views that are not an ImageView.
        View v = searchView.findViewById(R.id.search_mag_icon);
        if (v instanceof ImageView) {
            ImageView iconView = (ImageView) v;
            iconView.setImageDrawable(DrawableUtils.tintDrawableCopy(iconView.getDrawable(),
                    ColorUtils2.getAttrColor(requireContext(), R.attr.searchIconColor)));
        }
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search));
        // Removes the search plate background, then sets the hint, hint color and text color of
        // the inner text field.
        ViewCompat.setBackground(searchView.findViewById(R.id.search_plate), null);
        AutoCompleteTextView searchTextView = searchView.findViewById(R.id.search_src_text);
        searchTextView.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.search_hint));
        searchTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.search_text));
        searchTextView.setHint(R.string.search_scheduled_hint);
        // In right-to-left layouts the typed text aligns to the view's start side.
        if (LayoutDirectionUtils.isRtl()) {
            searchTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change builds a one-shot chain: swap the empty view, run the matching Realm query,
        // then give the results to the adapter. The chain is disposed if the view is destroyed
        // first.
        Observable.just(newText)
                .doOnNext(this::applyEmptyView)
                .flatMap(this::searchObservable)
                .doOnNext(this::updateList)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe();
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    private void applyEmptyView(String newText) throws Exception {
        // Only two of the four cases act. A blank query while the search view is shown, or a
        // non-blank one while the default is shown, inflates and installs the other empty view.
        // Example: typing "a" then "ab" inflates once, and clearing back to "" inflates the
        // default once.
        if (TextUtils.isEmpty(newText)) {
            if (showingDefaultEmpty) {
                return;
            } else {
                adapter.setEmptyView(createEmptyView(R.drawable.ic_empty_scheduled,
                        R.string.no_scheduled_meetings));
                showingDefaultEmpty = true;
            }

        } else {
            if (showingDefaultEmpty) {
                adapter.setEmptyView(createEmptyView(R.drawable.ic_empty_search,
                        R.string.no_search_results));
                showingDefaultEmpty = false;
            } else {
                return;
            }

        }
    }

    private ObservableSource<RealmResults<ConfScheduledLog>> searchObservable(String newText) throws Exception {
        // A blank query reloads the full list with the same sort used in onViewCreated.
        if (TextUtils.isEmpty(newText)) {
            return Observable.just(newText).map(this::loadAllLogs);
        } else {
            return Observable.just(newText).map(this::searchLogs);
        }
    }

    private RealmResults<ConfScheduledLog> loadAllLogs(String newText) throws Exception {
        return realm.where(ConfScheduledLog.class)
                .sort("startTime", Sort.DESCENDING).findAll();
    }

    private RealmResults<ConfScheduledLog> searchLogs(String newText) throws Exception {
        // Matches chairmanName or title ignoring case, or confNumber either as typed or with every
        // '-' removed, so "123-456" also finds a stored "123456". The group keeps these ORs
        // together ahead of the sort.
        return realm.where(ConfScheduledLog.class)
                .beginGroup()
                .contains("chairmanName", newText, Case.INSENSITIVE)
                .or().contains("confNumber", newText)
                .or().contains("confNumber", newText.replaceAll("-", ""))
                .or()
                .contains("title", newText, Case.INSENSITIVE)
                .endGroup()
                .sort("startTime", Sort.DESCENDING).findAll();
    }

    private void updateList(RealmResults<ConfScheduledLog> logs) throws Exception {
        // Swaps the adapter's data for the new results.
        adapter.setNewData(logs);
    }
}
