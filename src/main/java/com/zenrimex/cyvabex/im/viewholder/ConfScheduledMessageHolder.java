/*
 * Shows a chat message that carries a scheduled conference invite. The call log's user data is
 * JSON-decoded into a ConfScheduledLog. The title names the chairman, and the body is the summary
 * built by ConfScheduledHelper.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledHelper;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog;
import com.cyvabex.R;

import java.util.Objects;

class ConfScheduledMessageHolder extends MessageHolder {

    @BindView(R.id.tv_conf_scheduled_title) TextView mConfScheduledTitle;
    @BindView(R.id.tv_content) TextView mContent;

    ConfScheduledMessageHolder(View itemView, int viewType, RecyclerView rv) {
        super(itemView, viewType, rv);
    }

    @Override
    public void setMessage(CallLog callLog, boolean selectMode) {
        // The base class binds the shared message parts first; only the two invite views are
        // filled here.
        super.setMessage(callLog, selectMode);

        // requireNonNull makes a missing or undecodable payload throw here rather than later
        // inside the text setters.
        ConfScheduledLog content = Objects.requireNonNull(
                GsonUtils.fromJson(callLog.getUserData(), ConfScheduledLog.class));
        mConfScheduledTitle.setText(getContext().getString(R.string.conf_scheduled_invite,
                content.getChairmanName()));
        mContent.setText(ConfScheduledHelper.buildScheduleSummary(getContext(), content));
    }
}
