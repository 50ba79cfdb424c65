/*
 * A picker of people and group chats that serves several callers: each static launch method builds
 * the same base intent through intent() with a purpose code and options, and onCreate reads them
 * back into fields. onCreate also queries group conversations (only when groups are shown),
 * friends and contacts from Realm, and loadItems turns them into headed, text-filtered rows in
 * ChooseUserAdapter, which holds the selection keyed by uid. A tap in single mode finishes at
 * once; otherwise selection grows until the Done or Send menu item or onItemClicked hands it on.
 * finishWith then acts by purpose, and calls and shares first go through ChooseUserPermissions,
 * which calls back the package-private methods at the end.
 */
package com.zenrimex.cyvabex.chooseuser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvabex.R;
import com.cyvabex.ui.CallLauncher;
import com.zenrimex.cyvabex.AddFriendsActivity;
import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.chooseuser.adapter.ChooseUserAdapter;
import com.zenrimex.cyvabex.chooseuser.item.ChooseUserItem;
import com.zenrimex.cyvabex.contact.ContactRecord;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerGroupHelpers;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.im.MessageShare;
import com.zenrimex.cyvabex.manager.GroupManager;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.utils.StringUtils;
import com.zenrimex.cyvabex.view.spantextview.SpanTextView;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks people and groups. What happens with the picked ones depends on how the screen was
 * started: they go back to the caller, get a new chat, a contact card, a shared text or file,
 * become group members, or get called.
 */
public class ChooseUserActivity extends BaseActivity {
    /**
     * Keys of the launch intent, written by the start methods and read back in onCreate,
     * finishWith, callPerson and share; EXTRA_CAMERA_ON is also the key the meeting result carries
     * back to its caller.
     */
    private static final String EXTRA_TITLE = "choose_title";
    private static final String EXTRA_HAS_SEARCH = "choose_has_search";
    private static final String EXTRA_SHOW_GROUP = "choose_has_show_group";
    private static final String EXTRA_CREATE_GROUP = "choose_has_create_group_for_im";
    private static final String EXTRA_SELECTION_MODE = "choose_selection_mode";
    private static final String EXTRA_HAS_SEND = "choose_has_send";
    private static final String EXTRA_SHARE_FROM_OTHER_APP = "share_from_other_app";
    private static final String EXTRA_SHARE_TEXT = "share_text";
    private static final String EXTRA_SHARE_IMG_PATH = "share_img_path";
    private static final String EXTRA_SHARE_VIDEO_PATH = "share_video_path";
    private static final String EXTRA_SINGLE = "choose_single";
    private static final String EXTRA_PURPOSE = "choose_purpose";
    private static final String EXTRA_CARD = "choose_card_person";
    private static final String EXTRA_GROUP_ID = "choose_group_id";
    private static final String EXTRA_GROUP_NAME = "choose_group_name";
    private static final String EXTRA_PRESELECTED = "choose_preselected";
    private static final String EXTRA_SHOW_ALL = "choose_show_all";
    private static final String EXTRA_MAX_COUNT = "choose_max_count";
    private static final String EXTRA_DATA_ID = "choose_data_id";
    private static final String EXTRA_CAMERA_ON = "extra_camera_on";

    /**
     * Purpose codes read in onCreate; PURPOSE_SHARE is what an intent without a purpose extra
     * gets, and finishWith handles it in its default branch.
     */
    private static final int PURPOSE_SHARE = 0;
    private static final int PURPOSE_PICK = 1;
    private static final int PURPOSE_NEW_CHAT = 2;
    private static final int PURPOSE_SEND_CARD = 3;
    private static final int PURPOSE_GROUP_MEMBERS = 4;
    private static final int PURPOSE_NEW_GROUP = 5;
    private static final int PURPOSE_CALL = 6;
    private static final int PURPOSE_TO_MEETING = 7;

    /**
     * Id of the one menu item that onCreateOptionsMenu adds and onOptionsItemSelected matches.
     */
    private static final int MENU_DONE = 1;

    /**
     * Views of activity_choose_user, read from onCreate on.
     */
    Toolbar toolbar;
    SwipeRefreshLayout mRefresh;
    RecyclerView mRecyclerView;
    SpanTextView mSpanChooseUser;
    RelativeLayout mCallButtons;
    ImageView mImgVoice;
    ImageView mImgVideo;
    ImageView mImgMessage;

    /**
     * conversations stays null when groups are hidden, and loadItems and addPerson then get no
     * group rows; friends and contacts are queried once in onCreate and reread on each loadItems.
     */
    private ChooseUserAdapter adapter;
    private RealmResults<Conversation> conversations;
    private RealmResults<ServerFriend> friends;
    private RealmResults<ContactRecord> contacts;
    private int purpose;
    private boolean single;
    /**
     * Integer.MAX_VALUE unless launchForResult put a cap, so the other launches pick without
     * limit.
     */
    private int maxCount;
    private ArrayList<String> preselected;

    /**
     * New chat: one person opens a chat, several get a new group.
     */
    public static void start(Activity activity, boolean single, int selectionMode, boolean showGroup, boolean hasSearch, String title) {
        activity.startActivity(intent(activity, PURPOSE_NEW_CHAT, single, selectionMode, title, hasSearch)
                .putExtra(EXTRA_SHOW_GROUP, showGroup));
    }

    /**
     * Sends the card of person to each picked chat.
     */
    public static void start(Activity activity, boolean single, int selectionMode, String title, Person card, boolean hasSearch) {
        // Groups are always shown here, so a card can also go to a group chat.
        activity.startActivity(intent(activity, PURPOSE_SEND_CARD, single, selectionMode, title, hasSearch)
                .putExtra(EXTRA_SHOW_GROUP, true)
                .putExtra(EXTRA_CARD, card));
    }

    /**
     * Adds the picked people to the group, or with no group id makes a new group of them; the
     * preselected ones join that new group only through the overload with showAll set.
     */
    public static void start(Activity activity, boolean single, int selectionMode, String title, boolean hasSearch,
                             String groupName, String groupId, ArrayList<String> preselected) {
        // Same as the overload below with showAll false.
        start(activity, single, selectionMode, title, hasSearch, groupName, groupId, preselected, false);
    }

    public static void start(Activity activity, boolean single, int selectionMode, String title, boolean hasSearch,
                             String groupName, String groupId, ArrayList<String> preselected, boolean showAll) {
        // A null or empty groupId sends finishWith to createGroup instead of addMembers.
        activity.startActivity(intent(activity, PURPOSE_GROUP_MEMBERS, single, selectionMode, title, hasSearch)
                .putExtra(EXTRA_GROUP_NAME, groupName)
                .putExtra(EXTRA_GROUP_ID, groupId)
                .putStringArrayListExtra(EXTRA_PRESELECTED, preselected)
                .putExtra(EXTRA_SHOW_ALL, showAll));
    }

    /**
     * Does exactly what the eight-argument start does: showAll false.
     */
    public static void startAddMembers(Activity activity, boolean single, int selectionMode, String title, boolean hasSearch,
                                       String groupName, String groupId, ArrayList<String> preselected) {
        start(activity, single, selectionMode, title, hasSearch, groupName, groupId, preselected, false);
    }

    /**
     * Picks for a result: RESULT_OK with "picked_persons".
     */
    public static void start(Activity activity, boolean single, int selectionMode, String title, boolean hasSearch,
                             boolean showGroup, boolean hasSend, int requestCode) {
        activity.startActivityForResult(intent(activity, PURPOSE_PICK, single, selectionMode, title, hasSearch)
                .putExtra(EXTRA_SHOW_GROUP, showGroup)
                .putExtra(EXTRA_HAS_SEND, hasSend), requestCode);
    }

    public static void startPicker(Activity activity, boolean single, int selectionMode, String title, boolean hasSearch,
                                   boolean showGroup, boolean hasSend, int requestCode) {
        // Only forwards to the start overload for PURPOSE_PICK.
        start(activity, single, selectionMode, title, hasSearch, showGroup, hasSend, requestCode);
    }

    /**
     * Calls the picked people; dataId goes with the call.
     */
    public static void start(Activity activity, boolean single, int selectionMode, boolean showGroup, boolean hasSearch,
                             String title, int dataId) {
        // dataId is read back in callPerson, where 0 stands in when the extra is missing.
        activity.startActivity(intent(activity, PURPOSE_CALL, single, selectionMode, title, hasSearch)
                .putExtra(EXTRA_SHOW_GROUP, showGroup)
                .putExtra(EXTRA_DATA_ID, dataId));
    }

    /**
     * Makes a new group of the picked people; RESULT_OK with its "groupId".
     */
    public static void startForResult(Activity activity, boolean single, int selectionMode, String title, boolean hasSearch,
                                      String groupName) {
        // Request code 2 is fixed; the result is set in createGroup with openChat false.
        activity.startActivityForResult(intent(activity, PURPOSE_NEW_GROUP, single, selectionMode, title, hasSearch)
                .putExtra(EXTRA_GROUP_NAME, groupName), 2);
    }

    /**
     * Picks chats to forward to; RESULT_OK with "picked_persons".
     */
    public static void startForResult(Fragment fragment, boolean single, boolean createGroup, int selectionMode,
                                      boolean showAll, boolean showOneButton, String title, boolean hasSearch,
                                      ArrayList<String> preselected, boolean shareSendAction, boolean fromOtherApp,
                                      boolean showGroup, String groupId, boolean hasCallButtons, boolean hasSend,
                                      int requestCode) {
        // Runs as PURPOSE_PICK, so the result is the "picked_persons" list that finishWith sets.
        fragment.startActivityForResult(intent(fragment.requireContext(), PURPOSE_PICK, single, selectionMode, title, hasSearch)
                .putExtra(EXTRA_CREATE_GROUP, createGroup)
                .putStringArrayListExtra(EXTRA_PRESELECTED, preselected)
                .putExtra(EXTRA_SHOW_ALL, showAll)
                .putExtra(EXTRA_SHOW_GROUP, showGroup)
                .putExtra(EXTRA_GROUP_ID, groupId)
                .putExtra(EXTRA_HAS_SEND, hasSend), requestCode);
    }

    /**
     * Picks people for a meeting; result code 1 with "extra_choose_person" and "extra_camera_on".
     */
    public static void startForResult(Fragment fragment, boolean single, int selectionMode, String title, boolean hasSearch,
                                      ArrayList<String> preselected, boolean friendsOnly, boolean cameraOn, int requestCode) {
        // friendsOnly turns into EXTRA_SHOW_GROUP inverted, so true hides the group section;
        // cameraOn is echoed unchanged into the result.
        fragment.startActivityForResult(intent(fragment.requireContext(), PURPOSE_TO_MEETING, single, selectionMode, title, hasSearch)
                .putStringArrayListExtra(EXTRA_PRESELECTED, preselected)
                .putExtra(EXTRA_SHOW_GROUP, !friendsOnly)
                .putExtra(EXTRA_CAMERA_ON, cameraOn), requestCode);
    }

    /**
     * Picks at most maxCount people besides the preselected ones; RESULT_OK with "picked_persons".
     */
    public static void launchForResult(Activity activity, boolean single, int selectionMode, String title, boolean hasSearch,
                                       ArrayList<String> preselected, boolean friendsOnly, int maxCount, int requestCode) {
        // maxCount reaches adapter.addPerson through the maxCount field on each multi-select tap.
        activity.startActivityForResult(intent(activity, PURPOSE_PICK, single, selectionMode, title, hasSearch)
                .putStringArrayListExtra(EXTRA_PRESELECTED, preselected)
                .putExtra(EXTRA_SHOW_GROUP, !friendsOnly)
                .putExtra(EXTRA_MAX_COUNT, maxCount), requestCode);
    }

    /**
     * Every launch goes through here, so purpose, single, selection mode, title and the search
     * flag are always present in the intent.
     */
    private static Intent intent(Context context, int purpose, boolean single, int selectionMode, String title, boolean hasSearch) {
        return new Intent(context, ChooseUserActivity.class)
                .putExtra(EXTRA_PURPOSE, purpose)
                .putExtra(EXTRA_SINGLE, single)
                .putExtra(EXTRA_SELECTION_MODE, selectionMode)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_HAS_SEARCH, hasSearch);
    }

    /**
     * Turns a row's data into a Person by its type; header rows, whose data is a String, and any
     * other type give null.
     */
    public static Person getPersonFromItem(ChooseUserItem item) {
        Object data = item.getData();
        if (data instanceof Conversation) {
            return Person.fromCallRecord((Conversation) data);
        } else if (data instanceof ServerFriend) {
            return Person.fromServerFriend((ServerFriend) data);
        } else if (data instanceof ContactRecord) {
            return Person.fromContactRecord((ContactRecord) data);
        }
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_choose_user;
    }

    @Override
    protected String getTitleText() {
        // The toolbar title is whatever the launcher put under EXTRA_TITLE.
        return getIntent().getStringExtra(EXTRA_TITLE);
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    public String getLogTag() {
        return "ChooseUserActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Fields copied from the intent once; later code reads the fields, not the intent, for
        // these four.
        purpose = intent.getIntExtra(EXTRA_PURPOSE, PURPOSE_SHARE);
        single = intent.getBooleanExtra(EXTRA_SINGLE, false);
        maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, Integer.MAX_VALUE);
        preselected = intent.getStringArrayListExtra(EXTRA_PRESELECTED);
        if (preselected == null) {
            // The adapter hands back only people outside this list, so it must not be null.
            preselected = new ArrayList<>();
        }

        // single is passed so the adapter lays out rows for one pick or for many.
        adapter = new ChooseUserAdapter(single);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
        // The row tap goes through onRowClicked; the only child view handled is btn_find_friends,
        // which opens AddFriendsActivity.
        adapter.setOnItemClickListener((a, view, position) -> onRowClicked(adapter.getItem(position)));
        adapter.setOnItemChildClickListener((a, view, position) -> {
            if (view.getId() == R.id.btn_find_friends) {
                AddFriendsActivity.start(this, 0);
            }
        });
        // loadItems runs synchronously on the Realm results, so the spinner is stopped right after
        // it.
        mRefresh.setOnRefreshListener(() -> {
            loadItems();
            mRefresh.setRefreshing(false);
        });

        // The token field is shown only when search was asked for and several people can be
        // picked.
        mSpanChooseUser.setVisibility(intent.getBooleanExtra(EXTRA_HAS_SEARCH, false) && !single ? View.VISIBLE : View.GONE);
        // A removed token drops each selection entry whose Person is that same object (compared by
        // reference); the keys are copied first so the map can be changed while looping, then rows
        // and the menu's enabled state refresh.
        mSpanChooseUser.setTokenListener(object -> {
            for (String key : new ArrayList<>(adapter.selectedPersons.keySet())) {
                if (adapter.selectedPersons.get(key) == object) {
                    adapter.selectedPersons.remove(key);
                }
            }
            adapter.notifyDataSetChanged();
            invalidateOptionsMenu();
        });
        // Each edit of the typed text rebuilds the whole list.
        mSpanChooseUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                loadItems();
            }
        });
        // The voice, video and message icons are shown only for PURPOSE_CALL and follow the
        // visibility of their container.
        mCallButtons.setVisibility(purpose == PURPOSE_CALL ? View.VISIBLE : View.GONE);
        mImgVoice.setVisibility(mCallButtons.getVisibility());
        mImgVideo.setVisibility(mCallButtons.getVisibility());
        mImgMessage.setVisibility(mCallButtons.getVisibility());

        // Without EXTRA_SHOW_GROUP no conversations are queried, and the groups section never
        // appears.
        boolean showGroup = intent.getBooleanExtra(EXTRA_SHOW_GROUP, false);
        conversations = showGroup ? ConversationManager.queryConversations(realm, true) : null;
        friends = BuddyRelationSync.queryRelations(realm);
        contacts = realm.where(ContactRecord.class).findAll();
        // First fill of the list, with no typed text yet.
        loadItems();
    }

    /**
     * Section of groups (when shown), then friends, both filtered by the typed text.
     */
    private void loadItems() {
        // Matching is case-insensitive substring: typing "An" gives filter "an", which matches
        // "Joanna" and "Dan" but not "Bob".
        String filter = mSpanChooseUser.getTypedText().toLowerCase();
        List<ChooseUserItem> items = new ArrayList<>();
        if (conversations != null) {
            List<ChooseUserItem> groups = new ArrayList<>();
            for (Conversation conversation : conversations) {
                if (matches(ConversationManager.getDisplayName(conversation), filter)) {
                    groups.add(new ChooseUserItem(1, conversation));
                }
            }
            // A header row (type 0) is added only above a section with at least one match.
            if (!groups.isEmpty()) {
                items.add(new ChooseUserItem(0, getString(R.string.Messages)));
                items.addAll(groups);
            }
        }
        List<ChooseUserItem> friendItems = new ArrayList<>();
        for (ServerFriend friend : friends) {
            if (matches(friend.getDisplayName(), filter)) {
                friendItems.add(new ChooseUserItem(1, friend));
            }
        }
        if (!friendItems.isEmpty()) {
            items.add(new ChooseUserItem(0, getString(R.string.Friends)));
            items.addAll(friendItems);
        } else if (items.isEmpty() && TextUtils.isEmpty(filter)) {
            items.add(new ChooseUserItem(3, ""));
        }
        // preselected, the showAll flag and the realm go with the rows on every reload, so the
        // adapter can mark or hide people already chosen.
        adapter.setData(items, preselected, getIntent().getBooleanExtra(EXTRA_SHOW_ALL, false), realm);
        adapter.notifyDataSetChanged();
    }

    private static boolean matches(String name, String filter) {
        // An empty filter matches every row, including those with a null name; a null name never
        // matches typed text.
        return TextUtils.isEmpty(filter) || (name != null && name.toLowerCase().contains(filter));
    }

    private void onRowClicked(ChooseUserItem item) {
        // Nothing happens for a missing row, a row with no data, or one whose isSelected() is
        // false.
        if (item == null || item.getData() == null || !item.isSelected()) {
            return;
        }
        // Single mode skips selection: the tapped person is used at once.
        if (single) {
            Person person = getPersonFromItem(item);
            // Null for a row whose data getPersonFromItem cannot map, such as a header.
            if (person == null) {
                return;
            }
            // For calls the tapped person goes through a permission request first, not through
            // finishWith.
            if (purpose == PURPOSE_CALL) {
                ChooseUserPermissions.requestPersonCall(this, person);
                return;
            }
            ArrayList<Person> persons = new ArrayList<>();
            persons.add(person);
            finishWith(persons);
            return;
        }
        // The tap toggles: checked is true when the row's uid is not yet selected; addPerson gets
        // maxCount and the token field along with the three data sets.
        boolean checked = !adapter.selectedPersons.containsKey(item.getUid());
        adapter.addPerson(checked, maxCount, item, mSpanChooseUser, conversations, friends, contacts);
        adapter.notifyDataSetChanged();
        // Refreshes the menu so Done or Send is enabled only while something is selected.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu item in single mode, where a tap finishes, or for calls, which use the call
        // buttons.
        if (!single && purpose != PURPOSE_CALL) {
            // The label is Send when the launcher set EXTRA_HAS_SEND, otherwise Done; the adapter
            // null check covers a menu built before onCreate set it.
            menu.add(Menu.NONE, MENU_DONE, Menu.NONE, getIntent().getBooleanExtra(EXTRA_HAS_SEND, false) ? R.string.Send : R.string.Done)
                    .setEnabled(adapter != null && adapter.getSelectedCount() > 0)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DONE) {
            finishWith(adapter.getSelectedPersons());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does what this screen was started for with the picked people.
     */
    private void finishWith(ArrayList<Person> persons) {
        // An empty pick leaves the screen open and does nothing.
        if (persons.isEmpty()) {
            return;
        }
        switch (purpose) {
            case PURPOSE_PICK: {
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("picked_persons", persons));
                finish();
                break;
            }
            case PURPOSE_TO_MEETING: {
                // Result code 1 here is not RESULT_OK (-1); the picked people travel under
                // "extra_choose_person" with the screen's log tag, an empty group name and the
                // camera flag from the launch.
                setResult(1, new Intent()
                        .putExtra("extra_as_from", getLogTag())
                        .putExtra("extra_group_name", "")
                        .putParcelableArrayListExtra("extra_choose_person", persons)
                        .putExtra(EXTRA_CAMERA_ON, getIntent().getBooleanExtra(EXTRA_CAMERA_ON, false)));
                finish();
                break;
            }
            case PURPOSE_NEW_CHAT: {
                // One person opens that chat; two or more become a new group whose chat is then
                // opened.
                if (persons.size() == 1) {
                    MessageActivity.launch(this, persons.get(0), getLogTag());
                    finish();
                } else {
                    createGroup(persons, true);
                }
                break;
            }
            case PURPOSE_SEND_CARD: {
                // Each picked chat gets the card in turn, and the screen closes without waiting
                // for any send.
                Person card = getIntent().getParcelableExtra(EXTRA_CARD);
                for (Person person : persons) {
                    MtcUserManager.sendNameCard(card, person);
                }
                finish();
                break;
            }
            case PURPOSE_GROUP_MEMBERS: {
                String groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
                // No group id: the picked people become a new group, as for a new chat with
                // several people.
                if (TextUtils.isEmpty(groupId)) {
                    createGroup(persons, true);
                } else {
                    addMembers(groupId, persons);
                }
                break;
            }
            case PURPOSE_NEW_GROUP: {
                createGroup(persons, false);
                break;
            }
            // PURPOSE_SHARE and any unknown code land here; both paths ask for permissions, and
            // the content is sent later from the share callbacks below.
            default: {
                if (getIntent().getBooleanExtra(EXTRA_SHARE_FROM_OTHER_APP, false)) {
                    ChooseUserPermissions.requestListAction(this, persons);
                } else {
                    ChooseUserPermissions.requestBatchAction(this, persons);
                }
                break;
            }
        }
    }

    private void createGroup(ArrayList<Person> persons, boolean openChat) {
        // The current user is left out of the member list handed to GroupManager.
        List<Person> members = new ArrayList<>();
        for (Person person : persons) {
            if (!person.isCurrentUser()) {
                members.add(person);
            }
        }
        // The name comes from EXTRA_GROUP_NAME, which the new-chat and card launches never put, so
        // those pass null; on failure the screen stays open and only the menu refreshes, so the
        // user can try again.
        bindLifecycle(GroupManager.createGroup(getIntent().getStringExtra(EXTRA_GROUP_NAME), members)
                .subscribe(group -> {
                    if (openChat) {
                        MessageActivity.launch(this, Person.fromIds(null, group.getGroupId(), group.getGroupName()), getLogTag());
                    } else {
                        // Returned to the caller of startForResult with the new group's id under
                        // "groupId".
                        setResult(RESULT_OK, new Intent().putExtra("groupId", group.getGroupId()));
                    }
                    finish();
                }, throwable -> invalidateOptionsMenu()));
    }

    private void addMembers(String groupId, List<Person> persons) {
        // Each member is built from the Person alone: uid, display name, a sort key made by
        // StringUtils.toPinyin from that name, and relation type 259.
        List<ServerMember> members = new ArrayList<>();
        for (Person person : persons) {
            ServerMember member = new ServerMember();
            member.setUid(person.getUid());
            member.setMemberName(person.getDisplayName());
            member.setSortKey(StringUtils.toPinyin(person.getDisplayName()));
            member.setRelationType(259);
            members.add(member);
        }
        bindLifecycle(GroupManager.addGroupMembers(groupId, members)
                .subscribe(result -> {
                    // The stored group is refreshed before the screen closes; a failure leaves the
                    // screen open.
                    ServerGroupHelpers.updateGroup(groupId);
                    finish();
                }, throwable -> invalidateOptionsMenu()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // ChooseUserPermissions maps the request code and grants to one of the callbacks below.
        ChooseUserPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Call-button handler: voice and video ask for permissions first, while the message button
     * acts like a new chat; with nothing selected it does nothing.
     */
    void onItemClicked(View view) {
        int id = view.getId();
        if (id == R.id.start_voice_call) {
            ChooseUserPermissions.requestAudioCall(this);
        } else if (id == R.id.start_video_call) {
            ChooseUserPermissions.requestVideoCall(this);
        } else if (id == R.id.start_message) {
            ArrayList<Person> persons = adapter.getSelectedPersons();
            if (persons.size() == 1) {
                MessageActivity.launch(this, persons.get(0), getLogTag());
                finish();
            } else if (persons.size() > 1) {
                createGroup(persons, true);
            }
        }
    }

    // Run by ChooseUserPermissions once the permissions of each request are held

    private void callSelected(boolean video) {
        ArrayList<Person> persons = adapter.getSelectedPersons();
        // One person gets a direct call; two or more get a new unnamed group first, and zero does
        // nothing.
        if (persons.size() == 1) {
            callPerson(persons.get(0), video);
        } else if (persons.size() > 1) {
            // Unlike createGroup, the current user is not filtered out of this list.
            bindLifecycle(GroupManager.createGroup("", new ArrayList<>(persons))
                    .subscribe(group -> {
                        ServerGroup stored = ServerGroupHelpers.findGroup(realm, group.getGroupId());
                        // The stored copy of the group's members is preferred, and the list from
                        // the server response is used when Realm has no such group yet; either is
                        // copied into a new list for the call.
                        ArrayList<ServerMember> members = new ArrayList<>(stored != null
                                ? stored.getMemberList() : group.getMemberList());
                        CallLauncher.startGroupCall(Person.fromIds(null, group.getGroupId(), group.getGroupName()),
                                video, true, members);
                        finish();
                    }, throwable -> invalidateOptionsMenu()));
        }
    }

    private void callPerson(Person person, boolean video) {
        // dataId from the launch, 0 if start with a dataId was not used.
        CallLauncher.startCall(this, person, video, getIntent().getIntExtra(EXTRA_DATA_ID, 0), getLogTag());
        finish();
    }

    /** Camera and microphone held: video call with the picked people. */
    void onAvCallGranted() {
        callSelected(true);
    }

    /** Microphone held: voice call with the picked people. */
    void onVoiceCallGranted() {
        callSelected(false);
    }

    /** Camera and microphone held: video call with the picked people. */
    void onVideoCallGranted() {
        callSelected(true);
    }

    /** Microphone held: voice call with the picked people. */
    void onVideoCallFallbackGranted() {
        callSelected(false);
    }

    /** Camera and microphone held: video call with one person. */
    void videoCallPerson(Person person) {
        callPerson(person, true);
    }

    /** Storage held: shares the content from another app to one chat and opens it. */
    void shareFromOtherAppTo(Person person) {
        // Sends the shared content, then opens that chat with the origin "direct_share".
        share(person);
        MessageActivity.launchWithOrigin(this, person, "direct_share", true);
        finish();
    }

    /** Storage held: shares the content from another app to each chat. */
    void shareFromOtherAppToEach(ArrayList<Person> persons) {
        // One chat is handled like shareFromOtherAppTo and opened; several chats each get the
        // content and the screen closes without opening any.
        if (persons.size() == 1) {
            shareFromOtherAppTo(persons.get(0));
            return;
        }
        for (Person person : persons) {
            share(person);
        }
        finish();
    }

    /** Storage held: shares the content to one chat. */
    void shareTo(Person person) {
        share(person);
        finish();
    }

    /** Storage held: shares the content to each chat. */
    void shareToEach(ArrayList<Person> persons) {
        for (Person person : persons) {
            share(person);
        }
        finish();
    }

    private void share(Person person) {
        // RESULT_OK is set again for each person, so the caller sees success once any share has
        // started.
        setResult(RESULT_OK);
        Intent intent = getIntent();
        String text = intent.getStringExtra(EXTRA_SHARE_TEXT);
        // Text is sent only when non-empty; the image and video paths are handed on as read, even
        // when their extras are missing.
        if (!TextUtils.isEmpty(text)) {
            MessageShare.sendToPerson(text, person);
        }
        MessageShare.shareImageTo(this, intent.getStringExtra(EXTRA_SHARE_IMG_PATH), person);
        MessageShare.shareVideoTo(this, intent.getStringExtra(EXTRA_SHARE_VIDEO_PATH), person);
    }

    /** Contacts held: the list is loaded again. */
    void onContactsGranted() {
        // Rebuilds the list now that contacts are readable.
        loadItems();
    }

    /** Contacts refused this time: the list stays as it is. */
    void onContactsDenied() {
    }

    /** Contacts refused for good: the rationale points to the settings. */
    void onContactsNeverAskAgain() {
        Permissions.showContactsRationale(this);
    }

    /** Camera refused for good. */
    void onCameraNeverAskAgain() {
        Permissions.showCameraRationale(this);
    }

    /** Microphone refused for good. */
    void onMicrophoneNeverAskAgain() {
        Permissions.showMicrophoneRationale(this);
    }

    /** Storage refused for good. */
    void onStorageNeverAskAgain() {
        // Explains the storage need with a dialog of title and message only; the third argument is
        // null.
        Permissions.buildPermissionDialog(this, getString(R.string.Permission_storage),
                getString(R.string.Permission_share_image_video), null);
    }
}
