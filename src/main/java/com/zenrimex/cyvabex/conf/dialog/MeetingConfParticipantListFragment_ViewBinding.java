/*
 * Binds the participant-list sheet's top menu, more button, title, close button, list, bottom bar
 * and two bulk-action buttons into MeetingConfParticipantListFragment, on top of the bindings made
 * by FixBottomDialogFragment_ViewBinding. The superclass constructor runs first; this class then
 * assigns its own fields and attaches debounced click listeners that call addMember, onConfMore,
 * onDismiss, showMuteAllDialog and showUnMuteAllDialog. unbind releases this class's fields and
 * listeners before calling super.unbind, and throws if called twice.
 */
package com.zenrimex.cyvabex.conf.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.dialog.FixBottomDialogFragment_ViewBinding;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.cyvabex.R;

public class MeetingConfParticipantListFragment_ViewBinding extends FixBottomDialogFragment_ViewBinding {
    /**
     * Held separately from the superclass's reference so this class can detect its own double
     * unbind.
     */
    private MeetingConfParticipantListFragment target;

    /**
     * Each stored view carries a click listener that unbind must remove.
     */
    private View addMemberView;
    private View moreView;
    private View closeView;
    private View turnOffAllCameraView;
    private View muteAllView;

    public MeetingConfParticipantListFragment_ViewBinding(final MeetingConfParticipantListFragment target, View source) {
        // The superclass binds its views first; a missing required view there throws before any
        // field here is set.
        super(target, source);

        this.target = target;

        View view;
        // The top menu view opens the add-member action.
        view = Utils.findRequiredView(source, R.id.top_menu, "field 'mTopMenu' and method 'addMember'");
        target.mTopMenu = Utils.castView(view, R.id.top_menu, "field 'mTopMenu'", ImageView.class);
        addMemberView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addMember();
            }
        });
        // The more button forwards to onConfMore.
        view = Utils.findRequiredView(source, R.id.top_more, "field 'mTopMore' and method 'onConfMore'");
        target.mTopMore = Utils.castView(view, R.id.top_more, "field 'mTopMore'", ImageView.class);
        moreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onConfMore();
            }
        });
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        // The close view forwards to onDismiss on the fragment.
        view = Utils.findRequiredView(source, R.id.close, "field 'mClose' and method 'onDismiss'");
        target.mClose = Utils.castView(view, R.id.close, "field 'mClose'", ImageView.class);
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDismiss();
            }
        });
        target.mParticipants = Utils.findRequiredViewAsType(source, R.id.participants, "field 'mParticipants'", RecyclerView.class);
        // The bottom bar has no listener and is bound only as a field.
        target.mBtnBottom = Utils.findRequiredViewAsType(source, R.id.btn_bottom, "field 'mBtnBottom'", ViewGroup.class);
        // The mute-all button opens the mute-all dialog.
        view = Utils.findRequiredView(source, R.id.mute_all, "field 'mMuteAll' and method 'showMuteAllDialog'");
        target.mMuteAll = Utils.castView(view, R.id.mute_all, "field 'mMuteAll'", VectorCompatTextView.class);
        muteAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showMuteAllDialog();
            }
        });
        // The turn-off-all-camera view is wired to showUnMuteAllDialog.
        view = Utils.findRequiredView(source, R.id.turn_off_all_camera, "field 'mTurnOffAllCamera' and method 'showUnMuteAllDialog'");
        target.mTurnOffAllCamera = Utils.castView(view, R.id.turn_off_all_camera, "field 'mTurnOffAllCamera'", VectorCompatTextView.class);
        turnOffAllCameraView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showUnMuteAllDialog();
            }
        });
    }

    @Override
    public void unbind() {
        final MeetingConfParticipantListFragment target = this.target;
        // Throws on a second unbind before any superclass state is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopMenu = null;
        target.mTopMore = null;
        target.mTitle = null;
        target.mClose = null;
        target.mParticipants = null;
        target.mBtnBottom = null;
        target.mMuteAll = null;
        target.mTurnOffAllCamera = null;
        closeView.setOnClickListener(null);
        closeView = null;

        addMemberView.setOnClickListener(null);
        addMemberView = null;
        moreView.setOnClickListener(null);
        moreView = null;
        turnOffAllCameraView.setOnClickListener(null);
        turnOffAllCameraView = null;
        muteAllView.setOnClickListener(null);
        muteAllView = null;

        // Superclass unbind runs last, after this class's listeners are detached.
        super.unbind();
    }
}
