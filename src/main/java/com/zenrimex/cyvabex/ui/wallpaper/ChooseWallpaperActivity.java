/*
 * Lets the user pick one wallpaper from a fixed list and returns the choice to the caller as an
 * activity result. start launches the screen with the caller's current large name. onCreate builds
 * the list and finds the matching position, or restores both values after recreation, then hands
 * that position to ChooseWallpaperAdapter. Item clicks move checkedPosition, move the adapter's
 * check mark and invalidate the menu, so that onPrepareOptionsMenu enables Done only when the
 * checked item differs from the starting name. Done returns the checked large name, or an empty
 * string for the first, default entry.
 */
package com.zenrimex.cyvabex.ui.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.cyvabex.R;

import java.util.List;

public class ChooseWallpaperActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Built once in onCreate. Index 0 is always the default wallpaper for the current dark or
     * light setting, and onOptionsItemSelected relies on that.
     */
    private List<WallpaperItem> wallpapers;
    /**
     * Large name the screen was opened with. It does not change when the user clicks, so it is the
     * baseline the Done button is compared against.
     */
    private String selectedLargeName;
    /**
     * Index into wallpapers of the checked item. It stays 0 when no entry matches the incoming
     * name, for example when the extra is missing.
     */
    private int checkedPosition;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_choose_wallpaper;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.choose_wallpaper);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The isDark resource boolean picks the default entry, so its names differ between dark
        // and light configurations. Both of its names are the same string.
        WallpaperItem defaultWallpaper = getResources().getBoolean(R.bool.isDark)
                ? new WallpaperItem("theme_background_default_dark", "theme_background_default_dark")
                : new WallpaperItem("theme_background_default", "theme_background_default");

        // Order matters: the adapter and the saved position index into this list, and position 0
        // must stay the default. The first sample entry uses a drawable name that differs from its
        // large name; the others use one string for both.
        wallpapers = com.google.common.collect.Lists.newArrayList(new WallpaperItem[]{defaultWallpaper, new WallpaperItem("theme_background_sample_personality_rats_im", "theme_background_personality_rats_im"), new WallpaperItem("theme_background_personality_christmas", "theme_background_personality_christmas"), new WallpaperItem("theme_background_personality_material", "theme_background_personality_material"), new WallpaperItem("theme_background_personality_sea", "theme_background_personality_sea"), new WallpaperItem("theme_background_personality_happiness", "theme_background_personality_happiness")});

        // On a fresh start the intent's large name is matched against the list. After recreation
        // the saved values are restored instead, so an unconfirmed choice survives a rotation.
        if (savedInstanceState == null) {
            selectedLargeName = getIntent().getStringExtra("extra_current_resource_large_name");
            // Linear search that stops at the first match; TextUtils.equals treats two nulls as
            // equal. For example, a name equal to the third entry's large name gives
            // checkedPosition 2.
            for (int i = 0; i < wallpapers.size(); i++) {
                if (TextUtils.equals(selectedLargeName, wallpapers.get(i).getLargeName())) {
                    checkedPosition = i;
                    break;
                }
            }
        } else {
            selectedLargeName = savedInstanceState.getString("extra_current_resource_large_name");
            checkedPosition = savedInstanceState.getInt("extra_checked_adapter_position", 0);
        }
        ChooseWallpaperAdapter adapter = new ChooseWallpaperAdapter(wallpapers, checkedPosition);
        adapter.setOnItemClickListener(this);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // With change animations off, a cell rebound by notifyItemChanged in setCheckedPosition
        // redraws at once instead of cross-fading.
        itemAnimator.setSupportsChangeAnimations(false);
        int defaultSpanCont = 3;
        // Three columns on phones in portrait, five on tablets or in landscape.
        if (getResources().getBoolean(R.bool.isPad) || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            defaultSpanCont = 5;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(this, defaultSpanCont);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both keys are read back in onCreate. The position is saved as well as the name, because
        // the name is the starting choice, not the current one.
        outState.putString("extra_current_resource_large_name", selectedLargeName);
        outState.putInt("extra_checked_adapter_position", checkedPosition);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem doneItem = menu.findItem(R.id.action_done);
        if (doneItem != null) {
            Drawable doneIconDrawable = doneItem.getIcon();
            // While the checked item still has the starting large name, Done is dimmed to alpha
            // 127 (255 * 0.5, truncated) and disabled, so an unchanged choice cannot be confirmed.
            boolean sameTheme = TextUtils.equals(wallpapers.get(checkedPosition).getLargeName(), selectedLargeName);
            if (sameTheme) {
                doneIconDrawable.setAlpha((int) (255 * 0.5));
                doneItem.setEnabled(false);
            } else {
                doneIconDrawable.setAlpha(255);
                doneItem.setEnabled(true);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            Intent data = new Intent();
            // Position 0 is reported as an empty string rather than the default entry's name,
            // under the extra_checked_resource_name key.
            String chooseThemeLargeName = checkedPosition == 0 ? "" : wallpapers.get(checkedPosition).getLargeName();
            data.putExtra("extra_checked_resource_name", chooseThemeLargeName);
            setResult(RESULT_OK, data);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Clicking the already checked item does nothing, which avoids a redundant rebind and menu
        // refresh.
        if (checkedPosition == position) return;
        checkedPosition = position;
        ((ChooseWallpaperAdapter) adapter).setCheckedPosition(checkedPosition);
        // Makes onPrepareOptionsMenu run again, so Done's enabled state follows the new selection.
        invalidateOptionsMenu();
    }


    /**
     * Opens the chooser for a result that arrives in the caller's onActivityResult with
     * requestCode. The name passed here becomes selectedLargeName and decides the initially
     * checked item.
     */
    public static void start(Activity activity, String chatThemeLargeName, int requestCode) {
        activity.startActivityForResult(new Intent().setClass(activity, ChooseWallpaperActivity.class).putExtra("extra_current_resource_large_name", chatThemeLargeName), requestCode);
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected boolean isPortraitLocked() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "ChooseWallpaperActivity";
    }
}
