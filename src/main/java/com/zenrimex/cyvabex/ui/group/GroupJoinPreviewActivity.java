/*
 * Hosts GroupJoinPreviewFragment in a dialog-style activity, carrying the invite's call log from
 * start through an intent extra into the fragment's arguments. Back presses go to the fragment
 * first, so it can hold the screen while a join is in progress.
 */
package com.zenrimex.cyvabex.ui.group;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zenrimex.cyvabex.base.BaseDialogActivity;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.cyvabex.R;

public class GroupJoinPreviewActivity extends BaseDialogActivity {

    @Override
    protected Fragment getContentFragment() {
        Intent intent = getIntent();
        // Reads the call log back under the same key that start wrote it with.
        return GroupJoinPreviewFragment.newInstance((CallLog) intent.getParcelableExtra(GroupJoinPreviewFragment.KEY_GROUP_JOIN_CALL_LOG));
    }

    public static void start(Context context, CallLog callLog) {
        Intent intent = new Intent();
        intent.setClass(context, GroupJoinPreviewActivity.class);
        intent.putExtra(GroupJoinPreviewFragment.KEY_GROUP_JOIN_CALL_LOG, callLog);
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "groupJoinPreview";
    }

    @Override
    public String getLogTag() {
        return "GroupJoinPreviewActivity";
    }

    @Override
    public void onBackPressed() {
        GroupJoinPreviewFragment groupJoinPreviewFragment = (GroupJoinPreviewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (groupJoinPreviewFragment != null) {
            // True while the join button is loading, which swallows the back press.
            if (groupJoinPreviewFragment.handleBackPressed()) {
                return ;
            }
        }
        super.onBackPressed();
    }
}
