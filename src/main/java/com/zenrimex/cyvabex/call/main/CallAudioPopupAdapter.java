/*
 * Renders a list of CallAudioItem entries into rows of the given layout: the base adapter calls
 * convert for each row, which delegates to bindAudioItem to fill the icon and label views.
 */
package com.zenrimex.cyvabex.call.main;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CallAudioPopupAdapter extends BaseQuickAdapter<CallAudioItem, BaseViewHolder> {

    public CallAudioPopupAdapter(int layoutResId, List<CallAudioItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CallAudioItem item) {
        bindAudioItem(helper, item);
    }

    /**
     * Subclasses can override this binding step. The layout must contain views with the
     * call_audio_popup_icon and call_audio_popup_text ids, and the route is not shown.
     */
    protected void bindAudioItem(BaseViewHolder helper, CallAudioItem item) {
        helper.setImageResource(com.cyvabex.R.id.call_audio_popup_icon, item.getIcon());
        helper.setText(com.cyvabex.R.id.call_audio_popup_text, item.getText());
    }
}
