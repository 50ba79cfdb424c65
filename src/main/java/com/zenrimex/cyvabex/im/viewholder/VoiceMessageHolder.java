/*
 * Shows voice messages. Duration and local path come from the JSON content. The processing flag,
 * together with whether a local path exists, decides between the running state and a loading bar.
 * The unread dot appears only when not loading.
 */
package com.zenrimex.cyvabex.im.viewholder;

import com.cyvabex.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.CallLogUtils;
import com.zenrimex.cyvabex.view.AudioTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMessageHolder extends MessageHolder {

    VoiceMessageHolder(View itemView, int type, RecyclerView recyclerView) {
        super(itemView, type, recyclerView);
        this.audioTextView = (AudioTextView) this.content;
    }

    private AudioTextView audioTextView;

    @BindView(R.id.iv_dot_unread)
    ImageView mUnreadView;
    @BindView(R.id.pb_loading)
    ProgressBar mPbLoading;

    @Override
    public void setMessage(CallLog callLog, boolean selectMode) {
        super.setMessage(callLog, selectMode);

        // These defaults remain if parsing fails, so a bad payload shows zero duration and is
        // treated as having no local path.
        long duration = 0;
        String localPath = null;

        try {
            JSONObject obj = new JSONObject(callLog.getContent());
            duration = obj.optLong("duration");
            localPath = obj.optString("localPath");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        audioTextView.setText(CallLogUtils.formatDuration(getContext(), duration));
        audioTextView.setTextColor(MessageHolderUtils.getTextColor(getContext(), callLog));
        // Processing with a local path sets the running state, while processing without one shows
        // the loading bar instead, so the two never apply together.
        audioTextView.setRunning(callLog.isProcessing() && !TextUtils.isEmpty(localPath));
        boolean loading = callLog.isProcessing() && TextUtils.isEmpty(localPath);
        if (mPbLoading != null) mPbLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        // The dot is shown when not loading and when the state is anything other than 101.
        if (mUnreadView != null) mUnreadView.setVisibility(!loading && callLog.getState() != 101
                ? View.VISIBLE : View.GONE);
    }
}
