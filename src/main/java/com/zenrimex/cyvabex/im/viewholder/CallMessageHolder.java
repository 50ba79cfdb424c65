/*
 * Binds call rows by treating the holder's content view as an icon-plus-text view, then filling it
 * from the call log after the base class binding runs.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.CallLogUtils;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

public class CallMessageHolder extends MessageHolder {

    CallMessageHolder(View itemView, int type, RecyclerView recyclerView) {
        super(itemView, type, recyclerView);
        // The content view must be a VectorCompatTextView in both call row layouts, or this cast
        // fails when the holder is built.
        this.vectorTextView = (VectorCompatTextView) this.content;
    }

    private VectorCompatTextView vectorTextView;

    @Override
    public void setMessage(CallLog callLog, boolean selectMode) {
        super.setMessage(callLog, selectMode);
        vectorTextView.setVectorDrawableStart(CallLogUtils.getCallIcon(callLog));
        vectorTextView.setIconColor(MessageHolderUtils.getIconColor(getContext(), callLog));
        vectorTextView.setText(CallLogUtils.getCallSummary(getContext(), callLog));
        vectorTextView.setTextColor(MessageHolderUtils.getTextColor(getContext(), callLog));
    }
}
