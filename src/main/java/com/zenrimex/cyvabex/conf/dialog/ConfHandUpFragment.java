/*
 * Shows an overlay panel that lists conference participants with raised hands. A triangle points
 * at the toolbar icon that opened it, and a button lowers all hands. show adds at most one
 * instance over android.R.id.content and passes the anchor's screen position and size in the
 * arguments. On view creation the panel binds its views and resolves the live ConfInfo. It then
 * registers as a participant listener and fills the list from the hand-up participants. Flag
 * changes and removals refresh the count and the affected row. The panel removes itself when no
 * hands remain, on back, or on a tap on its content. It also closes after lowering all hands, or
 * on a removal when the local participant is not chairman.
 */
package com.zenrimex.cyvabex.conf.dialog;

import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.cyvabex.ui.UiUtils;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenrimex.cyvabex.base.BaseFragment;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.dialog.adapter.HandUpParticipantsAdapter;
import com.zenrimex.cyvabex.dialog.InterceptKeyLinearLayout;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.utils.LayoutDirectionUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.utils.ColorUtils2;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.cyvabex.R;

import java.util.List;

public class ConfHandUpFragment extends BaseFragment implements ConfInfo.ParticipantListener {

    @BindView(R.id.hand_up_content)
    InterceptKeyLinearLayout mContent;
    @BindView(R.id.raised_hand)
    TextView mRaisedHand;
    @BindView(R.id.rcl_hand_up_participants)
    RecyclerView mRclHandUpParticipants;
    @BindView(R.id.triangle)
    ImageView mTriangle;
    @BindView(R.id.lower_all_hands)
    TextView mLowerAllHands;

    /**
     * The manager's live conference when one is found, otherwise the copy passed in the arguments.
     */
    private ConfInfo confInfo;
    private HandUpParticipantsAdapter participantsAdapter;
    private int[] iconViewLocation;
    private int[] iconViewSize;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conf_hand_up;
    }

    protected boolean isTransparent() {
        return false;
    }

    public String getTagName() {
        return "handUp";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        initParticipants();
        initViews();
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before the views are torn down, so no callback reaches released
        // views.
        confInfo.removeParticipantListener(this);
        super.onDestroyView();
    }

    private void initParticipants() {
        ConfInfo confInfoTemp = requireArguments().getParcelable("conf_info");
        // Preferring the manager's instance means the list and the listener follow the current
        // conference state rather than a snapshot.
        confInfo = ConfManager.getInstance().findConfById(confInfoTemp.getId());
        if (confInfo == null) {
            confInfo = confInfoTemp;
        }
        confInfo.addParticipantListener(this);
        iconViewLocation = getArguments().getIntArray("extra_icon_view_loc");
        iconViewSize = getArguments().getIntArray("extra_icon_view_size");
        participantsAdapter = new HandUpParticipantsAdapter(confInfo.getHandUpParticipants());
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Rows updated in place are redrawn without a cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
        mRclHandUpParticipants.setItemAnimator(itemAnimator);
        mRclHandUpParticipants.setLayoutManager(new FixLinearLayoutManager(getActivity()));
        mRclHandUpParticipants.setAdapter(participantsAdapter);
    }

    private void initViews() {
        refreshRaisedHandCount();
        ViewUtils.tint(mLowerAllHands, ContextCompat.getColor(requireContext(), R.color.lower_all_hands_color));
        // The content takes focus so the back key reaches InterceptKeyLinearLayout, which then
        // calls dismissFragment.
        mContent.setFocusableInTouchMode(true);
        mContent.requestFocus();
        mContent.setOnBackListener(this::dismissFragment);
        updateTrianglePosition();
    }

    /**
     * With no raised hands, the panel removes itself and returns false, so callers skip their row
     * update. This also happens when the panel opens with an empty list.
     */
    private boolean refreshRaisedHandCount() {
        int raisedHandCount = confInfo.getHandUpParticipants().size();
        if (raisedHandCount == 0) {
            dismissFragment();
            return false;
        }
        mRaisedHand.setText(getString(R.string.raised_hand_count, raisedHandCount));
        return true;
    }

    private void updateTrianglePosition() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTriangle.getLayoutParams();
        // The triangle sits 6 dp below the icon's bottom edge.
        lp.topMargin = iconViewLocation[1] + iconViewSize[1] + DensityUtils.dpToPx(getContext(), 6.0F);
        // The margin centres an 18 dp span on the icon. For example, screen 1080, icon x 900,
        // width 96 and 18 dp = 54 give 1080 - 900 - 75 = 105. In RTL the margin is taken from the
        // other side: 900 + (96 - 54) / 2 = 921.
        int margin = UiUtils.getScreenWidth(getContext()) - iconViewLocation[0] - (iconViewSize[0] + DensityUtils.dpToPx(getContext(), 18.0F)) / 2;
        if (UiUtils.isRtl(mTriangle.getContext())) {
            margin = iconViewLocation[0] + (iconViewSize[0] - DensityUtils.dpToPx(getContext(), 18.0F)) / 2;
        }
        lp.rightMargin = margin;
        if (AndroidVersion.isApi17OrLater()) {
            lp.setMarginEnd(margin);
        }
        mTriangle.setLayoutParams(lp);
    }

    /**
     * Re-measures an anchor that has moved and repositions the triangle. The call is ignored while
     * the fragment is not added.
     */
    public void updateAnchor(View anchor) {
        if (!isAdded()) {
            return;
        }
        int[] iconViewLoc = {0, 0};
        anchor.getLocationOnScreen(iconViewLoc);
        int[] iconViewSize = {anchor.getWidth(), anchor.getHeight()};
        this.iconViewLocation = iconViewLoc;
        this.iconViewSize = iconViewSize;
        updateTrianglePosition();
    }

    public void dismissFragment() {
        // Removes the fragment by its own tag, which show sets to the class name.
        removeFragment(getParentFragmentManager(), getTag());
    }

    @Override
    public void onParticipantAdded(int roomId, ConfParticipant participant, boolean voicePromptNeeded) {

    }

    @Override
    public void onParticipantFlagsChanged(int roomId, ConfParticipant participant, int mtcRoleMask) {
        // 0x40 marks the raised-hand attribute
        if ((mtcRoleMask & 0x40) == 0x40) {
            // The row is updated only while hands remain, because refreshRaisedHandCount has
            // already removed the panel otherwise.
            if (refreshRaisedHandCount()) {
                participantsAdapter.updateParticipant(participant, false);
            }
        }
    }

    @Override
    public void onParticipantRemoved(int roomId, ConfParticipant participant, boolean isSwitchPortrait) {
        // A non-chairman closes the panel on any removal.
        if (!confInfo.getLocalParticipant().isChairman()) {
            dismissFragment();
            return;
        }
        // Passes true so the adapter treats the participant as removed rather than changed.
        if (refreshRaisedHandCount()) {
            participantsAdapter.updateParticipant(participant, true);
        }
    }

    @Override
    public void onParticipantsRangeChanged(int roomId, int startIndex, int stopIndex) {

    }

    @Override
    public void onParticipantsAdded(int roomId, List<ConfParticipant> participants) {

    }

    @Override
    public void onParticipantsRemoved(int roomId, List<ConfParticipant> participants) {

    }

    @OnClick({R.id.hand_up_content, R.id.lower_all_hands})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.lower_all_hands) {
            // All raised hands are lowered in one setHandsRaised call, and then the panel closes.
            List<String> ids = com.google.common.collect.Lists.newArrayList();
            for (ConfParticipant participant : confInfo.getHandUpParticipants()) {
                ids.add(participant.getUid());
            }
            ConfManager.getInstance().setHandsRaised(ids, false);
            dismissFragment();
        } else if (id == R.id.hand_up_content) {
            dismissFragment();
        }
    }

    /**
     * The anchor is measured at call time. If a panel already exists, it is returned and these
     * arguments are not used.
     */
    public static ConfHandUpFragment show(FragmentActivity activity, ConfInfo confInfo, View anchorView) {
        Bundle args = new Bundle();
        args.putParcelable("conf_info", confInfo);
        int[] iconViewLocation = {0, 0};
        anchorView.getLocationOnScreen(iconViewLocation);
        int[] iconViewSize = {anchorView.getWidth(), anchorView.getHeight()};
        args.putIntArray("extra_icon_view_loc", iconViewLocation);
        args.putIntArray("extra_icon_view_size", iconViewSize);
        return addFragment(activity, activity.getSupportFragmentManager(), args);
    }

    private static ConfHandUpFragment addFragment(Context context, FragmentManager fm, Bundle args) {
        // The class name serves as the tag, which keeps at most one panel in the manager.
        String fgTag = ConfHandUpFragment.class.getName();
        ConfHandUpFragment existedFg = (ConfHandUpFragment) fm.findFragmentByTag(fgTag);
        if (existedFg != null) {
            return existedFg;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ConfHandUpFragment dialogFragment = (ConfHandUpFragment) fm.getFragmentFactory()
                .instantiate(context.getClassLoader(), fgTag);
        if (args != null) {
            dialogFragment.setArguments(args);
        }
        // commitAllowingStateLoss lets the add go through after state is saved, at the cost that
        // it can be lost if the state is restored.
        ft.add(android.R.id.content, dialogFragment, fgTag).commitAllowingStateLoss();
        return dialogFragment;
    }

    /**
     * Does nothing if no fragment carries the tag.
     */
    private static void removeFragment(FragmentManager fm, String tag) {
        Fragment fg = fm.findFragmentByTag(tag);
        if (fg == null) {
            return;
        }
        fm.beginTransaction()
                .remove(fg)
                .commitAllowingStateLoss();
    }
}
