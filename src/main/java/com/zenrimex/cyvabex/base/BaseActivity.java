/*
 * Base for the app's activities. onCreate inflates the subclass layout, optionally sizes a dismiss
 * area, binds views with ButterKnife and installs R.id.toolbar as the support action bar. It then
 * sets the title, tints the navigation icon when the theme is enabled, and opens a Realm only for
 * subclasses whose usesRealm() returns true; onDestroy closes that Realm. Subclasses supply the
 * layout, title and Realm choice through the abstract methods, and they switch the up button,
 * toolbar and dismiss layout through the boolean hooks. The class also offers a search-view setup,
 * one reusable progress dialog and static launch helpers.
 */
package com.zenrimex.cyvabex.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import butterknife.ButterKnife;

import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import io.realm.Realm;

public abstract class BaseActivity extends BaseActionBarActivity {
    /**
     * Created by the first showProgress and reused by later calls. dismissProgress sets it back to
     * null, so the next showProgress builds a new one.
     */
    private ProgressDialog progressDialog;
    /**
     * Subclasses can use it between onCreate and onDestroy when usesRealm() is true.
     */
    protected Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind and any findViewById, or those find
        // nothing.
        setContentView(getLayoutResId());
        // This is off unless a subclass overrides isDismissLayoutEnabled, and it runs before view
        // binding.
        if (isDismissLayoutEnabled()) {
            ViewUtils.adjustDialogWidth(findViewById(R.id.layout_dismiss));
        }
        ButterKnife.bind(this);
        setupToolbar();
        // The title goes through the overridden setTitle, so the support action bar gets it too.
        setTitle(getTitleText());
        if (isThemeEnabled()) {
            tintNavigationIcon(ThemeDrawables.getThemeColor(this));
        }
        // Opened last. realm stays null unless usesRealm() returns true, and closeRealm checks
        // for that null.
        openRealm();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeRealm();
    }

    /**
     * Layouts without R.id.toolbar skip all action bar setup, so getSupportActionBar() may be
     * null; this method and setTitle check for that.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(isHomeUpEnabled());
            if (!isToolbarVisible()) {
                actionBar.hide();
            }
        }
    }

    /**
     * Swaps the current navigation icon for a tinted copy from DrawableUtils. It does nothing when
     * the layout has no toolbar or the toolbar has no icon.
     */
    public void tintNavigationIcon(int color) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            toolbar.setNavigationIcon(DrawableUtils.tintDrawableCopy(navigationIcon, color));
        }
    }

    /**
     * Keeps the window title and the support action bar title the same; the resource-id overload
     * resolves the string and comes here.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button acts as a back press, so a subclass that overrides onBackPressed, such as
        // BaseDialogActivity, also decides what up does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract String getTitleText();

    protected abstract int getLayoutResId();

    protected abstract boolean usesRealm();

    /**
     * Whether the toolbar shows the up button; on by default.
     */
    protected boolean isHomeUpEnabled() {
        return true;
    }

    protected boolean isDismissLayoutEnabled() {
        return false;
    }

    /**
     * False hides the action bar that the layout's R.id.toolbar became.
     */
    protected boolean isToolbarVisible() {
        return true;
    }

    /**
     * Expects searchItem's action view to be a SearchView. It tints the close button with the
     * theme color, clears the search plate background, attaches the listener and hint, then
     * expands the item at once. Collapsing the item finishes the activity and returns false.
     */
    public void setupSearchView(MenuItem searchItem, SearchView.OnQueryTextListener listener) {
        SearchView searchView = (SearchView) searchItem.getActionView();
        View close = searchView.findViewById(R.id.search_close_btn);
        if (close instanceof ImageView) {
            ImageView closeImage = (ImageView) close;
            closeImage.setImageDrawable(DrawableUtils.tintDrawableCopy(closeImage.getDrawable(), ThemeDrawables.getThemeColor(this)));
        }
        searchView.setOnQueryTextListener(listener);
        searchView.setQueryHint(getString(R.string.Search));

        View plateView = searchView.findViewById(R.id.search_plate);
        ViewCompat.setBackground(plateView, null);

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                // Assumes the layout has R.id.toolbar; a zero inset puts the search field right
                // after the navigation icon.
                final Toolbar toolbar = findViewById(R.id.toolbar);
                toolbar.setContentInsetStartWithNavigation(0);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                finish();
                return false;
            }
        });
        searchItem.expandActionView();

        // Reaches the query text field by fixed child positions (0, then 2, then 1, then 0) inside
        // the SearchView's own layout, and each cast depends on that layout.
        LinearLayout searchTemp = (LinearLayout) searchView.getChildAt(0);
        LinearLayout searchTemp2 = (LinearLayout) searchTemp.getChildAt(2);
        LinearLayout searchTemp3 = (LinearLayout) searchTemp2.getChildAt(1);
        AutoCompleteTextView auto = (AutoCompleteTextView) searchTemp3.getChildAt(0);
        auto.setHintTextColor(ContextCompat.getColor(this, R.color.text_color_secondary));
        auto.setTextColor(ContextCompat.getColor(this, R.color.text_color_primary));
        auto.setHint(R.string.Search);
        // setTextAlignment exists only from API 17.
        if (AndroidVersion.isApi17OrLater()) {
            auto.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
    }

    /**
     * The first call creates and shows a dialog with an empty title; later calls update the
     * message and show the dialog again if it was hidden.
     */
    public void showProgress(String content) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(BaseActivity.this, "", content);
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.setMessage(content);
            } else {
                progressDialog.setMessage(content);
                progressDialog.show();
            }
        }
    }

    /**
     * No-op when no dialog exists.
     */
    public void dismissProgress() {
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
        progressDialog = null;
    }

    public static void openActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
    }

    /**
     * The result comes back to activity.onActivityResult with the same code.
     */
    public static void openActivityForResult(Activity activity, Class<?> cls, int code) {
        Intent intent = new Intent(activity, cls);
        activity.startActivityForResult(intent, code);
    }

    private void openRealm() {
        if (usesRealm()) {
            realm = RealmHelper.getRealm(this);
        }
    }

    private void closeRealm() {
        if (realm != null) {
            realm.close();
        }
    }
}
