/*
 * Row for an accepted friend request: after the base binding it shows a fixed string resource,
 * coloured by the same missed and direction rules as other call log text.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.cyvabex.R;

public class FriendAcceptedMessageHolder extends MessageHolder {

    FriendAcceptedMessageHolder(View itemView, int type, RecyclerView recyclerView) {
        super(itemView, type, recyclerView);
        this.textView = (TextView) this.content;
    }

    private TextView textView;

    @Override
    public void setMessage(CallLog callLog, boolean selectMode) {
        super.setMessage(callLog, selectMode);
        // The color rule checks for a missed call first, then picks the incoming or the sent text
        // color.
        final int textColor = MessageHolderUtils.getTextColor(getContext(), callLog);
        textView.setTextColor(textColor);
        textView.setText(R.string.I_have_accepted_your_friend_request);
    }
}
