/*
 * A list adapter that binds each ConfScheduledLog to a row_item_conf_scheduled row, showing the
 * title, the start date and time, the chairman and a state label. The label is either an enabled,
 * theme-colored padded button, or grey plain text giving the relative start. The button reads
 * "Start" for the chairman and "Join" for others once the start has passed. The plain text is
 * hidden when formatRelativeStart returns empty, that is, beyond two hours. A child click listener
 * is registered on the label only when it is enabled, and the host list handles that click.
 */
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
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import java.util.List;

public class ConfScheduledListAdapter extends BaseQuickAdapter<ConfScheduledLog, BaseViewHolder> {

    public ConfScheduledListAdapter(List<ConfScheduledLog> data) {
        super(R.layout.row_item_conf_scheduled, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConfScheduledLog item) {
        bindLogItem(helper, item);
    }

    protected void bindLogItem(BaseViewHolder holder, ConfScheduledLog scheduleLog) {
        // The stored chairman uid is compared with the current profile uid. TextUtils.equals also
        // counts two nulls as equal.
        boolean isChairman = TextUtils.equals(scheduleLog.getChairman(), ProfileManager.getInstance().getUid());
        String stateText;
        boolean stateVisible;
        int stateColor;
        boolean stateEnabled;
        // The chairman can always start; others can join once the start time has passed.
        if (isChairman || scheduleLog.getStartTime() <= System.currentTimeMillis()) {
            stateText = mContext.getString(isChairman ? R.string.Start : R.string.Join);
            stateVisible = true;
            stateColor = ThemeDrawables.getThemeColor(mContext);
            stateEnabled = true;
            // Padding and background are set in both branches because rows are recycled. Without
            // the reset at the else branch, a reused row would keep the previous row's button
            // look.
            holder.getView(R.id.tv_state).setPadding(DensityUtils.dpToPx(mContext, 16.0f), DensityUtils.dpToPx(mContext, 6.0f), DensityUtils.dpToPx(mContext, 16.0f), DensityUtils.dpToPx(mContext, 6.0f));
            ViewTintUtils.applyBackground(holder.getView(R.id.tv_state), ThemeDrawables.getThemeColor(mContext), 1.0f);
        } else {
            stateText = ConfScheduledHelper.formatRelativeStart(mContext, scheduleLog.getStartTime());
            stateVisible = !TextUtils.isEmpty(stateText);
            stateColor = ContextCompat.getColor(mContext, R.color.text_color_secondary);
            stateEnabled = false;
            holder.getView(R.id.tv_state).setPadding(0, 0, 0, 0);
            ViewCompat.setBackground(holder.getView(R.id.tv_state), null);
        }

        // BaseQuickAdapter's setGone shows the view when passed true and sets it to GONE when
        // passed false, so stateVisible reads directly as "show".
        holder
                .setText(R.id.tv_title, scheduleLog.getTitle())
                .setText(R.id.tv_state, stateText)
                .setGone(R.id.tv_state, stateVisible)
                .setEnabled(R.id.tv_state, stateEnabled)
                .setTextColor(R.id.tv_state, stateColor)
                .setText(R.id.tv_duration, ConfScheduledHelper.formatDateTime(mContext, scheduleLog.getStartTime()))
                .setText(R.id.tv_conf_chairman, mContext.getString(R.string.conf_chairman) + ": " + scheduleLog.getChairmanName());

        // A disabled label does not perform clicks, so the grey text stays inert even if it does
        // get a listener.
        if (stateEnabled) {
            holder.addOnClickListener(R.id.tv_state);
        }

    }

}
