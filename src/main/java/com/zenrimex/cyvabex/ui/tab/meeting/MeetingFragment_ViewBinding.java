/*
 * Binds the meeting tab's two buttons to the fragment's fields and connects their clicks to the
 * fragment's handlers. Each view is found as required and cast to TextView, stored in a field of
 * this binding, and given a debouncing click listener.
 */
package com.zenrimex.cyvabex.ui.tab.meeting;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.base.BaseTabFragment_ViewBinding;
import com.cyvabex.R;

public class MeetingFragment_ViewBinding extends BaseTabFragment_ViewBinding {
    private MeetingFragment target;
    private View newMeetingView;

    private View joinMeetingView;

    public MeetingFragment_ViewBinding(final MeetingFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // findRequiredView throws with this description if the id is absent, so a layout missing
        // either button fails when binding rather than on the first click.
        view = Utils.findRequiredView(source, R.id.tv_new_meeting, "field 'tvNewMeeting' and method 'onNewMeetingBtnClicked'");
        target.tvNewMeeting = Utils.castView(view, R.id.tv_new_meeting, "field 'tvNewMeeting'", TextView.class);
        // The clicked view is also kept in this binding, separate from the fragment's typed field.
        newMeetingView = view;
        // ButterKnife's DebouncingOnClickListener suppresses repeated clicks in quick succession,
        // so a double tap starts the new-meeting activity only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNewMeetingBtnClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_join_meeting, "field 'tvJoinMeeting' and method 'onJoinMeetingBtnClicked'");
        target.tvJoinMeeting = Utils.castView(view, R.id.tv_join_meeting, "field 'tvJoinMeeting'", TextView.class);
        joinMeetingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onJoinMeetingBtnClicked();
            }
        });
    }
}
