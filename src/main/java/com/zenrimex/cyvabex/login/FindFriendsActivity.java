/*
 * Asks for contacts access, syncs the contacts, then sends the user to either
 * AddYourFriendsActivity or FindFriendsInviteActivity. The find button and the permission results
 * go through FindFriendsPermission. onContactsAllowed, onContactsDenied and
 * onContactsNeverAskAgain are package-private entry points for the permission outcome. Allowing
 * access starts a sync behind a progress dialog, and a ContactSyncedEvent from EventBus marks the
 * sync done. proceedAfterContactSync picks the next screen from realm contacts once both flags are
 * set; skipping or denying goes straight to the invite screen.
 */
package com.zenrimex.cyvabex.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.contact.ContactManager;
import com.zenrimex.cyvabex.contact.ContactRecord;
import com.zenrimex.cyvabex.contact.ContactSyncObserver;
import com.zenrimex.cyvabex.contact.ContactSyncedEvent;
import com.zenrimex.cyvabex.contact.PhoneNumbers;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import io.realm.RealmResults;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindFriendsActivity extends BaseActivity {


    @BindView(R.id.btn_find_friends) TextView mBtnFindFriends;
    @BindView(R.id.tv_skip) TextView mTvSkip;

    /**
     * The one dialog shown during sync. It is null when none is showing, and hideProgress restores
     * that state.
     */
    private ProgressDialog progressDialog;
    /**
     * Both flags must be true before moving on, because sync completion and onContactsAllowed can arrive
     * in either order.
     */
    private boolean contactsSynced;
    private boolean contactsAllowed;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_find_friends;
    }

    @Override
    public String getLogTag() {
        return "FindFriendsActivity";
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
        EventTracker.trackEventPairs(this, "findFriendsCreate");
        // Registering here and unregistering in onDestroy means onContactSyncDone receives events
        // only between these two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FindFriendsPermission.onRequestResult(this, requestCode, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactSyncDone(ContactSyncedEvent ev) {
        // Recorded even before access is allowed, so a later onContactsAllowed proceeds without starting a
        // second sync.
        contactsSynced = true;
        if (contactsAllowed) {
            proceedAfterContactSync();
        }
    }

    @OnClick(R.id.tv_skip) void onSkip() {
        openInviteScreen();
    }

    @OnClick(R.id.btn_find_friends) void onFindFriends() {
        EventTracker.trackEventPairs(this, "findFriendsFind");
        FindFriendsPermission.request(this);
    }

    /**
     * If a sync has already finished, it proceeds at once instead of syncing again. Otherwise it
     * shows progress and starts a sync, and the completion event finishes the step.
     */
    void onContactsAllowed() {
        EventTracker.trackEventPairs(this, "findFriendsContactsAllow");
        ContactSyncObserver.getInstance().registerObserver(this);
        contactsAllowed = true;
        if (!contactsSynced) {
            showProgress();
            ContactManager.startSync(this);
        } else {
            proceedAfterContactSync();
        }
    }

    void onContactsDenied() {
        EventTracker.trackEventPairs(this, "findFriendsContactsDeny");
        openInviteScreen();
    }

    /**
     * Only shows the rationale; the user stays on this screen.
     */
    void onContactsNeverAskAgain() {
        Permissions.showContactsRationale(this);
    }

    private void proceedAfterContactSync() {
        // Returns early until both access and sync are in place, so whichever of onContactsAllowed
        // and onContactSyncDone happens last does the move.
        if (!contactsAllowed || !contactsSynced) {
            return;
        }
        hideProgress();
        RealmResults<ContactRecord> contacts = realm.where(ContactRecord.class).findAll();
        boolean hasStarredContact = false;
        // The RealmResults are copied into an ArrayList because sortAndCountContacts sorts in
        // place. With no contacts, hasStarredContact stays false and the invite screen opens.
        if (contacts.size() > 0) {
            List<ContactRecord> list = com.google.common.collect.Lists.newArrayList();
            list.addAll(contacts);
            hasStarredContact = sortAndCountContacts(list) > 0;
        }
        if (hasStarredContact) {
            openAddFriends();
        } else {
            openInviteScreen();
        }
    }

    /**
     * Returns how many contacts PhoneNumbers.countLeadingStarred finds at the head of the sorted
     * list. A positive count leads to AddYourFriendsActivity.
     */
    private int sortAndCountContacts(List<ContactRecord> list) {
        // Contacts with a usable id come first
        Collections.sort(list, (me, you) -> {
            boolean meB = me.isUsableId();
            boolean youB = you.isUsableId();
            if (meB == youB) {
                return 0;
            }
            // When only you has a usable id, me goes after it (1). Collections.sort is stable, so
            // each group keeps its original order: for example [a(no), b(yes), c(no)] becomes [b,
            // a, c].
            return youB ? 1: -1;
        });
        return PhoneNumbers.countLeadingStarred(list);
    }

    private void openInviteScreen() {
        Intent intent = new Intent(this, FindFriendsInviteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void openAddFriends() {
        Intent intent = new Intent(this, AddYourFriendsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void setupViews() {
        ViewTintUtils.applyBackground(mBtnFindFriends, ThemeDrawables.getThemeColor(this));
        ViewTintUtils.applyLegacyBackground(mTvSkip);
        // The skip link shows only when the profile has no phone number; INVISIBLE still keeps its
        // space in the layout.
        mTvSkip.setVisibility(TextUtils.isEmpty(ProfileManager.getInstance(this).getPhoneNumber()) ? View.VISIBLE : View.INVISIBLE);
    }

    private void showProgress() {
        // A dialog that is already showing is reused with its message reset, so repeated calls
        // don't stack dialogs while one is up.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(getString(R.string.Wait_for_a_moment_please));
        } else {
            // Opens an indeterminate dialog (last argument true) with no title.
            progressDialog = ProgressDialog.show(this,
                    null,
                    getString(R.string.Wait_for_a_moment_please),
                    true);
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
