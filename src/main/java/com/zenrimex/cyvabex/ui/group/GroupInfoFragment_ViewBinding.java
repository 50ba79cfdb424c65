/*
 * Connects GroupInfoFragment to its inflated layout through ButterKnife. The constructor looks up
 * each required view under the source root and stores it in the fragment's fields. It also
 * attaches debounced click listeners that forward taps to the fragment's handler methods, and
 * collects the four call and chat icons and the four action rows into two lists on the fragment.
 * unbind reverses all of this and may run only once per binding.
 */
package com.zenrimex.cyvabex.ui.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.AvatarView;

public class GroupInfoFragment_ViewBinding implements Unbinder {
    private GroupInfoFragment target;
    /**
     * Each of these holds a view that received a click listener, so unbind can remove it later.
     * tvSettings, tvAddMembers and the four icons have no single field on the fragment, so these
     * are their only references in this class.
     */
    private View tvMoreView;
    private View delConversationView;
    private View deleteMembersView;
    private View settingsView;
    private View addMembersView;
    private View videoCallView;
    private View voiceCallView;
    private View messageView;
    private View cameraView;

    /**
     * Every lookup uses a required-view helper, so a missing id or a view of the wrong class
     * throws at bind time rather than leaving a null field. The quoted description in the
     * exception names the field or method involved.
     */
    public GroupInfoFragment_ViewBinding(final GroupInfoFragment target, View source) {
        this.target = target;

        View view;
        target.avatarView = Utils.findRequiredViewAsType(source, com.cyvabex.R.id.avatarView, "field 'avatarView'", AvatarView.class);
        target.tvName = Utils.findRequiredViewAsType(source, com.cyvabex.R.id.tvName, "field 'tvName'", TextView.class);
        target.tvMemberCount = Utils.findRequiredViewAsType(source, com.cyvabex.R.id.tvMemberCount, "field 'tvMemberCount'", TextView.class);
        target.dividerMore = Utils.findRequiredView(source, com.cyvabex.R.id.divider_more, "field 'dividerMore'");
        // tv_more is both a field and a click target. It is fetched once as a plain View, cast for
        // the field, and that same instance keeps the listener.
        view = Utils.findRequiredView(source, com.cyvabex.R.id.tv_more, "field 'tvMore' and method 'showAllMembers'");
        target.tvMore = Utils.castView(view, com.cyvabex.R.id.tv_more, "field 'tvMore'", TextView.class);
        tvMoreView = view;
        // The debouncing listener ignores further taps until the main thread has handled the
        // current one, so a double tap does not run showAllMembers twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showAllMembers();
            }
        });
        target.recyclerViewMembers = Utils.findRequiredViewAsType(source, com.cyvabex.R.id.recyclerView_members, "field 'recyclerViewMembers'", RecyclerView.class);
        target.cardViewMembers = Utils.findRequiredViewAsType(source, com.cyvabex.R.id.cardViewMembers, "field 'cardViewMembers'", CardView.class);
        view = Utils.findRequiredView(source, com.cyvabex.R.id.tvDelConversation, "field 'tvDelConversation' and method 'popupDelConversationView'");
        target.tvDelConversation = Utils.castView(view, com.cyvabex.R.id.tvDelConversation, "field 'tvDelConversation'", TextView.class);
        delConversationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.popupDelConversationView();
            }
        });
        view = Utils.findRequiredView(source, com.cyvabex.R.id.tvDeleteMembers, "field 'tvDeleteMembers' and method 'deleteMembers'");
        target.tvDeleteMembers = Utils.castView(view, com.cyvabex.R.id.tvDeleteMembers, "field 'tvDeleteMembers'", TextView.class);
        deleteMembersView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.deleteMembers();
            }
        });
        // tvSettings is bound only for its click handler; the fragment reaches the view itself
        // through funcList below.
        view = Utils.findRequiredView(source, com.cyvabex.R.id.tvSettings, "method 'showGroupSettings'");
        settingsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showGroupSettings();
            }
        });
        view = Utils.findRequiredView(source, com.cyvabex.R.id.tvAddMembers, "method 'addMembers'");
        addMembersView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addMembers();
            }
        });
        // The four icons get click handlers here, and their views are looked up again below for
        // menuList.
        view = Utils.findRequiredView(source, com.cyvabex.R.id.ivVideoCall, "method 'startGroupVideoCall'");
        videoCallView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startGroupVideoCall();
            }
        });
        view = Utils.findRequiredView(source, com.cyvabex.R.id.ivVoiceCall, "method 'startGroupVoiceCall'");
        voiceCallView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startGroupVoiceCall();
            }
        });
        view = Utils.findRequiredView(source, com.cyvabex.R.id.ivMessage, "method 'startGroupChat'");
        messageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startGroupChat();
            }
        });
        view = Utils.findRequiredView(source, com.cyvabex.R.id.ivCamera, "method 'startCamera'");
        cameraView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startCamera();
            }
        });
        // menuList holds the video, voice, message and camera icons in that order, and funcList
        // holds the add-members, delete-members, delete-conversation and settings rows. Code that
        // indexes these lists depends on this order. The helper skips nulls, but the required
        // lookups throw before a null could appear, so each list holds four items.
        target.menuList = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, com.cyvabex.R.id.ivVideoCall, "field 'menuList'", ImageView.class), Utils.findRequiredViewAsType(source, com.cyvabex.R.id.ivVoiceCall, "field 'menuList'", ImageView.class), Utils.findRequiredViewAsType(source, com.cyvabex.R.id.ivMessage, "field 'menuList'", ImageView.class), Utils.findRequiredViewAsType(source, com.cyvabex.R.id.ivCamera, "field 'menuList'", ImageView.class));
        target.funcList = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, com.cyvabex.R.id.tvAddMembers, "field 'funcList'", TextView.class), Utils.findRequiredViewAsType(source, com.cyvabex.R.id.tvDeleteMembers, "field 'funcList'", TextView.class), Utils.findRequiredViewAsType(source, com.cyvabex.R.id.tvDelConversation, "field 'funcList'", TextView.class), Utils.findRequiredViewAsType(source, com.cyvabex.R.id.tvSettings, "field 'funcList'", TextView.class));
    }

    /**
     * Clearing target first makes a second call throw IllegalStateException. The fragment's fields
     * are then nulled so it keeps no views from a destroyed layout.
     */
    @Override
    public void unbind() {
        GroupInfoFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatarView = null;
        target.tvName = null;
        target.tvMemberCount = null;
        target.dividerMore = null;
        target.tvMore = null;
        target.recyclerViewMembers = null;
        target.cardViewMembers = null;
        target.tvDelConversation = null;
        target.tvDeleteMembers = null;
        target.menuList = null;
        target.funcList = null;

        // Listeners are removed before the view references are dropped, so the views stop holding
        // the anonymous listeners that capture the fragment.
        tvMoreView.setOnClickListener(null);
        tvMoreView = null;
        delConversationView.setOnClickListener(null);
        delConversationView = null;
        deleteMembersView.setOnClickListener(null);
        deleteMembersView = null;
        settingsView.setOnClickListener(null);
        settingsView = null;
        addMembersView.setOnClickListener(null);
        addMembersView = null;
        videoCallView.setOnClickListener(null);
        videoCallView = null;
        voiceCallView.setOnClickListener(null);
        voiceCallView = null;
        messageView.setOnClickListener(null);
        messageView = null;
        cameraView.setOnClickListener(null);
        cameraView = null;
    }
}
