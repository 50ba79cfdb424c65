/*
 * Shows a contact card message by parsing the call log content as JSON with Uid, DisplayName,
 * ThumbnailUrl and Uri keys, then filling the avatar, name and id views bound by annotation.
 */
package com.zenrimex.cyvabex.im.viewholder;

import com.cyvabex.R;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.zenrimex.cyvabex.view.AvatarView;

import org.json.JSONException;
import org.json.JSONObject;

public class NameCardMessageHolder extends MessageHolder {

    NameCardMessageHolder(View itemView, int type, RecyclerView recyclerView) {
        super(itemView, type, recyclerView);
    }

    @BindView(R.id.avatar)
    AvatarView avatarView;

    @BindView(R.id.tv_nickname)
    TextView tvNickName;

    @BindView(R.id.tv_phone_number)
    TextView tvPhoneNumber;

    @Override
    public void setMessage(CallLog callLog, boolean selectMode) {
        super.setMessage(callLog, selectMode);

        try {
            JSONObject obj = new JSONObject(callLog.getContent());
            // optString returns an empty string for a missing key, so absent fields show as blank
            // instead of failing.
            final String uid = obj.optString("Uid");
            final String displayName = obj.optString("DisplayName");
            final String thumbnailUrl = obj.optString("ThumbnailUrl");
            final String uri = obj.optString("Uri");
            avatarView.setAvatar(uid, thumbnailUrl, null, displayName);
            tvNickName.setText(displayName);
            tvPhoneNumber.setText(UserIdUtils.getUserId(uri));
            int idType = UserIdUtils.getIdType(uri);
            // The id line is visible only for id types 1 and 3; any other type hides it.
            tvPhoneNumber.setVisibility((idType == 1 || idType == 3) ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            // On malformed JSON the trace is printed, and the three views keep whatever they
            // showed for the previous message.
            e.printStackTrace();
        }
    }
}
