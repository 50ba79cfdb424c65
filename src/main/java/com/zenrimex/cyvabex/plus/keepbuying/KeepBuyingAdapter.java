/*
 * Lists KeepBuyingItem entries, each shown as text with an optional start icon in a
 * VectorCompatTextView.
 */
package com.zenrimex.cyvabex.plus.keepbuying;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.cyvabex.R;

import java.util.List;

public class KeepBuyingAdapter extends BaseQuickAdapter {

    public KeepBuyingAdapter(List data) {
        super(R.layout.itemKeepBuying, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindItem(holder, (KeepBuyingItem) item);
    }

    protected void bindItem(BaseViewHolder holder, KeepBuyingItem item) {
        VectorCompatTextView tv = holder.itemView.findViewById(R.id.tvKeepBuying);
        tv.setText(item.getText());
        // An icon resource of 0 means no icon, so the start drawable is cleared instead of looking
        // up resource 0.
        tv.setDrawableStart(item.getIconRes() == 0 ? null : ContextCompat.getDrawable(mContext, item.getIconRes()));
    }
}
