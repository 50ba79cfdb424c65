/*
 * Shows the layout choices as round icon buttons and keeps at most one of them marked as selected.
 * Each row is inflated from item_video_layout, and convert hands it to bindItem. selectPosition
 * changes the selected flag on the data items, asks the list to redraw only the rows that changed,
 * and remembers the chosen index.
 */
package com.zenrimex.cyvabex.call.main;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.conf.text.CircleButtonStyles;
import com.cyvabex.R;
import com.cyvabex.view.CircleButton;

import java.util.List;

public class VideoLayoutAdapter extends BaseQuickAdapter<VideoLayoutItem, BaseViewHolder> {

    /**
     * -1 means nothing is selected yet, which tells selectPosition there is no previous row to
     * clear.
     */
    private int selectedPosition = -1;

    public VideoLayoutAdapter(List<VideoLayoutItem> data) {
        super(R.layout.item_video_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoLayoutItem item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, VideoLayoutItem item) {
        CircleButton circleButton = helper.itemView.findViewById(R.id.video_layout_button);
        CircleButtonStyles.styleCallButton(circleButton, 0);
        circleButton.setSelected(item.isSelected());
        Drawable drawable = AppCompatResources.getDrawable(circleButton.getContext(), item.getIconRes());
        if (drawable != null) {
            // The icon tint follows the item's state: black on a selected button, white otherwise.
            drawable.setColorFilter(item.isSelected() ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            circleButton.setImageDrawable(drawable);
        }
        // The button does not consume taps, so a touch falls through to the row itself.
        circleButton.setClickable(false);
    }

    /**
     * Choosing the current position again does nothing. For example, with row 1 selected,
     * selectPosition(3) clears and redraws row 1, marks and redraws row 3, and stores 3. The
     * position must be a valid index into mData.
     */
    public void selectPosition(int position) {
        if (position != selectedPosition) {
            if (selectedPosition != -1) {
                mData.get(selectedPosition).setSelected(false);
                notifyItemChanged(selectedPosition);
            }
            mData.get(position).setSelected(true);
            notifyItemChanged(position);
            selectedPosition = position;
        }
    }

}
