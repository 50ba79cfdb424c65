/*
 * Previews a contact card. It shows the sender's avatar and name, shows their ID only when that
 * adds information, and adds a caption naming the recipient. Both people arrive as parcelables in
 * the arguments: they are read in onCreate, before any view exists, and used in onViewCreated once
 * the bound views are set. Send passes both people to MtcUserManager, sets RESULT_OK on the host
 * activity and finishes it. Cancel goes back without setting a result.
 */
package com.zenrimex.cyvabex;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.zenrimex.cyvabex.base.LazyLoadFragment;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

public class NameCardPreviewFragment extends LazyLoadFragment {
    @BindView(R.id.tv_send_card_to)
    TextView tvSendCardTo;
    @BindView(R.id.iv_photo)
    AvatarView avPhoto;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_cyvabex_id)
    TextView tvCyvaBexId;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_send)
    TextView tvSend;

    private Person fromPerson, toPerson;

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected boolean needsStatusBarPadding() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_name_card_preview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the arguments hold "from" and "to" people, because initViews reads both
        // without null checks.
        parseArguments(getArguments());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void parseArguments(Bundle arguments) {
        fromPerson = arguments.getParcelable("from");
        toPerson = arguments.getParcelable("to");
    }

    private void initViews() {
        ViewTintUtils.applyDefaultBackground(tvSend);
        avPhoto.setAvatar(fromPerson.getUid(), fromPerson.getAvatarSmall(), fromPerson.getAvatarLarge(), fromPerson.getDisplayName());
        tvName.setText(fromPerson.getDisplayName());
        tvSendCardTo.setText(getString(R.string.Send_contact_card_to_format, toPerson.getDisplayName()));
        tvCancel.setOnClickListener(this::onCancelClick);

        // The ID starts empty. It is filled only when the sender has a URI whose type from
        // UserIdUtils is 1 or 3, and then it takes the user ID part of that URI.
        String cyvabexId = "";
        if (!TextUtils.isEmpty(fromPerson.getUri())) {
            int idType = UserIdUtils.getIdType(fromPerson.getUri());
            if (idType == 1 || idType == 3) {
                cyvabexId = UserIdUtils.getUserId(fromPerson.getUri());
            }
        }
        // The ID row is hidden when no ID was found or when it equals the display name shown above
        // it, so the same text does not appear twice.
        if (TextUtils.isEmpty(cyvabexId) || TextUtils.equals(cyvabexId, fromPerson.getDisplayName())) {
            tvCyvaBexId.setVisibility(View.GONE);
        } else {
            tvCyvaBexId.setText(cyvabexId);
        }
        tvSend.setOnClickListener(this::onSendClick);
    }

    private void onCancelClick(View view) {
        // Going back sets no result here, so the caller receives the activity's default result of
        // RESULT_CANCELED.
        requireActivity().onBackPressed();
    }

    private void onSendClick(View view) {
        sendNameCard();
    }

    private void sendNameCard() {
        MtcUserManager.sendNameCard(fromPerson, toPerson);
        // The result is set before finishing so the caller's onActivityResult sees RESULT_OK.
        requireActivity().setResult(Activity.RESULT_OK);
        finishActivity();
    }

    public static NameCardPreviewFragment newInstance(Bundle args) {
        NameCardPreviewFragment fragment = new NameCardPreviewFragment();
        // Copies the bundle so that later changes to the caller's extras do not reach this
        // fragment's arguments.
        fragment.setArguments(new Bundle(args));
        return fragment;
    }
}
