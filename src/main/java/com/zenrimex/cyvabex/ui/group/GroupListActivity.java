/*
 * Lists the user's groups from the local Realm, with search, pull-to-refresh and a create-group
 * action. onCreate builds the adapter on all groups and starts an incremental server refresh.
 * Realm changes reach the screen through the adapter, and onChanged toggles the empty prompt and
 * the no-result text. Typing in the toolbar search swaps the adapter to a filtered query. The
 * member chooser for a new group and a one-time share confirm both return here, and either OK
 * result opens the invite share sheet.
 */
package com.zenrimex.cyvabex.ui.group;

import com.cyvabex.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.base.ClickableViewHolder;
import com.zenrimex.cyvabex.base.RealmRecyclerAdapter;
import com.zenrimex.cyvabex.calllog.CallLogHelper;
import com.zenrimex.cyvabex.chooseuser.ChooseUserActivity;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerGroupHelpers;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.manager.GroupManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.UsernameValidator;
import com.zenrimex.cyvabex.view.CenteredImageSpan;
import com.cyvabex.ui.ThemeDrawables;

import io.reactivex.disposables.Disposable;
import io.realm.Case;
import io.realm.OrderedRealmCollection;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupListActivity extends BaseActivity implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener,
        RealmRecyclerAdapter.DataObserver, ClickableViewHolder.ItemClickListener {
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;
    @BindView(R.id.tvEmptyResult)
    TextView tvEmptyResult;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private GroupListAdapter adapter;

    /**
     * Null before the first query and empty after the query is cleared; in both cases isSearching
     * returns false.
     */
    private String searchKeyword;

    @Override
    protected int getLayoutResId() {
        return com.cyvabex.R.layout.activity_group_list;
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return getString(com.cyvabex.R.string.title_group);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity serves as the adapter's click listener and data observer, so data changes
        // call onChanged.
        adapter = new GroupListAdapter(ServerGroupHelpers.queryAllGroups(realm), this);
        adapter.setObserver(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        refreshLayout.setColorSchemeColors(ThemeDrawables.getThemeColor(this));
        refreshLayout.setOnRefreshListener(this);

        // The first load fetches only changes since the stored full-fetch time. Pull-to-refresh is
        // disabled meanwhile and re-enabled both when the stream ends and when it is disposed,
        // because doOnTerminate does not fire on disposal.
        addDisposable(GroupManager.refreshGroupsSince(ServerGroupHelpers.getFetchAllGroupTime(realm))
                .doOnSubscribe(this::disableRefresh)
                .doOnTerminate(this::enableRefresh)
                .doOnDispose(this::enableRefreshOnCancel)
                .subscribe()
        );
    }

    private void disableRefresh(Disposable disposable) throws Exception {
        refreshLayout.setEnabled(false);
    }

    private void enableRefresh() throws Exception {
        refreshLayout.setEnabled(true);
    }

    private void enableRefreshOnCancel() throws Exception {
        refreshLayout.setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showSharePromptIfDue();
    }

    @Override
    protected void onDestroy() {
        // Hands the adapter a null collection before the base teardown runs.
        adapter.updateCollection((OrderedRealmCollection) null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // requestCode is not checked. An OK from the share confirm (request 1) or from the member
        // chooser (request 2) both lead to the share sheet.
        if (resultCode != RESULT_OK) {
            return;
        }

        String title = getString(com.cyvabex.R.string.share_cyvabex_after_create_im_group);
        String userName = ProfileManager.getInstance(this).getUserName();
        // The title includes the user name only when the name passes validation; otherwise the
        // generic title is kept.
        if (UsernameValidator.getInstance().validate(this, userName, false)) {
            title = getString(com.cyvabex.R.string.share_cyvabex_after_create_im_group_with_cyvabex_id, userName);
        }
        ShareParams p = new ShareParams.Builder(2, "groupIm",
                new ShareMessage.Builder(title, ShareMessage.inviteText()).build()).build();

        ShareDialog.showShareSheet(this, getString(com.cyvabex.R.string.Invite), p);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The original inset is saved so that collapsing the search restores it. Expanding sets
        // the inset to 0, which gives the search field the full toolbar width.
        final int insetStart = toolbar.getContentInsetStartWithNavigation();

        SearchView searchView = new SearchView(this);
        MenuItem searchItem = menu.add(Menu.NONE, 1, 0, getString(com.cyvabex.R.string.Search))
                .setIcon(com.cyvabex.R.drawable.ic_action_search).setActionView(searchView);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                toolbar.setContentInsetStartWithNavigation(0);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                toolbar.setContentInsetStartWithNavigation(insetStart);
                return true;
            }
        });

        // The instanceof check skips the tint if the close button is missing or is not an
        // ImageView.
        View button = searchView.findViewById(com.cyvabex.R.id.search_close_btn);
        if (button instanceof ImageView) {
            ImageView img = (ImageView) button;
            img.setImageDrawable(DrawableUtils.tintDrawableCopy(img.getDrawable(), ThemeDrawables.getThemeColor(this)));
        }

        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getResources().getString(com.cyvabex.R.string.Search));
        ViewCompat.setBackground(searchView.findViewById(com.cyvabex.R.id.search_plate), null);
        // Walks the search view's children by index (0, then 2, then 1, then 0) down to its query
        // text field, so its colors and hint can be set. This depends on that internal child
        // order.
        LinearLayout linearLayout = (LinearLayout) searchView.getChildAt(0);
        linearLayout = (LinearLayout) linearLayout.getChildAt(2);
        linearLayout = (LinearLayout) linearLayout.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) linearLayout.getChildAt(0);
        autoComplete.setHintTextColor(ContextCompat.getColor(this, com.cyvabex.R.color.text_color_secondary));
        autoComplete.setTextColor(ContextCompat.getColor(this, com.cyvabex.R.color.text_color_primary));
        autoComplete.setHint(com.cyvabex.R.string.search_group_hint);
        // View-start text alignment needs API 17.
        if (AndroidVersion.isApi17OrLater()) {
            autoComplete.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }

        // onOptionsItemSelected matches item id 2 to open the member chooser.
        menu.add(Menu.NONE, 2, 0, com.cyvabex.R.string.title_group_new)
                .setIcon(com.cyvabex.R.drawable.ic_menu_group_create)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 2:
                // Request code 2 brings the chooser's result back to onActivityResult.
                ChooseUserActivity.startForResult(this, false, 2,
                        getString(com.cyvabex.R.string.title_group_add_members), true, "");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRefresh() {
        // A pull refresh passes -1 instead of the stored fetch time. The spinner is stopped both
        // when the stream ends and when it is disposed.
        addDisposable(GroupManager.refreshGroupsSince(-1)
                .doOnTerminate(this::onRefreshTerminated)
                .doOnDispose(this::onRefreshDisposed)
                .subscribe());
    }

    private void onRefreshTerminated() throws Exception {
        refreshLayout.setRefreshing(false);
    }

    private void onRefreshDisposed() throws Exception {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position must map to an item; a null item throws here.
        ServerGroup item = Objects.requireNonNull(adapter.getItem(position));
        View avatarView = view.findViewById(com.cyvabex.R.id.avatar);
        // Passes the row's avatar view along with the group id and this page's name.
        GroupInfoActivity.launch(this, item.getGroupId(), avatarView, "GroupListActivity");
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    public void onChanged() {
        final int cnt = adapter.getItemCount();
        // The empty prompt is built only while tvEmpty has no text, so the icon spans are made
        // once and reused for later empty states.
        if (cnt == 0 && !isSearching() && TextUtils.isEmpty(tvEmpty.getText().toString())) {
            String s = getString(com.cyvabex.R.string.prompt_no_group);
            SpannableStringBuilder ssb = new SpannableStringBuilder(s);

            // Each "##" placeholder in the prompt is replaced by the create-group icon.
            Pattern pattern = Pattern.compile("##");
            Matcher m = pattern.matcher(s);
            while (m.find()) {
                // Each match gets its own tinted copy of the icon, sized to its intrinsic bounds;
                // for example, a prompt with two ## gets two separate spans.
                Drawable newDrawable = DrawableUtils.tintDrawableCopy(
                        Objects.requireNonNull(AppCompatResources.getDrawable(this, com.cyvabex.R.drawable.ic_menu_group_create)),
                        ContextCompat.getColor(this, com.cyvabex.R.color.text_color_secondary));
                newDrawable.setBounds(0, 0, newDrawable.getIntrinsicWidth(), newDrawable.getIntrinsicHeight());
                ssb.setSpan(new CenteredImageSpan(newDrawable),
                        m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            tvEmpty.setText(ssb);
        }
        // tvEmpty and tvEmptyResult never show together. The first needs an empty list outside a
        // search, and the second an empty list during a search.
        tvEmpty.setVisibility(cnt == 0 && !isSearching() ? View.VISIBLE : View.GONE);
        updateEmptyResultVisibility();
    }

    @Override
    public void onRangeChanged(int positionStart, int itemCount) {
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        filterGroups(s);
        return false;
    }

    void filterGroups(CharSequence s) {
        // Unchanged text is ignored. The first call still runs, because a null keyword never
        // equals the query string.
        if (TextUtils.equals(searchKeyword, s.toString())) {
            return;
        }

        searchKeyword = s.toString();
        // Each change builds a new case-insensitive query that matches the keyword anywhere in
        // name or sortKey; for example, "ab" becomes "*ab*" and matches "Lab team". Because like
        // treats * and ? as wildcards, those characters typed into the search act as wildcards
        // too.
        OrderedRealmCollection<ServerGroup> results = ServerGroupHelpers.queryAllGroups(realm)
                .where()
                .like("name", "*" + searchKeyword + "*", Case.INSENSITIVE)
                .or()
                .like("sortKey", "*" + searchKeyword + "*", Case.INSENSITIVE)
                .findAll();
        adapter.updateCollection(results);
        // onChanged is called directly so the empty and no-result texts match the new collection
        // right away.
        onChanged();
    }

    private void updateEmptyResultVisibility() {
        tvEmptyResult.setVisibility(isSearching() && 0 == adapter.getItemCount() ? View.VISIBLE : View.GONE);
    }

    private boolean isSearching() {
        return !TextUtils.isEmpty(searchKeyword);
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, GroupListActivity.class);
        context.startActivity(intent);
    }

    private void showSharePromptIfDue() {
        // The prompt appears only when the outgoing unread count is exactly 10, so 9 or 11 skip
        // it, and only if it has not been shown before.
        int unread = CallLogHelper.countOutgoingUnread(realm);
        if (unread != 10) {
            return;
        }
        if (AppPrefs.hasShownGroupSharePrompt(this)) {
            return;
        }
        // Request code 1 routes an OK from the confirm screen to onActivityResult, which opens the
        // share sheet. The flag is set right after launching, so later resumes skip the prompt.
        BasicConfirmActivity.startForResultFromActivity(this, getString(com.cyvabex.R.string.share_cyvabex_after_create_im_group_title),
                getString(com.cyvabex.R.string.Invite), 1);
        AppPrefs.markGroupSharePromptShown(this);
    }

    @Override
    public String getPageName() {
        return "GroupListActivity";
    }

    @Override
    public String getLogTag() {
        return "GroupListActivity";
    }
}
