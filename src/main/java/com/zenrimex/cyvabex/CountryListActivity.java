/*
 * Shows a pinned-header list of countries with a search field in the toolbar, and returns the
 * chosen country to the activity that started it. onCreate first builds the toolbar search view,
 * then attaches one CountryCodeAdapter as both the list's adapter and its scroll listener. Each
 * change to the search text reaches onQueryTextChange, which filters the adapter. onSelected reads
 * the Country stored as the tapped view's tag and finishes with RESULT_OK, carrying the dial code
 * and the country object.
 */
package com.zenrimex.cyvabex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import butterknife.BindView;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.view.PinnedHeaderListView;
import com.cyvabex.R;

/**
 * 国家代码
 */
public class CountryListActivity extends BaseActivity implements androidx.appcompat.widget.SearchView.OnQueryTextListener {
    /**
     * Filled by the generated view binding and set back to null when the binding is unbound.
     */
    @BindView(R.id.lst_countrycode)
    PinnedHeaderListView mListView;

    /**
     * Null until onCreate creates it, which is why onQueryTextChange checks it before filtering.
     */
    private CountryCodeAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.countrycode;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSearchToolbar();
        adapter = new CountryCodeAdapter(this);
        mListView.setAdapter(adapter);
        // The same adapter also receives the list's scroll events.
        mListView.setOnScrollListener(adapter);
        mListView.setDividerHeight(0);
    }

    @Override
    public String getLogTag() {
        return "CountryListActivity";
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the search view's default handling, since filtering
        // already happens on every text change.
        return false;
    }

    /** @noinspection AndroidLintNewApi*/
    @SuppressLint("NewApi")
    @Override
    public boolean onQueryTextChange(String newText) {
        // Before onCreate has set the adapter, the change is reported as not handled.
        if (adapter!= null) {
            adapter.filter(newText);
            // Fast scrolling is offered only for the unfiltered list: typing "ch" hides the scroll
            // thumb, and clearing the query brings it back.
            mListView.setFastScrollEnabled(newText.isEmpty());
            mListView.setFastScrollAlwaysVisible(newText.isEmpty());
            return true;
        }
        return false;
    }

    public void onSelected(View v) {
        // The tapped view's tag must hold a CountryManager.Country for this cast and the read of
        // dialCode to succeed.
        CountryManager.Country country = (CountryManager.Country) v.getTag();
        String countryCode = country.dialCode;
        // A country with an empty dial code is ignored, and the activity stays open.
        if (!TextUtils.isEmpty(countryCode)) {
            Intent data = new Intent();
            data.putExtra("extra_country_code", countryCode);
            data.putExtra("extra_country", country);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void setupSearchToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Removing the start inset lets the custom search view begin right after the up arrow.
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The search view is created outside the null check, so its listener and hint are set even
        // when there is no action bar to host it.
        final androidx.appcompat.widget.SearchView search = new androidx.appcompat.widget.SearchView(this);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setTitle(getString(R.string.Country_Region));
            actionBar.setCustomView(search);
        }
        search.setOnQueryTextListener(this);
        search.setIconifiedByDefault(true);
        search.setQueryHint(getString(R.string.Find_country_region));
        // Clears the background of the search plate.
        ViewCompat.setBackground(search.findViewById(R.id.search_plate), (Drawable) null);
        // the query text field sits at a fixed position inside the search view's layout
        final AutoCompleteTextView textView = (AutoCompleteTextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) search.getChildAt(0))
                .getChildAt(2)).getChildAt(1)).getChildAt(0);
        textView.setHintTextColor(ContextCompat.getColor(this, R.color.text_color_secondary));
        textView.setTextColor(ContextCompat.getColor(this, R.color.text_color_primary));
        textView.setHint(R.string.Find_country_region);
        if (AndroidVersion.isApi17OrLater()) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        // Expands the search field at once, then drops its focus, so the field shows without
        // taking input focus.
        search.setIconified(false);
        search.clearFocus();
        search.clearFocus();
    }
}
