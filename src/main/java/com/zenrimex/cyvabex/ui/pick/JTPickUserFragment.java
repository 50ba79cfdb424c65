/*
 * Shows a selectable list of people built from Realm query results and reports the outcome through
 * RxBus events. Arguments read in onCreate set the mode: with no group id the list merges recent
 * call-log relations with friends, and with a group id it lists that group's members other than
 * the current user, plus the group record for type 6. Change listeners on these result sets
 * rebuild the adapter data, and onDestroyView removes them. A row tap either confirms at once
 * (single mode) or toggles selection after an optional check. The confirm button posts a result,
 * runs an optional confirm function first, or, when not first class, adds the chosen people to
 * groupIdSecond while the UI shows loading.
 */
package com.zenrimex.cyvabex.ui.pick;

import com.cyvabex.ui.ThemeDrawables;
import com.zenrimex.cyvabex.utils.ClickThrottle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvabex.R;
import com.zenrimex.cyvabex.base.BaseFragment;
import com.zenrimex.cyvabex.calllog.CallLogRelation;
import com.zenrimex.cyvabex.calllog.CallLogRelationQuery;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerGroupHelpers;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.friend.FriendChecker;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.rx.ContextRequest;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent;
import com.zenrimex.cyvabex.ui.addfriend.AddFriendsActivity;
import com.zenrimex.cyvabex.ui.group.GroupInfoActivity;
import com.zenrimex.cyvabex.ui.infocard.InfoActivity;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DeviceUtils;
import com.zenrimex.cyvabex.utils.GroupRequests;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.OrderedRealmCollection;

import java.util.ArrayList;
import java.util.List;

public class JTPickUserFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.top_menu)
    ImageView mTopMenu;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.close)
    ImageView mClose;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.invite)
    ProgressLoadingButton mInvite;

    /**
     * Mode from the "type" argument: 1 to 6 each choose their own title, header and button text,
     * and any other value uses the firstClass and groupId based group wording.
     */
    private int pickType;
    private String groupId;
    /**
     * Read only by inviteMembers, as the group the selected people are added to.
     */
    private String groupIdSecond;
    private PickUserButtonClickFunction buttonClickFunction;
    private PickUserItemCheckFunction itemCheckFunction;
    private PickUserAdapter adapter;
    /**
     * Never null after readArguments, which falls back to an empty list; passed to the adapter.
     */
    private List<String> disabledUids;
    /**
     * Defaults to true. When false, confirming adds members instead of posting a result, and the
     * close view shows the back icon and posts a back event.
     */
    private boolean firstClass;
    /**
     * Defaults to true. When false, a row tap confirms that single item at once instead of
     * toggling it.
     */
    private boolean multipleMode;

    /**
     * Only one pair is queried, chosen by setupRecyclerView: callLogs and friends when groupId is
     * empty, otherwise members, plus group for type 6. The rest stay null, which the listeners and
     * onDestroyView rely on.
     */
    private RealmResults<CallLogRelation> callLogs;
    private RealmResults<ServerFriend> friends;
    private RealmResults<ServerMember> members;
    private RealmResults<ServerGroup> group;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pick_user;
    }

    protected boolean isTitleBarVisible() {
        return true;
    }

    /**
     * Expects the Bundle set by newInstance; a null bundle fails on the first read.
     */
    protected void readArguments(Bundle args) {
        pickType = args.getInt("type");
        groupId = args.getString("group_id");
        groupIdSecond = args.getString("group_id_second");
        disabledUids = args.getStringArrayList("disabled_uids");
        if (disabledUids == null) {
            disabledUids = new ArrayList<>();
        }
        firstClass = args.getBoolean("first_class", true);
        buttonClickFunction = args.getParcelable("button_click_function");
        itemCheckFunction = args.getParcelable("item_check_function");
        multipleMode = args.getBoolean("multiple_mode", true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
        // The retained instance keeps these parsed fields across activity recreation, and onCreate
        // is not called again for it.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupTitleAndButtons();
        setupRecyclerView();
    }

    private void setupTitleAndButtons() {
        mTopMenu.setVisibility(View.GONE);
        if (pickType == 1) {
            mInvite.setText(R.string.pick_user_confirm);
            mTitle.setText(R.string.pick_friends_title);
        } else if (pickType == 2) {
            mInvite.setText(R.string.pick_user_confirm);
            mTitle.setText(R.string.pick_members_title);
        } else if (pickType == 3) {
            mInvite.setText(R.string.pick_group_confirm);
            mTitle.setText(R.string.pick_group_title);
        } else if (pickType == 4) {
            mInvite.setText(R.string.pick_user_confirm);
            mTitle.setText(R.string.pick_contacts_title);
        } else if (pickType == 5) {
            mInvite.setText(R.string.pick_user_confirm);
            mTitle.setText(R.string.pick_participants_title);
        } else if (pickType == 6) {
            mInvite.setText(R.string.pick_user_confirm);
            mTitle.setText(R.string.pick_participants_title);
        } else {
            // Any type outside 1 to 6: button and title depend on firstClass, and the first-class
            // title also depends on whether groupId is empty.
            mInvite.setText(firstClass ? R.string.pick_user_confirm_first_class : R.string.pick_user_confirm_second_class);
            mTitle.setText(firstClass ? (TextUtils.isEmpty(groupId) ? R.string.pick_user_title_new_group : R.string.pick_user_title_group) : R.string.pick_user_title_second_class);
        }
        mClose.setImageResource(firstClass ? R.drawable.ic_pick_close : R.drawable.ic_pick_back);
        ViewUtils.tint(mClose, ContextCompat.getColor(requireContext(), R.color.pick_close_tint));

        ViewTintUtils.applyBackground(mInvite, ThemeDrawables.getThemeColor(requireContext()));
    }

    private void setupRecyclerView() {
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Turns off the change cross-fade, so rows rebound after a selection toggle or a data
        // rebuild do not flash.
        itemAnimator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(itemAnimator);
        mRecyclerView.setLayoutManager(new FixLinearLayoutManager(requireContext()));

        if (TextUtils.isEmpty(groupId)) {
            // Example: type 1 gives false, type 3 gives true, and any other type uses firstClass,
            // so type 4 with the default arguments gives true.
            boolean isFromMessageEditor = false;
            if (pickType == 1) {
                isFromMessageEditor = false;
            } else if (pickType == 3) {
                isFromMessageEditor = true;
            } else {
                isFromMessageEditor = firstClass;
            }

            callLogs = CallLogRelationQuery.queryRecent(realm, isFromMessageEditor);
            callLogs.addChangeListener(this::onCallLogsUpdated);

            // The Realm like wildcard keeps only friends whose uid begins with "9999_".
            friends = FriendChecker.queryFriends(realm).where().like("uid", "9999_*").findAll();
            friends.addChangeListener(this::onFriendsUpdated);

            // The initial list is built synchronously here; the change listeners replace it later
            // with setNewData.
            adapter = new PickUserAdapter(new PickItemListBuilder(callLogs, friends).build(), disabledUids, multipleMode);
        } else {
            // The current user's own membership id comes from ServerMember.joinId(groupId, own
            // uid) and is excluded. Members are sorted ascending by relationType.
            members = realm.where(ServerMember.class)
                    .equalTo("serverGroup.id", groupId)
                    .notEqualTo("id", ServerMember.joinId(groupId, JTProfileManager.getInstance().getUid()))
                    .sort("relationType", Sort.ASCENDING).findAll();

            // For other types group stays null, and the list builders receive a null group.
            if (pickType == 6) {
                group = ServerGroupHelpers.queryGroupById(realm, groupId);
                group.addChangeListener(this::onGroupUpdated);
            }

            members.addChangeListener(this::onMembersUpdated);

            // first(null) returns null instead of throwing when the group query has no match.
            adapter = new PickUserAdapter(new PickItemListBuilder(members, group == null ? null : (ServerGroup) ((OrderedRealmCollection) group).first(null), requireContext()).build(),
                    disabledUids, multipleMode);
        }
        final View emptyView = View.inflate(requireContext(), R.layout.pick_user_empty, null);
        adapter.setEmptyView(emptyView);
        // Shows the header together with the empty view, so the header actions stay usable while
        // the list is empty.
        adapter.setHeaderAndEmpty(true);
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemClickListener(this);
        adapter.setHeaderView(createHeaderView());
        adapter.bindToRecyclerView(mRecyclerView);
    }

    /**
     * Both call-log and friend listeners ignore their argument and rebuild from the two fields, so
     * a change in either set rebuilds the merged list.
     */
    private void onCallLogsUpdated(RealmResults<CallLogRelation> newCallLogs) {
        adapter.setNewData(new PickItemListBuilder(callLogs, friends).build());
    }

    private void onFriendsUpdated(RealmResults<ServerFriend> newFriends) {
        adapter.setNewData(new PickItemListBuilder(callLogs, friends).build());
    }

    private void onGroupUpdated(RealmResults<ServerGroup> newGroup) {
        // Registered only when group is non-null, so this path needs no null check.
        adapter.setNewData(new PickItemListBuilder(members, (ServerGroup) ((OrderedRealmCollection) group).first(null), requireContext()).build());
    }

    private void onMembersUpdated(RealmResults<ServerMember> newMembers) {
        adapter.setNewData(new PickItemListBuilder(members, group != null ? (ServerGroup) ((OrderedRealmCollection) group).first(null) : null, requireContext()).build());
    }

    /**
     * Removing the listeners stops Realm updates from reaching an adapter whose view is gone. The
     * result fields are kept, and the next onViewCreated queries them again.
     */
    @Override
    public void onDestroyView() {
        if (callLogs != null) {
            callLogs.removeAllChangeListeners();
        }
        if (friends != null) {
            friends.removeAllChangeListeners();
        }
        if (members != null) {
            members.removeAllChangeListeners();
        }
        if (group != null) {
            group.removeAllChangeListeners();
        }
        super.onDestroyView();
    }

    private View createHeaderView() {
        View header;
        if (pickType == 1) {
            header = View.inflate(requireContext(), R.layout.pick_user_header_single, null);
            VectorCompatTextView left = header.findViewById(R.id.header_text);
            left.setText(R.string.pick_friends_header_add);
            header.setOnClickListener(this::onAddFriendsHeaderClick);
        } else if (pickType == 2 || pickType == 4 || pickType == 6) {
            header = new Space(requireContext());
        } else if (pickType == 3) {
            header = View.inflate(requireContext(), R.layout.pick_user_header_actions, null);
            VectorCompatTextView left = header.findViewById(R.id.header_left_text);
            VectorCompatTextView right = header.findViewById(R.id.header_right_text);
            left.setText(R.string.pick_group_header_create);
            right.setText(R.string.pick_group_header_join);
            left.setVectorDrawableStart(R.drawable.ic_pick_group_create);
            // These handlers only post events; whatever subscribes to RxBus performs the create or
            // join.
            header.findViewById(R.id.header_left).setOnClickListener(JTPickUserFragment::onCreateGroupClick);
            header.findViewById(R.id.header_right).setOnClickListener(JTPickUserFragment::onJoinGroupClick);
        } else {
            // For other types the header depends on groupId. With no group it offers add-friends
            // and join actions; with a group, tapping the single header posts an invite for the
            // whole member list.
            if (TextUtils.isEmpty(groupId)) {
                header = View.inflate(requireContext(), R.layout.pick_user_header_actions, null);
                header.findViewById(R.id.header_left).setOnClickListener(this::onAddFriendsClick);
                header.findViewById(R.id.header_right).setOnClickListener(JTPickUserFragment::onJoinGroupEmptyClick);
            } else {
                header = View.inflate(requireContext(), R.layout.pick_user_header_single, null);
                header.setOnClickListener(this::onSendInviteClick);
            }
        }
        return header;
    }

    private void onAddFriendsHeaderClick(View view) {
        startActivity(AddFriendsActivity.Companion.createIntent(requireContext(), "friendsGroupsAddFriends"));
    }

    private static void onCreateGroupClick(View view) {
        RxBus.getInstance().post(new PickCreateGroupEvent());
    }

    private static void onJoinGroupClick(View view) {
        RxBus.getInstance().post(new PickJoinGroupEvent());
    }

    private void onAddFriendsClick(View view) {
        startActivity(AddFriendsActivity.Companion.createIntent(requireContext(), "friendsGroupsAddFriends"));
    }

    private static void onJoinGroupEmptyClick(View view) {
        RxBus.getInstance().post(new PickJoinGroupEvent());
    }

    /**
     * Reached only when groupId is non-empty, so members is non-null. It collects the uid of every
     * current member, excluding the user, and posts them with groupId.
     */
    private void onSendInviteClick(View view) {
        List<String> memberUids = com.google.common.collect.Lists.newArrayList();
        for (ServerMember member : this.members) {
            memberUids.add(member.getUid());
        }
        RxBus.getInstance().post(new PickGroupInviteEvent(this.groupId, memberUids));
    }

    /**
     * A 60dp spacer that updateInviteButton adds as footer while the invite button is visible,
     * giving the list extra bottom space.
     */
    private View createFooterView() {
        Space footer = new Space(requireContext());
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(requireContext(), 60.0F)));
        return footer;
    }

    /**
     * In first-class mode close posts a result event built without a list; otherwise it posts a
     * back event.
     */
    @OnClick(R.id.close)
    void onCloseClick() {
        if (firstClass) {
            RxBus.getInstance().post(new PickUserResultEvent());
        } else {
            RxBus.getInstance().post(new PickUserBackEvent());
        }
    }

    @OnClick(R.id.invite)
    void onButtonClick() {
        List<PickUserItem> selectedItems = adapter.getSelectedItems();
        confirmSelection(selectedItems);
    }

    /**
     * Items without a Person are dropped. There are three outcomes: when not first class, the
     * people are added to groupIdSecond; with no confirm function, the result is posted at once;
     * otherwise the function decides.
     */
    private void confirmSelection(List<PickUserItem> selectedItems) {
        final List<Person> selectedPersons = com.google.common.collect.Lists.newArrayList();
        for (PickUserItem item : selectedItems) {
            final Person person = item.getPerson();
            if (person == null) continue;
            selectedPersons.add(person);
        }

        if (!firstClass) {
            inviteMembers(selectedPersons);
            return;
        }

        if (buttonClickFunction == null) {
            RxBus.getInstance().post(new PickUserResultEvent(selectedPersons));
            return;
        }

        // The function's Observable may emit several booleans. Only true passes, and zipWith
        // against a one-item source lets at most one result through, so at most one result event
        // is posted. The chain is disposed when the view is destroyed.
        Observable.just(selectedPersons)
                .flatMap(this::pickWithFunction)
                .filter(JTPickUserFragment::passBoolean)
                .zipWith(Observable.just(selectedPersons), JTPickUserFragment::listResult)
                .doOnNext(JTPickUserFragment::postPickResult)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe();
    }

    /**
     * Passes the fragment itself so the function can act on it, for example to show UI before
     * answering.
     */
    private ObservableSource<Boolean> pickWithFunction(List<Person> persons) throws Exception {
        return buttonClickFunction.confirm(persons, this);
    }

    private static boolean passBoolean(Boolean aBoolean) throws Exception {
        return aBoolean;
    }

    private static void postPickResult(List<Person> selectedPersons) throws Exception {
        RxBus.getInstance().post(new PickUserResultEvent(selectedPersons));
    }

    /**
     * Opens a detail screen for the tapped child view. Type 6 never opens one, and unselectable
     * items, rapid repeat clicks and a finishing activity are ignored too. Group uids open
     * GroupInfoActivity; others open InfoActivity with groupId, which may be null.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        final PickUserItem item = (PickUserItem) adapter.getItem(position);
        if (pickType == 6) {
            return;
        }
        if (item == null || !item.isSelectable()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (ClickThrottle.isRapidClick() || activity == null || activity.isFinishing()) {
            return;
        }
        final Person person = item.getPerson();
        if (person == null) {
            return;
        }

        if (UserIdUtils.isGroupId(person.getUid())) {
            GroupInfoActivity.launch(activity, person.getUid(), view, null);
        } else {
            InfoActivity.Companion.start(requireContext(), person, groupId);
        }
    }

    /**
     * Taps are ignored while the invite button shows loading, which keeps the selection unchanged
     * during inviteMembers.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (mInvite.isLoading()) {
            return;
        }
        final PickUserItem item = (PickUserItem) adapter.getItem(position);
        if (item == null || !item.isSelectable()) {
            return;
        }

        if (!multipleMode) {
            confirmSelection(com.google.common.collect.Lists.newArrayList(new PickUserItem[]{item}));
            return;
        }

        // The ContextRequest flag records whether an itemCheckFunction exists; without one,
        // checkItemCheckable lets the toggle through.
        Observable.just(new ContextRequest(itemCheckFunction != null, item))
                .flatMap(this::checkItemCheckable)
                .filter(JTPickUserFragment::asBoolean)
                .zipWith(Observable.just(item), JTPickUserFragment::selectResult)
                .doOnNext(this::toggleItem)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe();
    }

    /**
     * The function gets whether this item is already selected and the current selection size.
     * Example: with 3 items selected, tapping an unselected item asks (false, 3), and the toggle
     * happens only if it answers true.
     */
    private ObservableSource<Boolean> checkItemCheckable(ContextRequest request) throws Exception {
        if (!(Boolean) request.getFirst()) {
            return Observable.just(true);
        }
        return itemCheckFunction.isItemCheckable(adapter.getSelectedItems().contains(request.getSecond()), adapter.getSelectedItems().size());
    }

    private static boolean asBoolean(Boolean aBoolean) throws Exception {
        return aBoolean;
    }

    /**
     * Drops the boolean and passes the item on. Zipping with a one-item source means at most one
     * toggle per tap.
     */
    private static PickUserItem selectResult(Boolean aBoolean, PickUserItem pickItem) throws Exception {
        return pickItem;
    }

    /**
     * Flips the item's selection, then refreshes the button and footer from the new selection.
     */
    private void toggleItem(PickUserItem item) throws Exception {
        adapter.toggleSelection(item);
        updateInviteButton();
    }

    /**
     * The button and footer appear only while at least one item is selected; the last deselection
     * hides them again.
     */
    private void updateInviteButton() {
        if (!adapter.getSelectedItems().isEmpty()) {
            mInvite.setVisibility(View.VISIBLE);
            adapter.setFooterView(createFooterView());
        } else {
            mInvite.setVisibility(View.GONE);
            adapter.removeAllFooterView();
        }
    }

    /**
     * Drops the boolean so the selected list reaches postPickResult.
     */
    private static List<Person> listResult(Boolean aBoolean, List<Person> persons) throws Exception {
        return persons;
    }

    /**
     * Each person becomes a ServerMember with uid, display name and relationType 259. A failed
     * request is turned into an empty completion, so no back event is posted, while doFinally
     * still restores the close view and button.
     */
    void inviteMembers(final List<Person> selectedPersons) {
        final List<ServerMember> members = com.google.common.collect.Lists.newArrayList();
        for (Person person : selectedPersons) {
            final ServerMember member = new ServerMember();
            member.setUid(person.getUid());
            member.setMemberName(person.getDisplayName());
            member.setRelationType(259);
            members.add(member);
        }
        GroupRequests.addMembers(requireActivity(), groupIdSecond, members).onErrorResumeNext(Observable.empty())
                .doOnNext(JTPickUserFragment::onInviteSuccess)
                .doOnSubscribe(this::onInviteSubscribed)
                .doFinally(this::stopInviting)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe();
    }

    /**
     * Posts a back event for each emitted response; the string itself is not read.
     */
    private static void onInviteSuccess(String s) throws Exception {
        RxBus.getInstance().post(new PickUserBackEvent());
    }

    /**
     * Shows loading as soon as the request is subscribed, before any response.
     */
    private void onInviteSubscribed(io.reactivex.disposables.Disposable disposable) throws Exception {
        startInviting();
    }

    /**
     * The Bundle is read in onCreate by readArguments, so it must carry the keys read there, such
     * as "type", "group_id" and "multiple_mode".
     */
    public static JTPickUserFragment newInstance(Bundle args) {
        JTPickUserFragment fragment = new JTPickUserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Disables close, shows the button spinner and posts PickUserEnableEvent(false); stopInviting
     * undoes each of the three steps.
     */
    public void startInviting() {
        mClose.setEnabled(false);
        mInvite.showLoading();
        RxBus.getInstance().post(new PickUserEnableEvent(false));
    }

    public void stopInviting() {
        mClose.setEnabled(true);
        mInvite.hideLoading();
        RxBus.getInstance().post(new PickUserEnableEvent(true));
    }

    @Override
    public String getPageName() {
        return "pickUser";
    }
}
