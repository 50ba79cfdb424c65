package com.zenrimex.cyvabex.conf.scheduled.adapter;

import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledHelper;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.cyvabex.AppResources;
import com.cyvabex.AppResources.AppStrings;
import com.cyvabex.AppResources.LayoutIds;
import com.cyvabex.ui.ThemeDrawables;

import java.util.List;

/**
 * List rows for scheduled conferences, each with a state view that starts, joins or counts down.
 */
public class ConfScheduledListAdapter extends BaseQuickAdapter<ConfScheduledLog, BaseViewHolder> {

    public ConfScheduledListAdapter(List<ConfScheduledLog> data) {
        super(LayoutIds.row_item_conf_scheduled, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConfScheduledLog item) {
        bindLogItem(helper, item);
    }

    protected void bindLogItem(BaseViewHolder holder, ConfScheduledLog scheduleLog) {
        // Who is chairman is decided by comparing the stored chairman with the current uid.
        boolean isChairman = TextUtils.equals(scheduleLog.getChairman(), ProfileManager.getInstance().getUid());
        String stateText;
        boolean stateVisible;
        int stateColor;
        boolean stateEnabled;
        // The chairman can always start; others can join once the start time has passed.
        if (isChairman || scheduleLog.getStartTime() <= System.currentTimeMillis()) {
            stateText = mContext.getString(isChairman ? AppStrings.Start : AppStrings.Join);
            stateVisible = true;
            stateColor = ThemeDrawables.getThemeColor(mContext);
            stateEnabled = true;
            // Rows are recycled, so each branch sets the padding and background of tv_state.
            // Otherwise a row would keep the button style of the item it showed before.
            holder.getView(AppResources.Ids.tv_state).setPadding(DensityUtils.dpToPx(mContext, 16.0f), DensityUtils.dpToPx(mContext, 6.0f), DensityUtils.dpToPx(mContext, 16.0f), DensityUtils.dpToPx(mContext, 6.0f));
            ViewTintUtils.applyBackground(holder.getView(AppResources.Ids.tv_state), ThemeDrawables.getThemeColor(mContext), 1.0f);
        } else {
            // Empty when the start is more than two hours away, which hides the state view.
            stateText = ConfScheduledHelper.formatRelativeStart(mContext, scheduleLog.getStartTime());
            stateVisible = !TextUtils.isEmpty(stateText);
            stateColor = ContextCompat.getColor(mContext, AppResources.Colors.text_color_secondary);
            stateEnabled = false;
            holder.getView(AppResources.Ids.tv_state).setPadding(0, 0, 0, 0);
            ViewCompat.setBackground(holder.getView(AppResources.Ids.tv_state), null);
        }

        holder
                .setText(AppResources.Ids.tv_title, scheduleLog.getTitle())
                .setText(AppResources.Ids.tv_state, stateText)
                .setGone(AppResources.Ids.tv_state, stateVisible)
                .setEnabled(AppResources.Ids.tv_state, stateEnabled)
                .setTextColor(AppResources.Ids.tv_state, stateColor)
                .setText(AppResources.Ids.tv_duration, ConfScheduledHelper.formatDateTime(mContext, scheduleLog.getStartTime()))
                .setText(AppResources.Ids.tv_conf_chairman, mContext.getString(AppStrings.conf_chairman) + ": " + scheduleLog.getChairmanName());

        // Only an enabled button gets the child click listener; countdown text is not clickable.
        if (stateEnabled) {
            holder.addOnClickListener(AppResources.Ids.tv_state);
        }

    }

}
