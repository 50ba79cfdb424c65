/*
 * Shows a full-height bottom sheet with the details of one conference: the host name, the
 * formatted conference number, and the password and subject rows, each row hidden when its value
 * is empty. initViews sets the title and tints the share and close icons, and loadConfInfo then
 * fills the fields from the inherited confInfo. A click on the share icon builds an invite from
 * the conference number and opens a share sheet. The close icon and the dismiss layout both close
 * the dialog. newInstance puts the ConfInfo into the arguments and shows the dialog through
 * DialogFragmentShower.
 */
package com.zenrimex.cyvabex.conf.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.call.dialog.factory.DialogFragmentShower;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.text.PhoneNumberFormatter;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.cyvabex.R;

public class ConfInfoDialogFragment extends BaseConfBottomSheetFragment {

    @BindView(R.id.tv_title)
    TextView mTitle;

    @BindView(R.id.iv_top_right)
    ImageView mTopMenu;

    @BindView(R.id.iv_close)
    ImageView mClose;

    @BindView(R.id.tv_subject)
    TextView mSubject;

    @BindView(R.id.tv_host_name)
    TextView mHostName;

    @BindView(R.id.tv_pin)
    TextView mPin;

    @BindView(R.id.tv_pwd)
    TextView mPwd;

    @BindView(R.id.ll_pwd)
    LinearLayout mLlPwd;

    @BindView(R.id.ll_subject)
    LinearLayout mLlSubject;

    @BindView(R.id.view_dialog_root_view)
    ViewGroup mRootView;


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_conf_manager_bottom_dialog;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTopMenu.setImageResource(R.drawable.ic_conf_share);
        mTitle.setText(R.string.Meeting_Info);
        // Both icons get the same color resource, so the share and close buttons match.
        ViewTintUtils.tintImage(mTopMenu, ContextCompat.getColor(requireContext(), R.color.participants_close_color));
        ViewTintUtils.tintImage(mClose, ContextCompat.getColor(requireContext(), R.color.participants_close_color));
    }

    @Override
    protected void loadConfInfo() {
        super.loadConfInfo();
        mHostName.setText(getHostName());
        // A null or empty extra hides the whole password row, so no blank value is shown.
        if (TextUtils.isEmpty(confInfo.getExtra())) {
            mLlPwd.setVisibility(View.GONE);
        } else {
            mLlPwd.setVisibility(View.VISIBLE);
            mPwd.setText(confInfo.getExtra());
        }

        mPin.setText(PhoneNumberFormatter.formatPhoneNumber(confInfo.getConfNumber()));

        if (TextUtils.isEmpty(confInfo.getName())) {
            mLlSubject.setVisibility(View.GONE);
        } else {
            mLlSubject.setVisibility(View.VISIBLE);
            mSubject.setText(confInfo.getName());
        }

        // The share icon is shown only when getUid() is null or empty, and it is hidden in every
        // other case.
        mTopMenu.setVisibility(TextUtils.isEmpty(confInfo.getUid()) ? View.VISIBLE : View.GONE);

    }


    @OnClick({R.id.iv_top_right, R.id.iv_close, R.id.layout_dismiss})



    void onViewClicked(View view) {

        final int i = view.getId();
        if (i == R.id.iv_top_right) {
            final String title = getString(R.string.discover_conf_invite);
            // The summary text gets the formatted number, while the invite URL below is built from
            // the raw conference number.
            final String content = getString(R.string.discover_conf_invite_summary, PhoneNumberFormatter.formatPhoneNumber(confInfo.getConfNumber()));
            final String subject = getString(R.string.discover_conf_invite_title);
            final String url = getString(R.string.discover_conf_invite_url, confInfo.getConfNumber());
            // The share parameters get flag 5 and the tag "confInvite", and the sender avatar is
            // set to be shown.
            int flag = 5;
            ShareMessage message = new ShareMessage.Builder(subject, content, url).build();
            ShareParams params =
                    new ShareParams.Builder(flag, "confInvite", message).setAvatarShown(true).build();
            ShareDialog.showShareSheet(requireActivity(), title, params);
        } else if (i == R.id.layout_dismiss) {
            dismissDialog();
        } else if (i == R.id.iv_close) {
            dismissDialog();
        }
    }

    /**
     * Returns the display name of the first participant whose isChairman() is true. When no
     * participant matches, which includes an empty list, it falls back to the conference's own
     * getChairmanName().
     */
    private String getHostName() {
        for (ConfParticipant participant : confInfo.getParticipants()) {
            if (participant.isChairman()) {
                return participant.getDisplayName();
            }
        }
        return confInfo.getChairmanName();
    }

    /**
     * Despite its name, this method both creates and shows the dialog. The ConfInfo is stored
     * under the "conf_info" key, and the method returns whatever DialogFragmentShower.showDialog
     * returns.
     */
    public static ConfInfoDialogFragment newInstance(FragmentActivity activity, ConfInfo confInfo) {
        Bundle args = new Bundle();
        args.putParcelable("conf_info", confInfo);
        return DialogFragmentShower.showDialog(activity, ConfInfoDialogFragment.class, activity.getSupportFragmentManager(), args);
    }

    @Override
    protected boolean isFullHeight() {
        return true;
    }
}
