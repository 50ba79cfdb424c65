/*
 * Shows one person's profile card (name, alias, avatar, phone, ID and online state) along with the
 * actions around it: add, accept, invite, call, chat, camera, share, block, remove and report.
 * loadPerson reads the Person from the arguments and looks up a local friend row. It then
 * subscribes Realm listeners to the friend row and, inside a group, the member row. Every change
 * funnels into refreshViews and updateStatus, which recompute each field and write to a view only
 * when the cached value differs. A server sync 300 ms later either queries the user or resolves a
 * uid for a phone-only person and rewrites local records. Confirmations and pickers run in other
 * activities, and onActivityResult dispatches their request codes back to the matching handler.
 */
package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.avatar.AvatarPreviewActivity;
import com.zenrimex.cyvabex.base.BaseWebViewActivity;
import com.zenrimex.cyvabex.base.LazyLoadFragment;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.ServerBuddyInviteInfo;
import com.zenrimex.cyvabex.calllog.CallConversation;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.CallLogUtils;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.chooseuser.ChooseUserActivity;
import com.zenrimex.cyvabex.contact.ContactRecord;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.contact2.UidLookup;
import com.zenrimex.cyvabex.db.FriendEntry;
import com.zenrimex.cyvabex.db.FriendEntryHelper;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.holder.FriendRelationChangedEvent;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.notification.NotificationDispatcher;
import com.zenrimex.cyvabex.passcode.PasscodeManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.RealmTask;
import com.zenrimex.cyvabex.realm.SuggestedContactStorage;
import com.zenrimex.cyvabex.realm.TaskRunner;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.settings.AdvancedSettingsActivity;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.ui.camera.CameraActivity;
import com.zenrimex.cyvabex.ui.out.OutCountryManager;
import com.zenrimex.cyvabex.ui.tab.message.MessageFragment;
import com.zenrimex.cyvabex.ui.web.BridgeWebViewActivity;
import com.zenrimex.cyvabex.utils.AvatarWaveAnimator;
import com.zenrimex.cyvabex.utils.ClipboardUtils;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.PersonShortcutHelper;
import com.zenrimex.cyvabex.utils.SocialLauncher;
import com.zenrimex.cyvabex.utils.StringUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.CenteredImageSpan;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonController;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonManager;
import com.cyvabex.R;
import com.cyvabex.ui.CallLauncher;
import com.cyvabex.ui.ThemeDrawables;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.realm.RealmResults;
import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.OrderedRealmCollection;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoFragment extends LazyLoadFragment implements ShareDialog.ShareClickListener, OrderedRealmCollectionChangeListener {

    @BindView(R.id.cardViewMenu) CardView cardViewMenu;
    @BindView(R.id.cardView_function) CardView cardViewFunction;
    /**
     * The four rows of the function card. updateFunctionItems decides each row's visibility and
     * hides the whole card when none of them is visible.
     */
    @BindViews({R.id.tvPhone, R.id.tvShare, R.id.tvDelConversation, R.id.tvSettings}) List<TextView> funcItems;
    @BindView(R.id.view_dialog_root_view) ViewGroup dialogRootView;
    @BindView(R.id.iv_photo) AvatarView ivPhoto;
    @BindView(R.id.tv_name) TextView tvName;
    @BindView(R.id.tv_nick_name) TextView tvNickName;
    @BindView(R.id.tvPhone) TextView tvPhone;
    @BindView(R.id.tv_phone_number) TextView tvCyvaBexId;
    @BindView(R.id.tv_state) CheckedTextView tvState;
    @BindView(R.id.lb_add_friend) LoadingButton lbAddFriend;
    /**
     * Action icons inside cardViewMenu. tintMenuIcons recolours them once with the theme colour,
     * and updateMenu shows or hides their card as a unit.
     */
    @BindViews({R.id.ivVideoCall, R.id.ivVoiceCall, R.id.ivMessage, R.id.ivCamera}) List<ImageView> menuList;

    /**
     * Person taken from the arguments. saveFriendLocally replaces its uid after a phone-to-uid
     * lookup, so later calls read the new uid.
     */
    private Person person;
    /**
     * Result of copy() on the local friend row, or null when none was found. isFriend and
     * isBlocked read it, and through them most visibility rules do too.
     */
    private ServerFriend friend;
    /**
     * Non-empty only when opened from a group. It enables the member-row subscription and switches
     * the alias label to the group format.
     */
    private String groupId;
    private boolean isNewFriendInvite;
    /**
     * phoneNumber, cyvabexId, displayName and nickName hold what the views last showed. Each
     * update method compares against them and skips the view write when nothing changed.
     */
    private String phoneNumber;
    private String cyvabexId;
    private String displayName;
    private String nickName;

    /**
     * These five values were last pushed into ivPhoto. A difference in any of them makes
     * updatePhoto rebuild the avatar.
     */
    private String photoUrl;
    private String largePhotoUrl;
    private long photoVersion;
    private long thumbVersion;
    private long largeThumbVersion;
    /**
     * The queries are kept so resetState can detach their listeners before a new person is loaded.
     */
    private RealmResults<ServerFriend> friendResults;
    private RealmResults<ServerMember> groupMemberResults;
    /**
     * Passed to EventTracker when a chat is started from here.
     */
    private String scenarioType;
    private ViewGroup inviteInfoContainer;
    private RecyclerView inviteDescriptionList;
    private TextView tvInviteFrom;
    /**
     * JSON of the last invite call log that parsed. It feeds the "from" label and is sent to the
     * server when the invite is accepted.
     */
    private String inviteInfoJson;
    /**
     * One line per invite call log. The adapter receives this same list, so notifyDataSetChanged
     * picks up new contents without a new adapter.
     */
    private List<String> inviteMessages;
    /**
     * Name of the screen that opened this fragment. It selects the tracking prefix, the
     * delete-conversation target and several visibility rules.
     */
    private String parentViewName;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_info;
    }

    /**
     * Icons are tinted before data loads, and loadPerson already needs the bound views. The
     * loading button is bound last, after its first state is set.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tintMenuIcons();
        updateFromArguments(getArguments());
        ProgressButtonManager.bind(this, lbAddFriend);
    }

    /**
     * resetState runs before super so listeners and the pending refresh are removed while ivPhoto
     * is still bound.
     */
    @Override
    public void onDestroyView() {
        resetState();
        super.onDestroyView();
    }

    public static InfoFragment newInstance(Bundle args) {
        InfoFragment fragment = new InfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only "person" is required. groupId, the invite flag, the scenario and the parent name are
     * optional and take defaults in loadPerson.
     */
    public static Bundle createArguments(Person person) {
        Bundle b = new Bundle();
        b.putParcelable("person", person);
        return b;
    }

    /**
     * Lets a host reuse this fragment for another person. It does nothing while the fragment is
     * not attached, and otherwise clears the old subscriptions before loading.
     */
    public void updateFromArguments(Bundle args) {
        if (!isAdded()) return;
        resetState();
        loadPerson(args);
    }

    /**
     * Returns true when nothing is loaded yet and false when the arguments lack a person.
     * Otherwise it compares uids, so the same uid with a new display name counts as unchanged.
     */
    public boolean isPersonChanged(Bundle args) {
        if (person == null) return true;
        Person personArg = args.getParcelable("person");
        if (personArg == null) return false;
        return !TextUtils.equals(person.getUid(), personArg.getUid());
    }

    /**
     * Only the friend, scenario and parent are cleared. The cached display values stay, so the
     * next refresh still compares against what the views currently show.
     */
    private void resetState() {
        unsubscribeFriend();
        unsubscribeGroupMember();
        ivPhoto.removeCallbacks(refreshRunnable);
        friend = null;
        scenarioType = null;
        parentViewName = null;
    }

    /**
     * The order matters. The friend is resolved and the member query built before refreshViews
     * reads them. Invite messages load before the invite view is drawn. The friend listener is
     * attached after the first render.
     */
    private void loadPerson(Bundle args) {
        // Both values default to "" rather than null, and the parent-name comparisons below rely
        // only on equals.
        scenarioType = args.getString("add_friend_scenario_type", "");
        parentViewName = args.getString("extra_parent_view_name", "");
        //noinspection ConstantConditions
        person = args.getParcelable("person");
        // The flag passed last here is true, unlike the lookup in saveFriendLocally, which passes
        // false first. The fragment keeps f.copy() rather than the result itself.
        ServerFriend f = BuddyRelationSync.findFriend(realm, person.getUid(), person.getUri(), false, person.getDisplayName(), person.getAvatarSmall(), person.getAvatarLarge(), person.getPhone(), person.getCyvaBexId(), true);
        friend = f != null ? f.copy() : null;
        groupId = args.getString("groupId");
        isNewFriendInvite = args.getBoolean("isNewFriendInvite", false);
        // Invite mode marks the person's conversation as read. It also loads the invite call logs
        // so the invite card has lines to show.
        if (isNewFriendInvite) {
            ConversationManager.markUserAsRead(person.getUid(), person.getUri());
            loadInviteMessages();
        }
        // The avatar's shared-element transition name comes from the person's note.
        ViewCompat.setTransitionName(ivPhoto, person.getNote());
        subscribeGroupMember();
        refreshViews();
        updateStatus();
        subscribeFriend();
        // The delayed sync is keyed to refreshRunnable, so resetState can cancel it when the
        // fragment switches to another person first.
        ivPhoto.postDelayed(refreshRunnable, 300L);
    }

    private void subscribeFriend() {
        // Matches every friend row with this uid. The fragment itself is the listener, which is
        // why unsubscribeFriend can remove it by reference.
        friendResults = realm.where(ServerFriend.class).equalTo("uid", person.getUid()).findAll();
        friendResults.addChangeListener(this);
    }

    private void subscribeGroupMember() {
        if (!TextUtils.isEmpty(groupId)) {
            // The member row id is joined from the group id and the user id. Without a group there
            // is no query, and updateNickName sees a null result set.
            groupMemberResults = realm.where(ServerMember.class).equalTo("id", ServerMember.joinId(groupId, person.getUid())).findAll();
            groupMemberResults.addChangeListener((results, changeSet) -> {
                onGroupMemberChanged(results, changeSet);
            });
        }
    }

    private void onGroupMemberChanged(RealmResults<ServerMember> results, OrderedCollectionChangeSet changeSet) {
        updateNickName();
    }

    private void unsubscribeFriend() {
        if (friendResults != null) {
            friendResults.removeChangeListener(this);
        }
    }

    private void unsubscribeGroupMember() {
        if (groupMemberResults != null) {
            // removeAllChangeListeners is used because the lambda listener is not kept anywhere to
            // remove individually.
            groupMemberResults.removeAllChangeListeners();
        }
    }

    /**
     * The listener interface is raw, so the element is cast back to friend results here.
     */
    @Override
    public void onChange(@NonNull Object element, @Nullable OrderedCollectionChangeSet changeSet) {
        //noinspection unchecked
        onFriendChanged((RealmResults<ServerFriend>) element, changeSet);
    }

    /**
     * Returns when changeSet is null. Otherwise it takes the first row, or null when the set is
     * empty. If the row vanished, the cached friend is kept but set to relation type 15, then the
     * whole card is recomputed.
     */
    public void onFriendChanged(RealmResults<ServerFriend> friends, OrderedCollectionChangeSet changeSet) {
        if (changeSet == null) {
            return;
        }
        ServerFriend f = ((OrderedRealmCollection<ServerFriend>) friends).first((ServerFriend) null);
        if (f != null) {
            friend = f.copy();
        } else if (friend != null) {
            friend.withRelationType(15);
        }
        refreshViews();
        updateStatus();
    }

    /**
     * Prefers the friend's non-empty name and falls back to the person's name. It returns whether
     * the name changed, and refreshViews passes that to updatePhoto because the avatar copy
     * carries the display name.
     */
    private boolean updateName() {
        String newDisplayName = person.getDisplayName();
        if (friend != null) {
            String name = friend.getDisplayName();
            if (!TextUtils.isEmpty(name)) {
                newDisplayName = name;
            }
        }
        boolean changed = false;
        if (!TextUtils.equals(displayName, newDisplayName)) {
            displayName = newDisplayName;
            changed = true;
        }
        if (changed) {
            tvName.setText(displayName);
        }
        return changed;
    }

    /**
     * The group member name overrides the friend nickname. Outside a group, an alias equal to the
     * display name is dropped. Example: no group, nick "Bo" and display name "Bo" give alias null,
     * and the label is hidden.
     */
    private void updateNickName() {
        String alias = null;
        if (friend != null && !TextUtils.isEmpty(friend.getNickName())) {
            alias = friend.getNickName();
        }
        // The member row is read from the live query each time, so a member change needs only this
        // method to re-run.
        ServerMember m = groupMemberResults != null ? ((OrderedRealmCollection<ServerMember>) groupMemberResults).first((ServerMember) null) : null;
        if (m != null) {
            alias = m.getMemberNameRaw();
        }
        if (TextUtils.isEmpty(groupId) && TextUtils.equals(alias, displayName)) {
            alias = null;
        }
        boolean changed = false;
        if (!TextUtils.equals(nickName, alias)) {
            nickName = alias;
            changed = true;
        }
        if (changed) {
            // In a group the alias label is shown with the group format whenever nickName changes.
            // Elsewhere it is shown only for registered users with a non-empty alias.
            if (!TextUtils.isEmpty(groupId)) {
                tvNickName.setText(getString(R.string.Group_alias_colon, nickName));
                tvNickName.setVisibility(View.VISIBLE);
            } else {
                if (isRegisteredUser() && !TextUtils.isEmpty(nickName)) {
                    tvNickName.setText(getString(R.string.Name_colon, nickName));
                    tvNickName.setVisibility(View.VISIBLE);
                } else {
                    tvNickName.setText("");
                    tvNickName.setVisibility(View.GONE);
                }
            }
        }
    }

    private void updatePhoto(boolean changed) {
        String newPhotoUrl = null;
        String newLargePhotoUrl = null;
        if (friend != null) {
            newPhotoUrl = friend.getThumbnailUrl();
            newLargePhotoUrl = friend.getAvatarUrl();
        }
        if (TextUtils.isEmpty(newPhotoUrl)) {
            newPhotoUrl = person.getAvatarSmall();
        }
        if (TextUtils.isEmpty(newLargePhotoUrl)) {
            newLargePhotoUrl = person.getAvatarLarge();
        }
        if (TextUtils.isEmpty(newPhotoUrl) && isSelf()) {
            String localPath = ProfileManager.getInstance().getThumbnailLocal();
            if (!TextUtils.isEmpty(localPath)) {
                File f = new File(localPath);
                // File.length returns 0 for a missing file as well as an empty one, so neither
                // case supplies a URI.
                if (f.length() > 0) {
                    newPhotoUrl = Uri.fromFile(f).toString();
                }
            }
        }
        if (TextUtils.isEmpty(newLargePhotoUrl) && isSelf()) {
            String localPath = ProfileManager.getInstance().getHdAvatarUrlLocal();
            if (!TextUtils.isEmpty(localPath)) {
                File f = new File(localPath);
                if (f.length() > 0) {
                    newLargePhotoUrl = Uri.fromFile(f).toString();
                }
            }
        }
        if (!TextUtils.equals(photoUrl, newPhotoUrl)) {
            photoUrl = newPhotoUrl;
            changed = true;
        }
        if (!TextUtils.equals(largePhotoUrl, newLargePhotoUrl)) {
            largePhotoUrl = newLargePhotoUrl;
            changed = true;
        }

        // All three values stay 0 when the person is neither self nor a known friend.
        long newVersion = 0;
        long newThumbVersion = 0;
        long newLargeThumbVersion = 0;
        if (isSelf()) {
            newVersion = ProfileManager.getInstance().getFamilyDue();
            newThumbVersion = ProfileManager.getInstance().getPremiumDue();
            newLargeThumbVersion = ProfileManager.getInstance().getPlusDue();
        } else if (friend != null) {
            newVersion = friend.getFamilyDate();
            newThumbVersion = friend.getPremiumDate();
            newLargeThumbVersion = friend.getPlusDate();
        }
        if (photoVersion != newVersion) {
            photoVersion = newVersion;
            changed = true;
        }
        if (thumbVersion != newThumbVersion) {
            thumbVersion = newThumbVersion;
            changed = true;
        }
        if (largeThumbVersion != newLargeThumbVersion) {
            largeThumbVersion = newLargeThumbVersion;
            changed = true;
        }
        if (changed) {
            // Changes go onto a copy so the person keeps its original avatar fields, and the
            // fallbacks above still work on the next refresh.
            Person copy = Person.copyOf(person).setAvatarSmall(photoUrl).setAvatarLarge(largePhotoUrl).setDisplayName(displayName).setFamilyDate(photoVersion).setPremiumDate(thumbVersion).setPlusDate(largeThumbVersion);
            ivPhoto.setFromPerson(copy);
        }
    }

    /**
     * The phone comes only from the friend row. A person without a friend record shows no phone
     * row, whatever the Person holds.
     */
    private void updatePhone() {
        String newPhoneNumber = null;
        if (friend != null && !TextUtils.isEmpty(friend.getPhone())) {
            newPhoneNumber = friend.getPhone();
        }
        boolean changed = false;
        if (!TextUtils.equals(phoneNumber, newPhoneNumber)) {
            phoneNumber = newPhoneNumber;
            changed = true;
        }
        if (changed) {
            if (!TextUtils.isEmpty(phoneNumber)) {
                tvPhone.setText(phoneNumber);
                tvPhone.setVisibility(View.VISIBLE);
            } else {
                tvPhone.setText("");
                tvPhone.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Like the phone, the ID row is shown only when the friend row carries a non-empty ID,
     * formatted with the ID label.
     */
    private void updateCyvaBexId() {
        String newCyvabexId = null;
        if (friend != null && !TextUtils.isEmpty(friend.getCyvabexId())) {
            newCyvabexId = friend.getCyvabexId();
        }
        boolean changed = false;
        if (!TextUtils.equals(cyvabexId, newCyvabexId)) {
            cyvabexId = newCyvabexId;
            changed = true;
        }
        if (changed) {
            if (!TextUtils.isEmpty(cyvabexId)) {
                tvCyvaBexId.setText(getString(R.string.CyvaBex_ID_colon, cyvabexId));
                tvCyvaBexId.setVisibility(View.VISIBLE);
            } else {
                tvCyvaBexId.setText("");
                tvCyvaBexId.setVisibility(View.GONE);
            }
        }
    }

    /**
     * updateName runs first because updateNickName compares the alias with displayName and
     * updatePhoto copies displayName into the avatar. The button, invite, menu and function
     * updates read the friend state the earlier steps left.
     */
    private void refreshViews() {
        boolean changed = updateName();
        updateNickName();
        updatePhoto(changed);
        updatePhone();
        updateCyvaBexId();
        updateAddFriendButton();
        updateInviteView();
        updateMenu();
        updateFunctionItems();
    }

    /**
     * Kept in a field so postDelayed and removeCallbacks refer to the same instance.
     */
    private final Runnable refreshRunnable = this::syncFromServer;

    /**
     * Chains the person fetch and then the status query. Any error ends the chain quietly as an
     * empty stream, and the subscription goes to addDisposable.
     */
    private void syncFromServer() {
        Boolean uidNotEmpty = isRegisteredUser();
        addDisposable(Observable.just(uidNotEmpty)
                .flatMap(this::fetchPerson)
                .flatMap(this::loadContactStatus)
                .onErrorResumeNext(Observable.empty())
                .subscribe());
    }

    /**
     * A registered uid is queried directly. Otherwise the uid is looked up by a phone-form URI
     * built from the current uid, stored through saveFriendLocally, and the result is moved
     * through the custom scheduler transformer. Both branches emit true.
     */
    private ObservableSource<Boolean> fetchPerson(Boolean canRequestWithUid) {
        if (canRequestWithUid) {
            return MtcUserManager.queryUserProp(person.getUid())
                    .map(bu -> true);
        } else {
            return UidLookup.findUid(UserIdUtils.formatUserUriX("phone", person.getUid()))
                    .doOnNext(uid -> saveFriendLocally(uid))
                    .compose(RxDisposables.customSchedulerToMain())
                    .map(uid -> true);
        }
    }

    /**
     * The emitted value is ignored. The chain needs only the online-status request for this uid to
     * run.
     */
    private ObservableSource loadContactStatus(Boolean f) {
        return MtcUserManager.queryOnlineStatus(new String[]{person.getUid()});
    }

    /**
     * Moves everything keyed by the old id onto newUid in one transaction: friend row, contact
     * record, call logs, conversations and friend entry. A failure cancels the transaction, but
     * the finally block still sets the person's new uid.
     */
    private void saveFriendLocally(String newUid) throws Exception {
        realm.beginTransaction();
        try {
            FriendEntry entry = FriendEntryHelper.findFriendEntry(realm, person.getUid());
            ServerFriend currentFriend = BuddyRelationSync.findFriend(realm, person.getUid(), person.getUri(), false, displayName, photoUrl, largePhotoUrl, phoneNumber, cyvabexId, false);
            ServerFriend f;
            // With no row under the old id, a row is looked up or built under newUid. Otherwise
            // the existing row is copied with the new uid and the old row is deleted before
            // saving.
            if (currentFriend == null) {
                f = BuddyRelationSync.findFriend(realm, newUid, person.getUri(), false, displayName, photoUrl, largePhotoUrl, phoneNumber, cyvabexId, true);
            } else {
                f = currentFriend.copy().withUid(newUid);
                currentFriend.deleteFromRealm();
            }
            ServerFriend serverFriend = ServerFriend.saveFriend(realm, f);
            // update contact record
            ContactRecord contact = (ContactRecord) realm.where(ContactRecord.class).isNotNull("value").isNotEmpty("value").equalTo("value", person.getUid()).notEqualTo("uid", newUid).findFirst();
            if (contact != null) {
                contact.setUid(newUid);
                contact.setServerFriend(serverFriend);
            }
            // update call log
            RealmResults<CallLog> calls = realm.where(CallLog.class).equalTo("uid", f.getPhone()).findAll();
            for (CallLog c : calls) {
                c.updateUid(f.getUid());
            }
            // update conversation
            RealmResults<Conversation> conversations = realm.where(Conversation.class).equalTo("uid", f.getPhone()).findAll();
            for (Conversation c : conversations) {
                c.setUidValue(f.getUid());
            }
            // For relation type 13, a joined notification is sent inside the same transaction.
            if (f.isRelationType13()) {
                MessageManager.sendJoinedNotification(getContext(), realm, f);
            }
            // update friend entry
            if (entry != null) {
                entry.withServerFriend(serverFriend);
            }
            realm.commitTransaction();
        } catch (Throwable th) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            person.setUid(newUid);
        }
    }

    /**
     * Reads type 25 call logs for this uid, oldest first, and turns each into one line. An empty
     * or unparsable message becomes the generic "wants to add you" text. Example: messages "hi",
     * "" and "yo" give ["hi", generic, "yo"]. inviteInfoJson ends as the last log that parsed.
     */
    private void loadInviteMessages() {
        RealmResults<CallLog> callLogs = realm.where(CallLog.class).equalTo("uid", person.getUid()).equalTo("type", Integer.valueOf(25)).sort("timestamp").findAll();
        if (callLogs != null && !callLogs.isEmpty()) {
            inviteMessages = com.google.common.collect.Lists.newArrayList();
            String wantsToAddYou = requireContext().getString(R.string.wants_to_add_you);
            for (int i = 0; i < callLogs.size(); i++) {
                CallLog cl = callLogs.get(i);
                String json = cl == null ? null : cl.getContent();
                ServerBuddyInviteInfo info = TextUtils.isEmpty(json) ? null : GsonUtils.fromJson(json, ServerBuddyInviteInfo.class);
                String message = null;
                if (info != null) {
                    message = info.getMessage();
                    inviteInfoJson = json;
                }
                inviteMessages.add(TextUtils.isEmpty(message) ? wantsToAddYou : message);
            }
            updateInviteView();
        }
    }

    /**
     * For a registered user the check mark is on only for server relation type 3. The text is
     * "online" for type 3, else the last online time when positive, else "offline" for type 1,
     * else empty. An unregistered friend shows "Waiting", and anyone else is hidden.
     */
    private void updateStatus() {
        if (isRegisteredUser()) {
            tvState.setChecked(friend != null && friend.getServerRelationType() == 3);
            String status = "";
            if (friend != null) {
                if (friend.getServerRelationType() == 3) {
                    status = getString(R.string.Account_status_online);
                } else if (friend.getLastOnlineTime() > 0) {
                    status = getString(R.string.Account_status_online_time, CallLogUtils.formatTimestamp(getActivity(), friend.getLastOnlineTime(), false));
                } else if (friend.getServerRelationType() == 1) {
                    status = getString(R.string.Account_status_offline);
                }
            }
            tvState.setText(status);
            tvState.setVisibility(View.VISIBLE);
            // The early return keeps the check state just set. The other branches fall through to
            // clear it.
            return;
        } else if (isFriend()) {
            tvState.setText(R.string.Waiting);
            tvState.setVisibility(View.VISIBLE);
        } else {
            tvState.setVisibility(View.GONE);
        }
        tvState.setChecked(false);
    }

    private void updateAddFriendButton() {
        // The right margin is reset to 12 dp on every call. The friend branch changes it to 0, and
        // setLayoutParams at the end applies whichever value was chosen.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lbAddFriend.getLayoutParams();
        params.rightMargin = DensityUtils.dpToPx(getContext(), 12.0f);
        // The states are checked in order: blocked shows a disabled label, unregistered shows
        // Invite or Remind, friend shows the say-hi icon, and anyone else shows Add or Accept.
        if (isBlocked()) {
            lbAddFriend.setText(R.string.blocked);
            lbAddFriend.setTextSize(14.0f);
            lbAddFriend.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color_secondary));
            lbAddFriend.setGravity(Gravity.CENTER);
            lbAddFriend.setEnabled(false);
            ViewCompat.setBackground(lbAddFriend, ThemeDrawables.createThemedRoundDrawable(getContext()));
        } else if (!isRegisteredUser()) {
            lbAddFriend.setText(isFriend() ? R.string.remind : R.string.Invite);
            lbAddFriend.setTextSize(14.0f);
            lbAddFriend.setTextColor(ThemeDrawables.getThemeColor(getContext()));
            lbAddFriend.setGravity(Gravity.CENTER);
            lbAddFriend.setEnabled(true);
            ViewCompat.setBackground(lbAddFriend, ThemeDrawables.createThemedRoundDrawable(getContext()));
        } else if (isFriend()) {
            // The early return skips setLayoutParams and the self check below, so the button stays
            // hidden.
            if ("AddYourFriendsActivity".equals(parentViewName)) {
                lbAddFriend.setVisibility(View.GONE);
                return;
            }
            // The pattern equals the whole text, so the loop finds one match and one image span
            // replaces both characters.
            String sayHi = "##";
            SpannableStringBuilder s = new SpannableStringBuilder(sayHi);
            Pattern pattern = Pattern.compile(sayHi);
            Matcher matcher = pattern.matcher(sayHi);
            while (matcher.find()) {
                Drawable d = AppCompatResources.getDrawable(lbAddFriend.getContext(), R.drawable.ic_say_hi);
                assert d != null;
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                CenteredImageSpan epanItem = new CenteredImageSpan(d);
                s.setSpan(epanItem, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            lbAddFriend.setText(s);
            lbAddFriend.setTextSize(24.0f);
            lbAddFriend.setGravity(Gravity.END);
            lbAddFriend.setEnabled(true);
            ViewUtils.setRippleBackground(lbAddFriend, true);
            params.rightMargin = DensityUtils.dpToPx(getContext(), 0.0f);
        } else {
            lbAddFriend.setText(isNewFriendInvite ? R.string.Accept : R.string.Add);
            lbAddFriend.setTextSize(14.0f);
            lbAddFriend.setTextColor(ThemeDrawables.getThemeColor(getContext()));
            lbAddFriend.setGravity(Gravity.CENTER);
            lbAddFriend.setEnabled(true);
            ViewCompat.setBackground(lbAddFriend, ThemeDrawables.createThemedRoundDrawable(getContext()));
        }
        lbAddFriend.setLayoutParams(params);
        // The button is hidden for the own profile, whichever state was drawn.
        lbAddFriend.setVisibility(person.isSelf() ? View.GONE : View.VISIBLE);
    }

    /**
     * Unregistered people get the invite sheet, friends get a wave animation, and pending invites
     * are accepted behind the passcode. Anyone else is added. Outside test mode, a display name
     * equal to the phone number first opens the naming screen, whose result (code 1) continues
     * with requestAddFriend.
     */
    @OnClick(R.id.lb_add_friend) void addFriendClicked(View v) {
        if (!isRegisteredUser()) {
            shareInvite();
        } else if (isFriend()) {
            EventTracker.trackEventPairs(getContext(), "clap", new String[]{"from", "personInfo"});
            AvatarWaveAnimator.startWave(v, person);
        } else if (isNewFriendInvite) {
            // Only a true passcode result continues. The button shows progress before the accept
            // chain and hides it when the chain ends either way.
            addDisposable(PasscodeManager.requirePasscode(this)
                    .filter(f -> f)
                    .doOnNext(f -> showLoading(v, f))
                    .flatMap(this::acceptFriendRequest)
                    .doOnTerminate(() -> hideLoading(v))
                    .subscribe());
        } else {
            if (AdvancedSettingsActivity.isTestModeEnabled(getContext())) {
                // Test mode skips naming and sends the request with empty strings for both pair
                // values.
                ServerFriend.resolveFriendAsync(friend, person.getUid(), person.getUri(), displayName, photoUrl, largePhotoUrl, phoneNumber, null)
                        .zipWith(Observable.just(new Pair<>("", "")), Pair::new)
                        .flatMap(p -> sendFriendRequest(p))
                        .subscribe();
            } else {
                if (TextUtils.equals(displayName, phoneNumber)) {
                    openNameEditor(false);
                } else {
                    requestAddFriend(false);
                }
            }
        }
    }

    private void showLoading(View v, Boolean f) throws Exception {
        ProgressButtonController.showProgress((LoadingButton) v, ThemeDrawables.getThemeColor(getContext()));
    }

    /**
     * Resolves the friend, pairs it with the invite JSON and accepts on the server. Only a true
     * result continues, which then deletes the suggestion and saves the new relation.
     */
    private ObservableSource acceptFriendRequest(Boolean f) {
        return ServerFriend.resolveFriendAsync(friend, person.getUid(), person.getUri(), displayName, photoUrl, largePhotoUrl, phoneNumber, null)
                .zipWith(Observable.just(inviteInfoJson), Pair::new)
                .flatMap(InfoFragment::acceptOnServer)
                .filter(Pair::getFirst)
                .doOnNext(p -> deleteSuggestion(p))
                .flatMap(p -> notifyFriendAccepted(p));
    }

    /**
     * Sends the invite JSON, the friend's name and the relation info built from it, and pairs the
     * server result with the friend for the next steps.
     */
    private static ObservableSource<Pair<Boolean, ServerFriend>> acceptOnServer(Pair<ServerFriend, String> p) {
        return MtcUserManager.acceptFriendRequest(p.getSecond(), p.getFirst().getDisplayName(), BuddyRelationSync.buildRelationInfo(p.getFirst()))
                .zipWith(Observable.just(p.getFirst()), Pair::new);
    }

    private static void deleteSuggestion(Pair<Boolean, ServerFriend> p) throws Exception {
        SuggestedContactStorage.deleteSuggestedContact(p.getSecond().getUid());
    }

    /**
     * Saves relation type 13, marks the suggestion read and sends welcome messages. Errors turn
     * into false. The toast is tied to subscription, so it appears before the save completes.
     */
    private ObservableSource notifyFriendAccepted(Pair<Boolean, ServerFriend> p) {
        return BuddyRelationSync.saveRelation(p.getSecond().withRelationType(13))
                .zipWith(Observable.just(p.getSecond()), (f, s) -> s)
                .doOnNext(s -> markSuggestionRead(s))
                .doOnNext(this::sendWelcomeMessages)
                .map(s -> true)
                .onErrorReturnItem(false)
                .doOnSubscribe(dis -> showAcceptedToast(dis));
    }

    private static void markSuggestionRead(ServerFriend s) throws Exception {
        SuggestedContactStorage.markNewAdReadSingle(s.getUid());
    }

    private void sendWelcomeMessages(ServerFriend s) throws Exception {
        MtcUserManager.sendWelcomeMessages(requireContext(), Person.fromIds(s.getUid(), s.getUid(), s.getDisplayName()));
    }

    private void showAcceptedToast(Disposable dis) throws Exception {
        ToastUtils.showToast(getContext(), R.string.Friend_request_accepted);
    }

    private static void hideLoading(View v) throws Exception {
        ProgressButtonController.hideProgress((LoadingButton) v);
    }

    /**
     * The two strings from the inner pair become the request's extra fields, and the last argument
     * is empty.
     */
    private static ObservableSource sendFriendRequest(Pair<ServerFriend, Pair<String, String>> p) {
        return MtcUserManager.sendFriendRequest(p.getFirst(), p.getSecond().getFirst(), p.getSecond().getSecond(), "");
    }

    /**
     * Hidden for the own profile. In invite mode it stays hidden until the friend reaches relation
     * type 13.
     */
    private void updateMenu() {
        cardViewMenu.setVisibility(!person.isSelf() && (!isNewFriendInvite || (friend != null && friend.isRelationType13())) ? View.VISIBLE : View.GONE);
    }

    /**
     * Each action first passes through handleCallButton, which may replace the action with a
     * confirmation screen. Only when it returns false is the permission request made.
     */
    @OnClick(R.id.ivVoiceCall) void startVoiceCall(View v) {
        if (handleCallButton(v.getId())) {
            return;
        }
        InfoFragmentPermissions.requestMicrophone(this);
    }

    @OnClick(R.id.ivVideoCall) void startVideoCall(View v) {
        if (handleCallButton(v.getId())) {
            return;
        }
        InfoFragmentPermissions.requestCallAndCamera(this);
    }

    @OnClick(R.id.ivMessage) void startChat(View v) {
        if (handleCallButton(v.getId())) {
            return;
        }
        startChatWithFriend();
    }

    @OnClick(R.id.ivCamera) void startCamera(View v) {
        if (handleCallButton(v.getId())) {
            return;
        }
        InfoFragmentPermissions.requestMedia(this);
    }

    /**
     * Returns true when a confirmation screen was opened instead of the action. Unregistered
     * people get an invite prompt (code 4, which leads to shareInvite). In kids mode, non-friends
     * get an OK-only prompt with code -1, which has no case in onActivityResult.
     */
    private boolean handleCallButton(int id) {
        if (!isRegisteredUser()) {
            int titleRes;
            if (id == R.id.ivVoiceCall) {
                titleRes = R.string.title_invite_friend_for_voice_call;
            } else if (id == R.id.ivVideoCall) {
                titleRes = R.string.title_invite_friend_for_video_call;
            } else if (id == R.id.ivMessage || id == R.id.ivCamera) {
                titleRes = R.string.title_invite_friend_for_message;
            } else {
                return false;
            }
            BasicConfirmActivity.startForResultFromFragment(this, getString(titleRes, displayName), getString(R.string.Invite), 4 /* REQ_CODE_INVITE */);
            return true;
        }
        if (App.isKidsMode() && !isFriend()) {
            int titleRes;
            if (id == R.id.ivVoiceCall) {
                titleRes = R.string.title_add_friend_for_voice_call;
            } else if (id == R.id.ivVideoCall) {
                titleRes = R.string.title_add_friend_for_video_call;
            } else if (id == R.id.ivMessage || id == R.id.ivCamera) {
                titleRes = R.string.title_add_friend_for_message;
            } else {
                return false;
            }
            BasicConfirmActivity.startForResultFromFragmentWithData(this, getString(titleRes, displayName), getString(R.string.OK), null, false, -1);
            return true;
        }
        return false;
    }

    /**
     * Opens the user picker with this person as a name card. When hosted in InfoActivity, that
     * activity closes afterwards.
     */
    @OnClick(R.id.tvShare) void shareNameCard() {
        ChooseUserActivity.start(getActivity(), false, 2, getString(R.string.Share_to), Person.fromIdsAndAvatars(person.getUri(), person.getUid(), displayName, photoUrl, largePhotoUrl), true);
        if (isInInfoActivity()) {
            finishActivity();
        }
    }

    /**
     * Confirmation code 8 leads to deleteCallConversation.
     */
    @OnClick(R.id.tvDelConversation) void popupDelConversationView() {
        BasicConfirmActivity.startForResultFromFragment(this, getString(R.string.del_conversation_title), getString(R.string.Remove), 8);
    }

    /**
     * Builds the settings list. Edit and remove appear only for friends, and block or unblock
     * follows the current state. The shortcut item needs a registered user outside invite mode on
     * a supporting launcher. Report is always listed, and the choice returns with REQ_CODE_FUNC.
     */
    @OnClick(R.id.tvSettings) void onFuncItemClicked() {
        List<BasicSingleSelectActivity.ItemData> l = com.google.common.collect.Lists.newArrayList();
        if (isFriend()) {
            l.add(new BasicSingleSelectActivity.ItemData(FUNC_EDIT_NAME, getString(R.string.Edit_name)));
            l.add(new BasicSingleSelectActivity.ItemData(FUNC_REMOVE_FRIEND, getString(R.string.Remove_friend)));
        }
        if (isBlocked()) {
            l.add(new BasicSingleSelectActivity.ItemData(FUNC_REMOVE_FROM_BLOCK_LIST, getString(R.string.Remove_from_blacklist)));
        } else {
            l.add(new BasicSingleSelectActivity.ItemData(FUNC_BLOCK, getString(R.string.Add_to_blacklist)));
        }
        if (!isNewFriendInvite && isRegisteredUser() && PersonShortcutHelper.isShortcutSupported(getContext())) {
            l.add(new BasicSingleSelectActivity.ItemData(FUNC_CREATE_SHORTCUT, getString(R.string.title_create_shortcut)));
        }
        l.add(new BasicSingleSelectActivity.ItemData(FUNC_REPORT, getString(R.string.report)));
        BasicSingleSelectActivity.start(this, displayName, null, null, l, REQ_CODE_FUNC);
    }

    /**
     * Item ids share one number space with the phone menu's ids 1 to 4, so a single switch under
     * REQ_CODE_FUNC handles both menus.
     */
    private static final int FUNC_EDIT_NAME = 5;
    private static final int FUNC_REMOVE_FRIEND = 6;
    private static final int FUNC_BLOCK = 8;
    private static final int FUNC_REMOVE_FROM_BLOCK_LIST = 7;
    private static final int FUNC_CREATE_SHORTCUT = 9;
    private static final int FUNC_REPORT = 10;

    @Override
    protected boolean usesRealm() {
        return true;
    }

    /**
     * Starts a voice call (video flag false) tagged "info_button". When hosted in InfoActivity,
     * that activity then finishes.
     */
    public void callVoiceFromInfo() {
        CallLauncher.startCall(requireContext(), person, false, 0, "info_button");
        if (isInInfoActivity()) {
            finishActivity();
        }
    }

    public void showMicrophoneRationale() {
        Permissions.buildPermissionDialog(requireActivity(),
                getString(R.string.Permission_microphone),
                getString(R.string.Permission_content_voice_call),
                null);
    }

    /**
     * Same as the voice path, with the video flag set.
     */
    public void callVideoFromInfo() {
        CallLauncher.startCall(requireContext(), person, true, 0, "info_button");
        if (isInInfoActivity()) {
            finishActivity();
        }
    }

    public void showCameraRationale() {
        Permissions.buildPermissionDialog(requireActivity(),
                getString(R.string.Permission_camera_and_microphone),
                getString(R.string.Permission_content_video_call),
                null);
    }

    /**
     * If the chat screen is already showing this uid, the fragment just finishes to return to it.
     * Otherwise the avatar comes from the friend when one exists, even if empty, then the chat
     * opens, the contact start is tracked and InfoActivity closes.
     */
    private void startChatWithFriend() {
        if (TextUtils.equals(MessageActivity.getCurrentUid(), person.getUid())) {
            finishActivity();
            return;
        }
        String currentFriendPhotoUrl = friend != null ? friend.getThumbnailUrl() : person.getAvatarSmall();
        String currentFriendLargePhotoUrl = friend != null ? friend.getAvatarUrl() : person.getAvatarLarge();
        MessageActivity.launch(getActivity(), Person.fromIdsAndAvatars(person.getUri(), person.getUid(), displayName, currentFriendPhotoUrl, currentFriendLargePhotoUrl), "InfoFragment");
        EventTracker.reportContactStart(getActivity(), scenarioType);
        if (isInInfoActivity()) {
            finishActivity();
        }
    }

    /**
     * Request code 6 is handled first in onActivityResult, before the RESULT_OK check.
     */
    public void openCamera() {
        CameraActivity.start(this, 6);
    }

    public void showCameraStorageRationale() {
        // The three permission names are joined with empty separators into one title.
        Permissions.buildPermissionDialog(requireActivity(),
                getString(R.string.Permission_camera) + "" + getString(R.string.Permission_storage) + "" + getString(R.string.Permission_microphone),
                getString(R.string.Permission_open_camera),
                null);
    }

    /**
     * The result is set and the host finished only when the call actually started.
     */
    private void startOutCall() {
        EventTracker.trackEventPairs(getActivity(), "callphone", new String[]{"action", "justalkout"});
        Intent intent = new Intent();
        intent.putExtra("call_type", 1);
        if (CallLauncher.startCallOrMinCall(getActivity(), person, "info")) {
            setResultAndClose(Activity.RESULT_OK, intent);
            finishActivity();
        }
    }

    /**
     * Tracks the event, dials the phone number and closes the host.
     */
    void callRegular() {
        EventTracker.trackEventPairs(getActivity(), "callphone", new String[]{"action", "regularcall"});
        dialPhone();
        finishActivity();
    }

    void openAppSettings() {
        Permissions.openAppSettings(requireActivity());
    }

    private void dialPhone() {
        CallLauncher.dialNumber(requireContext(), phoneNumber);
    }

    private void sendSms() {
        SocialLauncher.sendSms(getContext(), phoneNumber);
    }

    private void copyPhoneNumber() {
        ClipboardUtils.copyToClipboard(getContext(), phoneNumber);
    }

    /**
     * Grant results are handed to InfoFragmentPermissions, which receives this fragment along with
     * the request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        InfoFragmentPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Deletes by parent screen. From the calls list it cancels the call notification and removes
     * the call conversation row in a background task. From the message list it uses
     * MessageFragment's helper. Other parents do nothing, and the delete row is shown only for
     * these two.
     */
    private void deleteCallConversation() {
        if ("CallsFragment".equals(parentViewName)) {
            NotificationDispatcher.cancelCall(getContext(), person.getUid());
            TaskRunner.run(new RealmTask<String>("InfoFragment.delCallConversation", getContext(), person.getUid()) {
                @Override
                protected void execute(String uid) {
                    // A missing row returns before any transaction is opened. A failed delete
                    // cancels the transaction.
                    CallConversation cc = (CallConversation) realm.where(CallConversation.class).equalTo("uid", uid).findFirst();
                    if (cc == null) {
                        return;
                    }
                    realm.beginTransaction();
                    try {
                        cc.deleteFromRealm();
                        realm.commitTransaction();
                    } catch (Throwable th) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                    }
                }
            });
        } else if ("MessageFragment".equals(parentViewName)) {
            MessageFragment.deleteConversation(getContext(), person.getUid());
        }
    }

    /**
     * A null phone becomes "" for the sheet title. The share tag distinguishes a reminder to an
     * existing friend from a first invite.
     */
    private void shareInvite() {
        String phone = phoneNumber == null ? "" : phoneNumber;
        ShareDialog.showShareSheet(
                getActivity(),
                getString(R.string.Invite) + " " + displayName, new ShareParams.Builder(2, isFriend() ? "personInfoRemind" : "personInfo",
                        new ShareMessage.Builder(ShareMessage.addMeText(), ShareMessage.inviteText())
                                .build()).setTitle(phone)
                        .build(),
                null,
                this);
    }

    /**
     * Any share target leads to requestAddFriend(true), which returns early for someone who is
     * already a friend.
     */
    @Override
    public void onShareClicked(int flag) {
        requestAddFriend(true);
    }

    /**
     * Code 1 serves both uses. With forAlias true the result edits the alias; with false it
     * continues into requestAddFriend.
     */
    private void openNameEditor(boolean forAlias) {
        int titleRes = forAlias ? R.string.title_edit_name : R.string.Add_as_friends_format;
        UserNameEditActivity.startFromFragment(this, getString(titleRes, displayName), displayName, forAlias, 1);
    }

    /**
     * Maps the parent screen to a tracking prefix. Example: "FriendsFragment" gives
     * "friendList.personInfo", while an unknown parent, ScanQR or MessageActivity gives
     * "personInfo" alone.
     */
    private void requestAddFriend(boolean shared) {
        String from = "";
        if ("ContactsFragment".equals(parentViewName)) {
            from = "CyvaBexOutContactList";
        } else if ("MessageFragment".equals(parentViewName)) {
            from = "messageLogList";
        } else if ("MainActivity".equals(parentViewName)) {
            from = "main";
        } else if ("ChooseUserActivity".equals(parentViewName)) {
            from = "chooseUserList";
        } else if ("GroupMemberListActivity".equals(parentViewName)) {
            from = "groupMemberList";
        } else if ("GroupInfoFragment".equals(parentViewName)) {
            from = "groupInfo";
        } else if ("BlackListActivity".equals(parentViewName)) {
            from = "blockList";
        } else if ("CallsFragment".equals(parentViewName)) {
            from = "callLogList";
        } else if ("CallActivity".equals(parentViewName)) {
            from = "call";
        } else if ("MinCallActivity".equals(parentViewName)) {
            from = "minCall";
        } else if ("FindFacebookFriendsActivity".equals(parentViewName)) {
            from = "facebookList";
        } else if ("FindContactsActivity".equals(parentViewName)) {
            from = "contactList";
        } else if ("ScanQRActivity".equals(parentViewName)) {
            from = "";
        } else if ("SearchCyvaBexIdActivity".equals(parentViewName)) {
            from = "searchCyvaBexId";
        } else if ("InvokeCallActivity".equals(parentViewName)) {
            from = "invokeCall";
        } else if ("SuggestionsFragment".equals(parentViewName)) {
            from = "suggestedFriendsContacts";
        } else if ("MessageActivity".equals(parentViewName)) {
            from = "";
        } else if ("NameCardMessage".equals(parentViewName)) {
            from = "nameCard";
        } else if ("FriendsFragment".equals(parentViewName)) {
            from = "friendList";
        } else if ("SearchPhoneActivity".equals(parentViewName)) {
            from = "searchPhone";
        } else if ("AddYourFriendsActivity".equals(parentViewName)) {
            from = "addYourFriendsList";
        } else if ("CyvaBexOutLogList".equals(parentViewName)) {
            from = "CyvaBexOutLogList";
        } else if ("meetingMemberList".equals(parentViewName)) {
            from = "meetingMemberList";
        } else if ("DialpadFragment".equals(parentViewName)) {
            from = "dialpad";
        } else if ("NewFriendsListActivity".equals(parentViewName)) {
            from = "newFriendsListActivity";
        } else if ("MessageDetailsActivity".equals(parentViewName)) {
            from = "MessageDetailsActivity";
        }
        if (!TextUtils.isEmpty(from)) {
            from = from + ".";
        }
        // The friend check comes after the prefix is computed but before any request, so a share
        // by an existing friend sends nothing.
        if (shared && isFriend()) {
            return;
        }
        BuddyRelationSync.addFriend(this, realm, null, friend, person.getUid(), person.getUri(), displayName, photoUrl, largePhotoUrl, phoneNumber , null, from + "personInfo", new BuddyRelationSync.RelationCallback() {
            @Override
            public void onStart(ServerFriend s) {
                SuggestedContactStorage.deleteSuggestedContact(s.getUid());
            }

            @Override
            public void onFinish(ServerFriend s) {
                if (isInInfoActivity()) {
                    EventBus.getDefault().post(new FriendRelationChangedEvent());
                }
                SuggestedContactStorage.markNewAdReadSingle(s.getUid());
            }
        });
    }

    /**
     * Changes the cached friend in place, including a pinyin sort key, and pushes it to the
     * server. The edit item is offered only when isFriend holds, so friend is set at that point.
     */
    private void updateFriendAlias(String newNickName) {
        friend.setNickName(newNickName);
        friend.setSortKey(StringUtils.toPinyin(newNickName));
        MtcUserManager.updateServerFriend(friend).subscribe();
    }

    /**
     * Resolves the friend, pairs it with the target state, writes a call log, syncs the relation
     * and finally posts a relation-changed event.
     */
    private void setBlocked(boolean blocked) {
        ServerFriend.resolveFriendAsync(friend, person.getUid(), person.getUri(), displayName, photoUrl, largePhotoUrl, phoneNumber, null)
                .zipWith(Observable.just(blocked), Pair::new)
                .doOnNext(this::handleBlockResult)
                .flatMap(InfoFragment::syncBlockState)
                .doOnNext(b -> onBlockSynced(b))
                .subscribe();
    }

    /**
     * Blocking writes call log type 19 and deletes the suggestion. Unblocking writes type 20.
     */
    private void handleBlockResult(Pair<ServerFriend, Boolean> p) throws Exception {
        if (p.getSecond()) {
            MtcUserManager.saveTypedCallLog(App.getInstanceFrom(requireContext()), Person.fromFriend(p.getFirst()), 19);
            SuggestedContactStorage.deleteSuggestedContact(p.getFirst().getUid());
        } else {
            MtcUserManager.saveTypedCallLog(App.getInstanceFrom(requireContext()), Person.fromFriend(p.getFirst()), 20);
        }
    }

    /**
     * Blocking saves relation type 16 with flag 0, then marks the suggestion read and emits true.
     * Unblocking sends relation type 15 with flag 0 to the server.
     */
    private static ObservableSource<Boolean> syncBlockState(Pair<ServerFriend, Boolean> p) {
        if (p.getSecond()) {
            return BuddyRelationSync.saveRelation(p.getFirst().withRelationType(16).withRelationFlag(0))
                    .zipWith(Observable.just(p.getFirst().getUid()), (f, s) -> s)
                    .doOnNext(s -> SuggestedContactStorage.markNewAdReadSingle(s))
                    .map(s -> true);
        } else {
            return MtcUserManager.updateServerFriend(p.getFirst().withRelationType(15).withRelationFlag(0));
        }
    }

    private static void onBlockSynced(Boolean f) throws Exception {
        EventBus.getDefault().post(new FriendRelationChangedEvent());
    }

    /**
     * Unblocking happens at once, while blocking first asks for confirmation (code 3).
     */
    private void onBlockClicked() {
        if (isBlocked()) {
            setBlocked(false);
        } else {
            BasicConfirmActivity.startForResultFromFragment(this, getString(R.string.title_block, displayName), getString(R.string.Add_to_blacklist), 3 /* REQ_CODE_BLOCK */);
        }
    }

    private void confirmRemoveFriend() {
        BasicConfirmActivity.startForResultFromFragment(this, getString(R.string.title_remove_friend, displayName), getString(R.string.Remove), 2 /* REQ_CODE_REMOVE_FRIEND */);
    }

    /**
     * Returns without a friend row. Otherwise it sets type 15 and flag 0 on the cached friend
     * itself, announces the removal when the update subscribes, and posts a refresh event when it
     * ends.
     */
    private void removeFriend() {
        if (friend == null) {
            return;
        }
        ServerFriend s = friend.withRelationType(15)
                .withRelationFlag(0);
        MtcUserManager.updateServerFriend(s)
                .doOnSubscribe(dis -> onRemoveStart(dis))
                .doOnTerminate(InfoFragment::postRefreshEvent)
                .subscribe();
    }

    private void onRemoveStart(Disposable dis) throws Exception {
        BuddyRelationSync.notifyFriendRemoved(requireContext(), friend);
    }

    private static void postRefreshEvent() throws Exception {
        EventBus.getDefault().post(new FriendRelationChangedEvent());
    }

    private void updateInviteView() {
        // The card is hidden outside invite mode or once the friend reaches type 13, and the early
        // return keeps any inflated container hidden.
        if (!isNewFriendInvite || friend != null && friend.isRelationType13()) {
            if (inviteInfoContainer != null) {
                inviteInfoContainer.setVisibility(View.GONE);
            }
            return;
        }
        // A ViewStub inflates only once. The null check on the container ensures the stub is never
        // looked up again after inflation.
        if (inviteInfoContainer == null) {
            ((ViewStub) dialogRootView.findViewById(R.id.vs_invite_info)).inflate();
            inviteInfoContainer = dialogRootView.findViewById(R.id.ll_invite_info_container);
            inviteDescriptionList = dialogRootView.findViewById(R.id.rv_invite_description);
            tvInviteFrom = dialogRootView.findViewById(R.id.tv_invite_from);
            inviteDescriptionList.setLayoutManager(new FixLinearLayoutManager(getContext()));
        }
        inviteInfoContainer.setVisibility(View.VISIBLE);

        // With no invite JSON, or JSON that does not parse, the from-label is set to "".
        String addTypeLabel = "";
        if (!TextUtils.isEmpty(inviteInfoJson)) {
            ServerBuddyInviteInfo info = GsonUtils.fromJson(inviteInfoJson, ServerBuddyInviteInfo.class);
            if (info != null) {
                addTypeLabel = MessageManager.getAddTypeLabel(requireContext(), info.getFrom(), info.getGroupName());
            }
        }
        tvInviteFrom.setText(addTypeLabel);
        if (inviteMessages != null && !inviteMessages.isEmpty()) {
            // The adapter is created on first use around inviteMessages. Later calls only notify
            // it, because it holds the same list.
            if (inviteDescriptionList.getAdapter() == null) {
                inviteDescriptionList.setAdapter(new InviteDescriptionAdapter(inviteMessages));
            } else {
                inviteDescriptionList.getAdapter().notifyDataSetChanged();
            }
            // Waits 50 ms so the list has laid out before the scroll check.
            inviteDescriptionList.postDelayed(this::scrollInviteListToBottom, 50);
        }
    }

    /**
     * Acts only when more content lies below. It jumps to the last item and, one frame later,
     * adjusts by that item's height.
     */
    private void scrollInviteListToBottom() {
        if (inviteDescriptionList.canScrollVertically(1)) {
            inviteDescriptionList.scrollToPosition(inviteDescriptionList.getAdapter().getItemCount() - 1);
            inviteDescriptionList.post(this::scrollToLastItem);
        }
    }

    private void scrollToLastItem() {
        // The last child is looked up after the jump. If it is not laid out yet, no offset is
        // applied.
        View lastChild = inviteDescriptionList.getLayoutManager().findViewByPosition(inviteDescriptionList.getAdapter().getItemCount() - 1);
        if (lastChild != null) {
            ((LinearLayoutManager) inviteDescriptionList.getLayoutManager()).scrollToPositionWithOffset(inviteDescriptionList.getAdapter().getItemCount() - 1, -lastChild.getMeasuredHeight());
        }
    }

    /**
     * Hides the whole card for AddYourFriendsActivity. The own profile gets only Share. Others get
     * Share when registered outside invite mode, Delete only from the calls or message lists, and
     * Settings when registered, a friend or blocked.
     */
    private void updateFunctionItems() {
        if ("AddYourFriendsActivity".equals(parentViewName)) {
            cardViewFunction.setVisibility(View.GONE);
            return;
        }
        if (person.isSelf()) {
            for (View v : funcItems) {
                v.setVisibility(v.getId() == R.id.tvShare ? View.VISIBLE : View.GONE);
            }
        } else {
            for (View v : funcItems) {
                int id = v.getId();
                if (id == R.id.tvShare) {
                    v.setVisibility(isRegisteredUser() && !isNewFriendInvite ? View.VISIBLE : View.GONE);
                } else if (id == R.id.tvDelConversation) {
                    v.setVisibility("CallsFragment".equals(parentViewName) || "MessageFragment".equals(parentViewName) ? View.VISIBLE : View.GONE);
                } else if (id == R.id.tvSettings) {
                    v.setVisibility(isRegisteredUser() || isFriend() || isBlocked() ? View.VISIBLE : View.GONE);
                }
            }
        }
        // 检查功能条目是否全部gone了
        boolean allGone = true;
        // Visibility is read back from the views, so any row hidden elsewhere also counts toward
        // hiding the card.
        for (View v : funcItems) {
            if (v.getVisibility() == View.VISIBLE) {
                allGone = false;
                break;
            }
        }
        cardViewFunction.setVisibility(allGone ? View.GONE : View.VISIBLE);
    }

    /**
     * Replaces each icon with a drawable tinted in the theme colour and gives it a ripple
     * background.
     */
    private void tintMenuIcons() {
        for (ImageView image : menuList) {
            image.setImageDrawable(DrawableUtils.tintDrawableCopy(image.getDrawable(), ThemeDrawables.getThemeColor(getContext())));
            ViewUtils.setRippleBackground(image, false);
        }
    }

    /**
     * The camera result is checked first because it arrives with codes 101 and 102 rather than
     * RESULT_OK. Every other request is ignored unless the result is OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the camera opened for a message
        if (requestCode == 6) {
            String takenPath = null;
            String videoPath = null;
            // Code 101 carries a photo path and code 102 a video path, both under "taken_path".
            if (resultCode == 101) {
                takenPath = data.getStringExtra("taken_path");
            } else if (resultCode == 102) {
                videoPath = data.getStringExtra("taken_path");
            }
            if (!TextUtils.isEmpty(takenPath)) {
                CallLog photoMessage = CallLog.createOutgoing(person.getUid(), person.getUri(), displayName, 6, "");
                MtcUserManager.sendPhoto(requireContext(), photoMessage, Uri.fromFile(new File(takenPath)));
                startChatWithFriend();
            } else if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
                CallLog videoMessage = CallLog.createOutgoing(person.getUid(), person.getUri(), displayName, 8, "");
                MtcUserManager.sendVideo(requireContext(), videoMessage, Uri.fromFile(new File(videoPath)));
                startChatWithFriend();
            }
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The codes match the screens started above: 1 naming, 2 remove, 3 block, 4 invite, 8
        // delete conversation, and REQ_CODE_FUNC for both item pickers.
        switch (requestCode) {
            case 1:
                boolean edited = UserNameEditActivity.isEditExtra(data);
                String nickName = UserNameEditActivity.getNameExtra(data);
                if (edited) {
                    updateFriendAlias(nickName);
                } else {
                    requestAddFriend(false);
                }
                break;

            case 2:
                removeFriend();
                break;

            case 3:
                setBlocked(true);
                break;

            case 4:
                shareInvite();
                break;

            case 8:
                deleteCallConversation();
                break;

            case REQ_CODE_FUNC:
                switch (BasicSingleSelectActivity.getSelectedId(data)) {
                    case FUNC_OUT_CALL:
                        startOutCall();
                        break;
                    case FUNC_REGULAR_CALL:
                        InfoFragmentPermissions.requestCall(this);
                        break;
                    case FUNC_SMS:
                        sendSms();
                        break;
                    case FUNC_COPY_PHONE:
                        copyPhoneNumber();
                        break;
                    case FUNC_EDIT_NAME:
                        // Follow-up screens open 100 ms later through cardViewFunction.postDelayed
                        // rather than inside this callback.
                        cardViewFunction.postDelayed(this::openNameEditorWithTitle, 100);
                        break;
                    case FUNC_REMOVE_FRIEND:
                        cardViewFunction.postDelayed(this::confirmRemoveFriend, 100);
                        break;
                    case FUNC_BLOCK:
                    case FUNC_REMOVE_FROM_BLOCK_LIST:
                        cardViewFunction.postDelayed(this::onBlockClicked, 100);
                        break;
                    case FUNC_CREATE_SHORTCUT:
                        cardViewFunction.postDelayed(this::createShortcut, 100);
                        break;
                    case FUNC_REPORT:
                        // The report payload carries only the person's uid under "defendant". A
                        // JSON error is printed and the page still opens.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("defendant", person.getUid());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        cardViewFunction.postDelayed(() -> openReportPage(object), 100);
                        break;
                }
                break;
        }
    }

    /**
     * The out-call item appears only in CyvaBex mode without paid mode and for a number
     * OutCountryManager accepts. Regular call, SMS and copy are always listed.
     */
    @OnClick(R.id.tvPhone) void showPhoneDetails() {
        List<BasicSingleSelectActivity.ItemData> l = com.google.common.collect.Lists.newArrayList();
        if (App.isCyvaBexMode() && !App.isPaidMode() && OutCountryManager.getInstance().isOutNumber(phoneNumber)) {
            l.add(new BasicSingleSelectActivity.ItemData(FUNC_OUT_CALL, getString(R.string.Out_call)));
        }
        l.add(new BasicSingleSelectActivity.ItemData(FUNC_REGULAR_CALL, getString(R.string.Regular_phone_call)));
        l.add(new BasicSingleSelectActivity.ItemData(FUNC_SMS, getString(R.string.Sms)));
        l.add(new BasicSingleSelectActivity.ItemData(FUNC_COPY_PHONE, getString(R.string.Copy)));
        BasicSingleSelectActivity.start(this, displayName, phoneNumber, null, l, REQ_CODE_FUNC);
    }

    private static final int FUNC_OUT_CALL = 1;
    private static final int FUNC_REGULAR_CALL = 2;
    private static final int FUNC_SMS = 3;
    private static final int FUNC_COPY_PHONE = 4;
    private static final int REQ_CODE_FUNC = 7;

    private void openNameEditorWithTitle() {
        openNameEditor(true);
    }

    /**
     * Pins a launcher shortcut built from the current display name and avatar URLs.
     */
    private void createShortcut() {
        new PersonShortcutHelper(getContext()).pinShortcut(Person.fromIdsAndAvatars(person.getUri(), person.getUid(), displayName, photoUrl, largePhotoUrl));
    }

    /**
     * Opens the report page in the bridge web view, tagged "info", with the JSON payload as a
     * string.
     */
    private void openReportPage(JSONObject object) {
        BridgeWebViewActivity.start(getContext(), this, BaseWebViewActivity.REPORT_URL, "info", 0, object.toString());
    }

    @Override
    protected boolean needsStatusBarPadding() {
        return true;
    }

    @OnClick(R.id.iv_photo) void onAvatarClicked() {
        String photo = null;
        String largePhoto = null;
        String localPhoto = null;
        String localLargePhoto = null;
        if (isSelf()) {
            ProfileManager pm = ProfileManager.getInstance(getContext());
            //photo
            if (!TextUtils.isEmpty(pm.getThumbnailLocal())) {
                File localTemp = new File(pm.getThumbnailLocal());
                if (localTemp.length() > 0) {
                    localPhoto = Uri.fromFile(localTemp).toString();
                }
            }
            //large
            if (!TextUtils.isEmpty(pm.getHdAvatarUrlLocal())) {
                File localLargeTemp = new File(pm.getHdAvatarUrlLocal());
                if (localLargeTemp.length() > 0) {
                    localLargePhoto = Uri.fromFile(localLargeTemp).toString();
                }
            }
            if (!TextUtils.isEmpty(pm.getThumbnailUrl())) {
                photo = pm.getThumbnailUrl();
            }
            if (!TextUtils.isEmpty(pm.getHdAvatarUrl())) {
                largePhoto = pm.getHdAvatarUrl();
            }
        }
        if (!TextUtils.isEmpty(photoUrl)) {
            if (photoUrl.startsWith("file://")) {
                if (TextUtils.isEmpty(localPhoto))
                localPhoto = photoUrl;
            } else {
                if (TextUtils.isEmpty(photo))
                photo = photoUrl;
            }
        }
        if(!TextUtils.isEmpty(largePhotoUrl)){
            if(largePhotoUrl.startsWith("file://")){
                if (TextUtils.isEmpty(localLargePhoto))
                    localLargePhoto = largePhotoUrl;
            } else {
                if (TextUtils.isEmpty(largePhoto))
                    largePhoto = largePhotoUrl;
            }

        }
        if ((!TextUtils.isEmpty(photo) && !"null".equals(photo))) {
            // The remote large photo is preferred over the small one. The local large URI is
            // turned into a plain file path, and the toolbar height serves as both sizes.
            AvatarPreviewActivity.AvatarWrapper avatar = new AvatarPreviewActivity.AvatarWrapper(localPhoto, localLargePhoto == null ? null : Uri.parse(localLargePhoto).getPath(), App.toolbarHeightPx, App.toolbarHeightPx, !TextUtils.isEmpty(largePhoto) && !"null".equals(largePhoto) ? largePhoto : photo, 0L);
            AvatarPreviewActivity.start((Activity) getContext(), ivPhoto, avatar, false);
        }
    }

    private boolean isInInfoActivity() {
        return getActivity() != null && getActivity() instanceof InfoActivity;
    }

    /**
     * A person counts as registered when UserIdUtils accepts the uid. Phone-only people fail this
     * check and take the invite paths.
     */
    private boolean isRegisteredUser() {
        return person != null && UserIdUtils.isUid(person.getUid());
    }

    /**
     * A friend means a cached friend with relation type 13, and blocked means relation type 16.
     */
    private boolean isFriend() {
        return friend != null && friend.isRelationType13();
    }

    private boolean isBlocked() {
        return friend != null && friend.isRelationType16();
    }

    /**
     * Compares the person's uid with the signed-in profile's uid.
     */
    private boolean isSelf() {
        return person != null && TextUtils.equals(person.getUid(), ProfileManager.getInstance().getUid());
    }

    /**
     * Shows each invite message in one row using the invite description item layout.
     */
    private static class InviteDescriptionAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        InviteDescriptionAdapter(@Nullable List<String> data) {
            super(R.layout.item_friend_invite_description, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            setDescription(helper, item);
        }

        protected void setDescription(BaseViewHolder helper, String description) {
            helper.setText(R.id.tv_description, description);
        }
    }
}
