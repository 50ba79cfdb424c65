/*
 * Shows a screen with an end-call style cancel button, a second round action button whose label
 * and icon switch among Message, Share, Redial and Call back, and an optional phone button with
 * its label. A CallAbnormalActions presenter is attached in onViewCreated and detached in
 * onDestroyView. It picks the layout by calling one of the four show/set methods and receives
 * every click. The second button's action is chosen from its current label text. Dialing a number
 * goes through CallPhonePermission and comes back into dialPhone. Bottom padding follows the
 * shared WindowInsetsHelper: it is applied once at creation and then again on each listener
 * callback.
 */
package com.zenrimex.cyvabex.call.abnormal;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.call.BaseCallFragment;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.conf.text.CircleButtonStyles;
import com.zenrimex.cyvabex.theme.ThemeManager;
import com.zenrimex.cyvabex.utils.FocusUtils;
import com.zenrimex.cyvabex.utils.WindowInsetsHelper;
import com.cyvabex.R;
import com.cyvabex.ui.UiUtils;
import com.cyvabex.view.CircleButton;

public class CallAbnormalFragment extends BaseCallFragment implements CallAbnormalView, WindowInsetsHelper.InsetsListener {

    /**
     * Filled by the generated CallAbnormalFragment_ViewBinding and set back to null by its unbind,
     * so these are usable only while the view exists.
     */
    @BindView(R.id.rl_root_view)
    ViewGroup mRootView;

    @BindView(R.id.iv_call_phone)
    ImageView mBtnCallPhone;
    @BindView(R.id.tv_call_phone)
    TextView mTvCallPhone;

    @BindView(R.id.view_bottom)
    ViewGroup mViewBottom;
    @BindView(R.id.btn_cancel)
    CircleButton mBtnCancel;
    @BindView(R.id.btn_redial)
    CircleButton mBtnRedial;
    @BindView(R.id.tv_redial)
    TextView mTvRedial;

    /**
     * One presenter per fragment instance; it holds the call item, and it has this view attached
     * only between onViewCreated and onDestroyView.
     */
    private CallAbnormalActions presenter = new CallAbnormalController();

    /**
     * Stores the call item as a Parcelable argument under "extra_call_item"; the framework keeps
     * fragment arguments across recreation, which plain fields do not get.
     */
    public static CallAbnormalFragment newInstance(CallItem callItem) {
        CallAbnormalFragment fragment = new CallAbnormalFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_call_item", callItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Activity requireHostActivity() {
        // requireActivity throws IllegalStateException when the fragment is not attached, so the
        // presenter never receives null here.
        return super.requireActivity();
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_call_no_answer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is attached before anything can call back into the view. The current
        // insets are applied by hand because the listener is registered only afterwards. The
        // listener is removed again in onDestroyView; until then the singleton keeps this fragment
        // reachable.
        presenter.attachView(this);
        updatePadding(WindowInsetsHelper.getInstance().getInset(), WindowInsetsHelper.getInstance().getSide());
        WindowInsetsHelper.getInstance().addListener(this);

        // Both round buttons can take focus so they are reachable without touch, and cancel is the
        // first focus target.
        FocusUtils.makeFocusable(mBtnCancel);
        FocusUtils.makeFocusable(mBtnRedial);
        FocusUtils.requestFocusIfAllowed(mBtnCancel);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the two registrations from onViewCreated, so no inset callback or presenter call
        // reaches this fragment after its view is gone.
        WindowInsetsHelper.getInstance().removeListener(this);
        presenter.detachView();
    }

    @Override
    protected CallItem getCallItem() {
        // The call item lives in the presenter, not the fragment; these two overrides route the
        // base class accessors there.
        return presenter.getCallItem();
    }

    @Override
    protected void setCallItem(CallItem callItem) {
        presenter.setCallItem(callItem);
    }

    @Override
    public void showRetry() {
        // Message layout: hides the phone button pair and sets the label to Message, which
        // onRedialBtnClick maps to openMessage. The cancel style depends only on the dark theme
        // check, and the second button always gets the answer style with the message icon.
        mBtnCallPhone.setVisibility(View.GONE);
        mTvCallPhone.setVisibility(View.GONE);
        mTvRedial.setText(R.string.Message);

        if (ThemeManager.getInstance().isDarkTheme(requireContext(), "CallAbnormalFragment.onShowBusyView")) {
            CircleButtonStyles.styleCallButton(mBtnCancel, R.drawable.ic_conf_end_call);
        } else {
            CircleButtonStyles.styleCallVoiceButton(mBtnCancel, R.drawable.ic_conf_end_call);
        }
        CircleButtonStyles.styleCallAnswer(mBtnRedial, R.drawable.ic_call_abnormal_message);
    }

    @Override
    public void showGameStatus(boolean hasHost2, boolean isZoom, boolean mGameVideoCall) {
        // isZoom shows or hides the phone button pair. The label reads Call back when hasHost2 is
        // set and Redial otherwise, and both labels fall through to endCall on click.
        // mGameVideoCall picks the video or voice icon; for example (false, true, true) shows the
        // phone button, reads Redial and uses the video icon.
        mBtnCallPhone.setVisibility(isZoom ? View.VISIBLE : View.GONE);
        mTvCallPhone.setVisibility(isZoom ? View.VISIBLE : View.GONE);
        mTvRedial.setText(hasHost2 ? R.string.Call_back : R.string.Redial);

        if (ThemeManager.getInstance().isDarkTheme(requireContext(), "CallAbnormalFragment.onShowNetErrorView")) {
            CircleButtonStyles.styleCallButton(mBtnCancel, R.drawable.ic_conf_end_call);
        } else {
            CircleButtonStyles.styleCallVoiceButton(mBtnCancel, R.drawable.ic_conf_end_call);
        }
        CircleButtonStyles.styleCallAnswer(mBtnRedial, mGameVideoCall ? R.drawable.ic_call_video_answer : R.drawable.ic_call_voice_answer);
    }

    @Override
    public void setGameVisible(boolean finalZoomOff, boolean videoCall) {
        // Same layout as showGameStatus with the label fixed to Redial; finalZoomOff controls the
        // phone button pair and videoCall picks the icon.
        mBtnCallPhone.setVisibility(finalZoomOff ? View.VISIBLE : View.GONE);
        mTvCallPhone.setVisibility(finalZoomOff ? View.VISIBLE : View.GONE);
        mTvRedial.setText(R.string.Redial);

        if (ThemeManager.getInstance().isDarkTheme(requireContext(), "CallAbnormalFragment.onShowNoAnswerView")) {
            CircleButtonStyles.styleCallButton(mBtnCancel, R.drawable.ic_conf_end_call);
        } else {
            CircleButtonStyles.styleCallVoiceButton(mBtnCancel, R.drawable.ic_conf_end_call);
        }
        CircleButtonStyles.styleCallAnswer(mBtnRedial, videoCall ? R.drawable.ic_call_video_answer : R.drawable.ic_call_voice_answer);
    }

    @Override
    public void setInviteVisible(boolean finalZoomOff) {
        // Share layout: the Share label makes the second button call shareInvite, and the invite
        // icon is used whatever the call type.
        mBtnCallPhone.setVisibility(finalZoomOff ? View.VISIBLE : View.GONE);
        mTvCallPhone.setVisibility(finalZoomOff ? View.VISIBLE : View.GONE);
        mTvRedial.setText(R.string.Share);

        if (ThemeManager.getInstance().isDarkTheme(requireContext(), "CallAbnormalFragment.onShowNotInstalledView")) {
            CircleButtonStyles.styleCallButton(mBtnCancel, R.drawable.ic_conf_end_call);
        } else {
            CircleButtonStyles.styleCallVoiceButton(mBtnCancel, R.drawable.ic_conf_end_call);
        }
        CircleButtonStyles.styleCallAnswer(mBtnRedial, R.drawable.ic_call_invite);
    }

    @Override
    public void requestCallPhone(String redialPhone) {
        // Goes through the CALL_PHONE permission check and ends in dialPhone.
        CallPhonePermission.requestCallPhone(this, redialPhone);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets CallPhonePermission run its parked dial; it ignores request codes other
        // than its own.
        CallPhonePermission.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void dismiss() {
        finishActivity();
    }

    @OnClick(R.id.iv_call_phone)
    public void onCallPhoneBtnClick() {
        presenter.callPhone();
    }

    @OnClick(R.id.btn_cancel)
    public void onCancelBtnClick() {
        presenter.closeView();
    }

    @OnClick(R.id.btn_redial)
    public void onRedialBtnClick() {
        // The label last set by a show/set method is the fragment's only record of which layout is
        // showing, so it decides the action. The text is compared with the localized strings:
        // Message goes to openMessage, Share to shareInvite, and anything else (Redial or Call
        // back) to endCall.
        String text = mTvRedial.getText().toString();
        if (TextUtils.equals(text, getString(R.string.Message))) {
            presenter.openMessage();
        } else if (TextUtils.equals(text, getString(R.string.Share))) {
            presenter.shareInvite();
        } else {
            presenter.endCall();
        }
    }

    @Override
    public void onInsetsChanged(int bottom, int side) {
        updatePadding(bottom, side);
    }

    private void updatePadding(int bottom, int side) {
        // Does nothing unless isPortraitOrTablet holds, leaving any earlier padding in place.
        // Example: a tablet in landscape with bottom 48 gets padding 0 when side is 0, and bottom
        // padding 48 when side is 1; in portrait the bottom inset is always used.
        if (isPortraitOrTablet()) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT
                    || (UiUtils.isTablet(requireContext()) && side == 1)) {
                mRootView.setPadding(0, 0, 0, bottom);
            } else {
                mRootView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Package-private so CallPhonePermission can call it once CALL_PHONE is held, either at once
     * or from the grant callback; the number then goes to presenter.forwardToSelf.
     */
    void dialPhone(String redialPhone) {
        presenter.forwardToSelf(redialPhone);
    }
}
