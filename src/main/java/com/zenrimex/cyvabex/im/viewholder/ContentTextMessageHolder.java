/*
 * A text row for view type 50 that shows an invite message built from the call log content instead
 * of the raw text.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.CallLogUtils;

class ContentTextMessageHolder extends LinkTextHolder {

    ContentTextMessageHolder(View itemView, int type, RecyclerView recyclerView) {
        super(itemView, type, recyclerView);
    }

    @Override
    String getDisplayText(CallLog callLog) {
        return CallLogUtils.getInviteMessage(getContext(), callLog.getContent());
    }
}
