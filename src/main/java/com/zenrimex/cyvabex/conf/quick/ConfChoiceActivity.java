/*
 * Entry screen that offers four conference actions: new meeting, large meeting, join meeting and
 * scheduled meetings. onCreate styles the three text buttons with the theme colour, and each click
 * handler opens the matching screen. Opening the screen slides it in from the right, and back
 * slides it out to the right.
 */
package com.zenrimex.cyvabex.conf.quick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledActivity;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

public class ConfChoiceActivity extends BaseActivity {
    @BindView(R.id.tv_new_meeting)
    TextView mTvNewMeeting;
    @BindView(R.id.tv_join_meeting)
    TextView mTvJoinMeeting;
    @BindView(R.id.tv_scheduled_meeting)
    TextView mTvScheduledMeeting;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_conf_choice;
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Meeting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new-meeting button keeps the default background, while join and scheduled get the
        // theme colour as their text colour and as their background colour, with 2.0F passed
        // along.
        ViewTintUtils.applyDefaultBackground(mTvNewMeeting);

        mTvJoinMeeting.setTextColor(ThemeDrawables.getThemeColor(this));
        ViewTintUtils.applyBackground(mTvJoinMeeting, ThemeDrawables.getThemeColor(this), 2.0F);

        mTvScheduledMeeting.setTextColor(ThemeDrawables.getThemeColor(this));
        ViewTintUtils.applyBackground(mTvScheduledMeeting, ThemeDrawables.getThemeColor(this), 2.0F);

    }

    @Override
    public void onBackPressed() {
        finish();
        // Pairs with start's right_slide_in so leaving mirrors entering.
        overridePendingTransition(0, R.anim.right_slide_out);
    }

    @OnClick(R.id.tv_new_meeting)
    void onNewMeetingBtnClicked() {
        // The boolean tells ConfNewActivity whether this is a large meeting; this button passes
        // false and the large-meeting button passes true.
        ConfNewActivity.start(this, false);
    }

    @OnClick(R.id.tv_join_meeting)
    void onJoinMeetingBtnClicked() {
        // Join passes 1 to ConfJoinActivity.start.
        ConfJoinActivity.start(this, 1);
    }

    @OnClick(R.id.tv_scheduled_meeting)
    void onScheduledMeetingBtnClicked() {
        ConfScheduledActivity.openActivity(this, ConfScheduledActivity.class);

    }

    /**
     * This button has no field and is reached only through its binding's click listener.
     */
    @OnClick(R.id.btn_large_meeting)
    void onNewLargeMeetingBtnClicked() {
        ConfNewActivity.start(this, true);
    }

    public static void start(Activity context) {
        Intent intent = new Intent(context, ConfChoiceActivity.class);
        context.startActivity(intent);
        // The transition is set right after startActivity, which is when it takes effect for the
        // new screen.
        context.overridePendingTransition(R.anim.right_slide_in, R.anim.normal_slide);
    }

    @Override
    public String getLogTag() {
        return "ConfChoiceActivity";
    }
}
