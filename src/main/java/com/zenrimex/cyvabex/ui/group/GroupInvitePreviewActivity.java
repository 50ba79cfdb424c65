/*
 * Hosts the group invite preview as a dialog-styled activity. start packs a CallLog into the
 * intent, and getContentFragment passes that same extra, under the fragment's key, to
 * GroupInvitePreviewFragment.
 */
package com.zenrimex.cyvabex.ui.group;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zenrimex.cyvabex.base.BaseDialogActivity;
import com.zenrimex.cyvabex.calllog.CallLog;

/**
 * 群邀请预览
 */
public class GroupInvitePreviewActivity extends BaseDialogActivity {
    @Override
    protected Fragment getContentFragment() {
        // Reads back the CallLog that start stored under the shared key. The fragment needs it in
        // its arguments.
        return GroupInvitePreviewFragment.newInstance(getIntent().getParcelableExtra(GroupInvitePreviewFragment.KEY_GROUP_INVITE_CALL_LOG));
    }

    @Override
    public String getPageName() {
        return "GroupInvitePreviewActivity";
    }

    @Override
    public String getLogTag() {
        return "GroupInvitePreviewActivity";
    }

    public static void start(Context context, CallLog callLog) {
        Intent intent = new Intent();
        intent.setClass(context, GroupInvitePreviewActivity.class);
        intent.putExtra(GroupInvitePreviewFragment.KEY_GROUP_INVITE_CALL_LOG, callLog);
        context.startActivity(intent);
    }
}
