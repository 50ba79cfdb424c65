/*
 * Connects InfoFragment to its layout by assigning each view field from an id in source and wiring
 * each clickable view to its handler through a debouncing listener. Several ids serve twice:
 * tvPhone, tvShare, tvDelConversation and tvSettings are click targets and also members of the
 * funcItems list, and the four call and chat icons are click targets and also members of menuList.
 * unbind reverses this once: it nulls every target field, removes every listener and drops each
 * kept view, and it throws if called again.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;
import com.cyvabex.R;

public class InfoFragment_ViewBinding implements Unbinder {
    private InfoFragment target;

    /**
     * One field per view that received a click listener, kept only so unbind can remove that
     * listener.
     */
    private View viewIvPhoto;
    private View viewTvPhone;
    private View viewLbAddFriend;
    private View viewTvShare;
    private View viewTvDelConversation;
    private View viewTvSettings;
    private View viewIvVoiceCall;
    private View viewIvVideoCall;
    private View viewIvMessage;
    private View viewIvCamera;

    public InfoFragment_ViewBinding(final InfoFragment target, View source) {
        this.target = target;

        View view;
        target.dialogRootView = Utils.findRequiredViewAsType(source, R.id.view_dialog_root_view, "field 'dialogRootView'", ViewGroup.class);
        // One lookup serves both the ivPhoto field and its click listener; the description string
        // names both for the error raised when the id is missing.
        view = Utils.findRequiredView(source, R.id.iv_photo, "field 'ivPhoto' and method 'onAvatarClicked'");
        // castView fails if the view under iv_photo is not an AvatarView.
        target.ivPhoto = Utils.castView(view, R.id.iv_photo, "field 'ivPhoto'", AvatarView.class);
        viewIvPhoto = view;
        // DebouncingOnClickListener ignores a click that arrives in quick succession after
        // another, so a double tap does not open the avatar twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAvatarClicked();
            }
        });
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        // The field tvCyvaBexId is bound to the tv_phone_number view.
        target.tvCyvaBexId = Utils.findRequiredViewAsType(source, R.id.tv_phone_number, "field 'tvCyvaBexId'", TextView.class);
        target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tv_nick_name, "field 'tvNickName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tvPhone, "field 'tvPhone' and method 'showPhoneDetails'");
        target.tvPhone = Utils.castView(view, R.id.tvPhone, "field 'tvPhone'", TextView.class);
        viewTvPhone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showPhoneDetails();
            }
        });
        target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", CheckedTextView.class);
        // The add-friend button is a LoadingButton, and its handler receives the clicked view.
        view = Utils.findRequiredView(source, R.id.lb_add_friend, "field 'lbAddFriend' and method 'addFriendClicked'");
        target.lbAddFriend = Utils.castView(view, R.id.lb_add_friend, "field 'lbAddFriend'", LoadingButton.class);
        viewLbAddFriend = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addFriendClicked(v);
            }
        });
        // Both cards are bound as fields only and get no listener.
        target.cardViewFunction = Utils.findRequiredViewAsType(source, R.id.cardView_function, "field 'cardViewFunction'", CardView.class);
        target.cardViewMenu = Utils.findRequiredViewAsType(source, R.id.cardViewMenu, "field 'cardViewMenu'", CardView.class);
        // tvShare, tvDelConversation and tvSettings have no view field of their own here; they are
        // reachable only through funcItems and their listeners.
        view = Utils.findRequiredView(source, R.id.tvShare, "method 'shareNameCard'");
        viewTvShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.shareNameCard();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvDelConversation, "method 'popupDelConversationView'");
        viewTvDelConversation = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.popupDelConversationView();
            }
        });
        // The settings item calls onFuncItemClicked, which takes no view argument.
        view = Utils.findRequiredView(source, R.id.tvSettings, "method 'onFuncItemClicked'");
        viewTvSettings = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFuncItemClicked();
            }
        });
        // The voice call, video call, message and camera handlers each receive the clicked view.
        view = Utils.findRequiredView(source, R.id.ivVoiceCall, "method 'startVoiceCall'");
        viewIvVoiceCall = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startVoiceCall(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivVideoCall, "method 'startVideoCall'");
        viewIvVideoCall = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startVideoCall(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivMessage, "method 'startChat'");
        viewIvMessage = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startChat(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivCamera, "method 'startCamera'");
        viewIvCamera = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startCamera(v);
            }
        });
        // The four function items are looked up again by id and collected in the order phone,
        // share, delete conversation, settings; every lookup is required, so the filtered list
        // holds all four.
        target.funcItems = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.tvPhone, "field 'funcItems'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tvShare, "field 'funcItems'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tvDelConversation, "field 'funcItems'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tvSettings, "field 'funcItems'", TextView.class));
        // The menu list order is video call, voice call, message, camera, which differs from the
        // order their listeners were wired above, so code that indexes menuList must follow this
        // order.
        target.menuList = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.ivVideoCall, "field 'menuList'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.ivVoiceCall, "field 'menuList'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.ivMessage, "field 'menuList'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.ivCamera, "field 'menuList'", ImageView.class));
    }

    @Override
    public void unbind() {
        InfoFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so a second call reaches the check above and throws.
        this.target = null;

        target.dialogRootView = null;
        target.ivPhoto = null;
        target.tvName = null;
        target.tvCyvaBexId = null;
        target.tvNickName = null;
        target.tvPhone = null;
        target.tvState = null;
        target.lbAddFriend = null;
        target.cardViewFunction = null;
        target.cardViewMenu = null;
        target.funcItems = null;
        target.menuList = null;

        // Removing each listener breaks the link from the view back to the fragment before the
        // stored view references are dropped.
        viewIvPhoto.setOnClickListener(null);
        viewIvPhoto = null;
        viewTvPhone.setOnClickListener(null);
        viewTvPhone = null;
        viewLbAddFriend.setOnClickListener(null);
        viewLbAddFriend = null;
        viewTvShare.setOnClickListener(null);
        viewTvShare = null;
        viewTvDelConversation.setOnClickListener(null);
        viewTvDelConversation = null;
        viewTvSettings.setOnClickListener(null);
        viewTvSettings = null;
        viewIvVoiceCall.setOnClickListener(null);
        viewIvVoiceCall = null;
        viewIvVideoCall.setOnClickListener(null);
        viewIvVideoCall = null;
        viewIvMessage.setOnClickListener(null);
        viewIvMessage = null;
        viewIvCamera.setOnClickListener(null);
        viewIvCamera = null;
    }
}
