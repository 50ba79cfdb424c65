/*
 * Country picker screen. The list is bound to a CountryListAdapter that also acts as its scroll
 * listener, and a SearchView set as the action bar's custom view filters it on each query change.
 * Tapping a row posts CountryList.SelectEvent. This activity, registered on EventBus from onCreate
 * to onDestroy, receives the event on the main thread, returns the dial code and country as an OK
 * result and finishes.
 */
package global.juscall.android.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import butterknife.BindView;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.ui.out.OutCountry;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.view.PinnedHeaderListView;
import com.cyvabex.R;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PickCountryActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    @BindView(R.id.lst_countrycode)
    PinnedHeaderListView mListView;

    private CountryListAdapter countryAdapter;

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.countrycode;
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before countryAdapter is assigned, so a query callback fired during setup gets
        // false from the null check in onQueryTextChange and does nothing.
        setupSearchView();
        countryAdapter = new CountryListAdapter(this);
        mListView.setAdapter(countryAdapter);
        // The adapter must also be the scroll listener so the pinned header follows scrolling.
        mListView.setOnScrollListener(countryAdapter);
        mListView.setDividerHeight(0);
        mListView.setVerticalScrollBarEnabled(false);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    // Search
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onQueryTextChange(String newText) {
        if (countryAdapter != null) {
            countryAdapter.filter(newText);
            // Fast scroll is on only for an empty query, when the full sectioned list is shown.
            mListView.setFastScrollEnabled(newText.isEmpty());
            mListView.setFastScrollAlwaysVisible(newText.isEmpty());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
            // Finishes without setResult, so the caller receives RESULT_CANCELED.
            finish();
    }

    // EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountryListSelectEvent(CountryList.SelectEvent event) {
        OutCountry country = event.getCountry();

        String countryCode = country.dialCode;

        // A country with an empty dial code is ignored and the picker stays open.
        if ( !TextUtils.isEmpty(countryCode) ) {
            Intent intent = new Intent();
            intent.putExtra("extra_country_code", countryCode);
            intent.putExtra("extra_country", country);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    public String getLogTag() {
        return "PickCountryActivity";
    }

    // Clears the cursor drawable of the search text field through reflection
    private void hideSearchCursor(SearchView searchView, int color) {
        try {
            Field textViewResCursorDrawable;
            Field searchField = SearchView.class.getDeclaredField("a");
            textViewResCursorDrawable = TextView.class.getDeclaredField("mCursorDrawableRes");
            searchField.setAccessible(true);
            textViewResCursorDrawable.setAccessible(true);
            textViewResCursorDrawable.set(searchField.get(searchView), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupSearchView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        final SearchView searchView = new SearchView(this);

        // Without an action bar, the SearchView is configured but never shown.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);

            actionBar.setTitle(this.getString(R.string.Country_Region));
            actionBar.setCustomView(searchView);
        }

        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(true);
        searchView.setQueryHint(this.getString(R.string.Find_country_region));

        View searchPlateView = searchView.findViewById(R.id.search_plate);
        ViewCompat.setBackground(searchPlateView, null);

        // Walks the SearchView's children by index to reach its text field; if that layout
        // differs, one of these casts or lookups fails.
        View searchEditLayout = ((LinearLayout) searchView.getChildAt(0)).getChildAt(2);
        LinearLayout suggestionFrame = (LinearLayout) searchEditLayout;
        LinearLayout searchEditFrame = (LinearLayout) suggestionFrame.getChildAt(1);
        AutoCompleteTextView searchSrcTextView = (AutoCompleteTextView) searchEditFrame.getChildAt(0);

        searchSrcTextView.setHintTextColor(ContextCompat.getColor(this, R.color.text_color_secondary));
        searchSrcTextView.setTextColor(ContextCompat.getColor(this, R.color.text_color_primary));
        // Text alignment attributes exist only from API 17.
        if (AndroidVersion.isApi17OrLater()) {
            searchSrcTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }

        ImageView searchImg = (ImageView) findViewById(androidx.appcompat.R.id.search_mag_icon);
        Drawable mIcon = searchImg.getDrawable();
        Drawable tintDrawable = DrawableUtils.tintDrawableCopy(mIcon, ContextCompat.getColor(this, R.color.text_color_secondary));
        searchImg.setImageDrawable(tintDrawable);

        hideSearchCursor(searchView, Color.TRANSPARENT);
        // Expands the field at once, then clears focus so the screen opens with the field
        // unfocused.
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.clearFocus();
    }

}
