/*
 * Shows the screen after a conference call ends, either with no answer or because the connection
 * went offline, and lets the user cancel or call again. In onActivityCreated a RedialPresenter is
 * built from confInfo and attached, the views are filled, and the fragment registers for window
 * inset changes. onDestroyView undoes these steps in reverse order. The redial button and its
 * label both depend on the same ended-by-offline state test, which chooses between rejoin and
 * redial. Cancel leaves the conference only while it is still active, then finishes the host
 * activity.
 */
package com.zenrimex.cyvabex.conf.redial;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.presenter.ConfBaseFragment;
import com.zenrimex.cyvabex.conf.text.CircleButtonStyles;
import com.zenrimex.cyvabex.conf.text.PhoneNumberFormatter;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.utils.FocusUtils;
import com.zenrimex.cyvabex.utils.WindowInsetsHelper;
import com.cyvabex.R;
import com.cyvabex.ui.UiUtils;
import com.cyvabex.view.CircleButton;

public class ConfRedialFragment extends ConfBaseFragment implements RedialView, WindowInsetsHelper.InsetsListener {

    @BindView(R.id.rel_root_view)
    RelativeLayout mRootView;

    @BindView(R.id.tv_groupName)
    TextView mTvGroupName;
    @BindView(R.id.tv_message)
    TextView mTvGroupMessage;
    @BindView(R.id.btn_cancel)
    CircleButton mCircleButtonCancel;
    @BindView(R.id.btn_redial)
    CircleButton mCircleButtonRedial;
    @BindView(R.id.tv_redial)
    TextView mTvRedial;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_redial;
    }

    private RedialPresenter presenter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // confInfo comes from the base fragment, and the bound views must already exist because
        // updateViews runs right after.
        presenter = new RedialPresenter(confInfo);
        presenter.attachView(this);
        updateViews();
        WindowInsetsHelper.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        // The inset listener is removed before the presenter detaches, so no inset callback
        // reaches views that are being torn down.
        WindowInsetsHelper.getInstance().removeListener(this);
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public void onInsetsChanged(int inset, int cutout) {
        setBottomPadding(inset);
    }

    @OnClick(R.id.btn_cancel)
    public void onCancelBtnClick() {
        exitConf();
    }

    @OnClick(R.id.btn_redial)
    public void onRedialBtnClick() {
        // This is the same state test updateViews uses, so the button does what its label says:
        // Rejoin calls rejoin and Redial calls redial.
        if (ConfInfo.isEndedByOffline(confInfo.getInfoState())) {
            presenter.rejoin();
        } else {
            presenter.redial();
        }
    }

    private void updateViews() {
        // If the conference has no name, its number, run through PhoneNumberFormatter, is shown
        // instead.
        mTvGroupName.setText(TextUtils.isEmpty(confInfo.getName()) ?
                PhoneNumberFormatter.formatPhoneNumber(confInfo.getConfNumber()) : confInfo.getName());
        if (ConfInfo.isEndedByOffline(confInfo.getInfoState())) {
            mTvGroupMessage.setText(R.string.conf_ended_by_offline);
            mTvRedial.setText(R.string.Rejoin);
        } else {
            mTvGroupMessage.setText(R.string.No_answer);
            mTvRedial.setText(R.string.Redial);
        }
        CircleButtonStyles.styleRedialCancel(mCircleButtonCancel, R.drawable.ic_conf_end_call);
        CircleButtonStyles.styleCallAnswer(mCircleButtonRedial, confInfo.isVideo() ? R.drawable.ic_call_video_answer : R.drawable.ic_call_voice_answer);
        // The initial bottom padding is applied only on tablets or in portrait. A landscape phone
        // gets no padding until onInsetsChanged fires.
        if (UiUtils.isTablet(requireContext()) ||
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setBottomPadding(WindowInsetsHelper.getInstance().getInset());
        }
        FocusUtils.makeFocusable(mCircleButtonCancel);
        // The cancel button is made focusable first, so it can take the initial focus when
        // requestFocusIfAllowed permits it.
        FocusUtils.requestFocusIfAllowed(mCircleButtonCancel);
    }

    private void setBottomPadding(int padding) {
        // The top padding comes from the base fragment's displayMode field, and the bottom padding
        // from the window inset.
        mRootView.setPadding(0, displayMode, 0, padding);
    }

    public static ConfRedialFragment newInstance() {
        return new ConfRedialFragment();
    }

    /**
     * Leaves the conference if it is still going and closes the screen.
     */
    private void exitConf() {
        // A conference that is no longer in an active state is not left again. The null check on
        // getActivity skips finish once the fragment is detached.
        if (ConfInfo.isActiveState(confInfo.getInfoState())) {
            ConfManager.getInstance().leaveConf(confInfo);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
