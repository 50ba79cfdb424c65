/*
 * Shows the meeting tab, with one button to create a meeting and one to join one, each opening its
 * own activity. The join button takes the theme color for its text and background. While the view
 * exists, every TitleHolder posted on the shared RxBus makes the tab run its selection logic
 * again.
 */
package com.zenrimex.cyvabex.ui.tab.meeting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.base.BaseTabFragment;
import com.zenrimex.cyvabex.conf.quick.ConfJoinActivity;
import com.zenrimex.cyvabex.conf.quick.ConfNewActivity;
import com.zenrimex.cyvabex.holder.TitleHolder;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

public class MeetingFragment extends BaseTabFragment {
    @BindView(R.id.tv_new_meeting) TextView tvNewMeeting;
    @BindView(R.id.tv_join_meeting) TextView tvJoinMeeting;

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected int getTabIndex() {
        return MainActivity.TAB_SINGLE;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meeting;
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        // The two buttons are tinted differently: the new-meeting button gets the default
        // background, while the join button gets theme-colored text and background.
        ViewTintUtils.applyDefaultBackground(tvNewMeeting);
        tvJoinMeeting.setTextColor(ThemeDrawables.getThemeColor(getContext()));
        ViewTintUtils.applyBackground(tvJoinMeeting, ThemeDrawables.getThemeColor(getContext()), 2.0F);
    }

    @OnClick(R.id.tv_new_meeting) void onNewMeetingBtnClicked() {
        // requireActivity throws if the fragment is detached, but a click can only reach here
        // while the view is bound.
        ConfNewActivity.start(requireActivity(), false);
    }

    @OnClick(R.id.tv_join_meeting) void onJoinMeetingBtnClicked() {
        ConfJoinActivity.start(requireActivity(), 1);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subscription goes through addDisposable so its lifetime is handled by the base
        // fragment rather than left open. Each TitleHolder event calls onMeetingEvent.
        addDisposable(RxBus.getInstance().observeType(TitleHolder.class)
        .doOnNext(this::onMeetingEvent).subscribe());
    }

    /**
     * The event payload is ignored; only the arrival of a TitleHolder matters, and it triggers
     * onTabSelected.
     */
    private void onMeetingEvent(TitleHolder holder) throws Exception {
        onTabSelected();
    }
}
