/*
 * Shows the user's families in a paged header above a list of shared features, and handles
 * renaming a family, removing members and sending renewal reminders. A Realm query of ServerFamily
 * rows is opened in onViewCreated and handed to a FamilyPagerAdapter inside the list's first
 * header. Each change to that query calls updateFamilies, which refreshes the pager and its
 * indicator. A tap on a page stores a copy of the tapped family in selectedFamily, and the name
 * menu, the rename screen and its result all read that field afterwards. Member removal runs
 * through an Rx chain that shows a progress dialog on subscribe and dismisses it on terminate or
 * dispose.
 */
package com.zenrimex.cyvabex.ui.family;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.common.collect.Lists;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.BasicSingleSelectActivity;
import com.zenrimex.cyvabex.UserNameEditActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.base.LazyLoadFragment;
import com.zenrimex.cyvabex.common.BaseDialogFragment;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.db.ContactProfile;
import com.zenrimex.cyvabex.db.ServerFamily;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.family.FamilyApi;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.plus.FamilyDialog;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.FixedCirclePageIndicator;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.cyvabex.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.OrderedRealmCollection;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Serves as its own Realm change listener for the family query and as the click listener for the
 * feature rows.
 */
public class FamilyMainFragment extends LazyLoadFragment implements BaseQuickAdapter.OnItemClickListener, RealmChangeListener<RealmResults<ServerFamily>> {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * Holds a copy of the family last tapped in the pager and is set in
     * FamilyPagerAdapter.onClick. It is null until the first tap, and a tap on the create page
     * sets it back to null. The rename flow in onActivityResult reads its id and name.
     */
    private ServerFamily selectedFamily;
    /**
     * Kept as a field so that onDestroyView can remove the listener and so that the pager adapter
     * reads the same live results.
     */
    private RealmResults<ServerFamily> families;

    @Override
    public void onChange(RealmResults<ServerFamily> families) {
        // The pager adapter already holds these same results, so only the premium flag and the
        // page views need refreshing.
        updateFamilies(families);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_family_main;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Waits for the first layout pass so the host toolbar has a measured bottom edge before
        // the fragment is pushed below it. The listener removes itself, so the margin is set only
        // once.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtils.removeLayoutListener(getView(), this);
                // The cast requires the host activity to be a FamilyHomeActivity.
                ViewUtils.setTopMargin(getView(), ((FamilyHomeActivity)requireActivity()).getToolbarBottom());
            }
        });
        // Must run before createPagerHeader below, which passes this query to the pager adapter.
        families = FamilyApi.queryServerFamilies(realm);
        families.addChangeListener(this);

        recyclerView.setLayoutManager(new FixLinearLayoutManager(getContext()));
        // The feature list starts empty, so the recycler shows only the two headers and the
        // footer.
        SharedFeatureAdapter sharedFeatureAdapter = new SharedFeatureAdapter(Lists.newArrayList(
                new FeatureItem[]{}
        ));
        // updateFamilies looks for the pager and the indicator inside the header layout that this
        // header view is added to.
        sharedFeatureAdapter.addHeaderView(createPagerHeader());
        sharedFeatureAdapter.addHeaderView(createSharedHeader());
        sharedFeatureAdapter.addFooterView(createSharedFooter());
        sharedFeatureAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(sharedFeatureAdapter);
    }

    @Override
    public void onDestroyView() {
        // Detaches the fragment from the query so that Realm changes arriving after the view is
        // gone do not reach updateFamilies and its recycler lookup.
        families.removeAllChangeListeners();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request 2 is the name editor started below. Request 1 is the single-choice menu
            // opened from a family name, where item id 1 means Edit name.
            if (requestCode == 2) {
                // The new name is sent to the server. On failure the error is shown and then
                // replaced by 0, so the stream completes instead of passing an error to subscribe.
                addDisposable(Observable.just(UserNameEditActivity.getNameExtra(data))
                        .flatMap(this::renameFamily)
                        .doOnError(this::showRenameError)
                        .onErrorReturnItem(0)
                        .subscribe());
            } else if (requestCode == 1
                    && BasicSingleSelectActivity.getSelectedId(data) == 1) {
                // Opens the name editor prefilled with the selected family's name, and its result
                // comes back with request code 2. selectedFamily was set by the name tap that
                // opened the menu.
                UserNameEditActivity.startFromFragmentWithHint(this,
                        getString(R.string.title_edit_name, selectedFamily.getName()),
                        selectedFamily.getName(),
                        getString(R.string.CyvaBex_Premium_Family_name_hint),
                        true,
                        2);
            }
        }
    }

    /**
     * Uses selectedFamily's id, so the rename goes to the family whose name was tapped.
     */
    private ObservableSource<Integer> renameFamily(String name) throws Exception {
        return FamilyApi.setOrgName(requireContext(), selectedFamily.getFamilyId(), name);
    }

    private void showRenameError(Throwable e) throws Exception {
        FamilyApi.showPurchaseError(getContext(), e);
    }

    private View createPagerHeader() {
        View view = View.inflate(requireContext(), R.layout.layout_family_main_viewpager, null);
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        FixedCirclePageIndicator pageIndicator = view.findViewById(R.id.pager_indicator);
        // The user counts as premium when the profile expiry time is zero or more. A user who is
        // not premium gets one extra page at the end.
        FamilyPagerAdapter adapter = new FamilyPagerAdapter(families, ProfileManager.getInstance(getContext()).getPremiumExpireTime() >= 0);
        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);
        return view;
    }

    private View createSharedHeader() {
        return View.inflate(requireContext(), R.layout.row_item_family_shared_features_header, null);
    }

    private View createSharedFooter() {
        return View.inflate(requireContext(), R.layout.row_item_family_shared_features_footer, null);
    }

    public void updateFamilies(RealmResults<ServerFamily> families) {
        // The cast relies on onViewCreated having installed the SharedFeatureAdapter. The pager
        // views are looked up again on every call rather than being kept as fields.
        BaseQuickAdapter adapter = ((BaseQuickAdapter) recyclerView.getAdapter());
        ViewPager viewPager = adapter.getHeaderLayout().findViewById(R.id.viewPager);
        if (viewPager != null && viewPager.getAdapter() != null) {
            FamilyPagerAdapter pagerAdapter = (FamilyPagerAdapter) viewPager.getAdapter();
            // The premium state is read again because the extra create page depends on it.
            pagerAdapter.setPremium(ProfileManager.getInstance(getContext()).getPremiumExpireTime() >= 0);
            // getItemPosition returns POSITION_NONE, so this call rebuilds every page from the
            // current data.
            pagerAdapter.notifyDataSetChanged();
        }
        FixedCirclePageIndicator pageIndicator = adapter.getHeaderLayout().findViewById(R.id.pager_indicator);
        if (pageIndicator != null) {
            // The page count may have changed, so the indicator is refreshed and laid out again.
            pageIndicator.refresh();
            pageIndicator.requestLayout();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Every feature row opens the same wallet family dialog, passing along the tapped
        // position.
        Bundle familyDialog = FamilyDialog.createArguments(position, "wallet");
        BaseDialogFragment.show(requireContext(), FamilyDialog.class, getChildFragmentManager(), familyDialog);
    }

    @Override
    protected boolean usesRealm() {
        // The query in onViewCreated and the buddy lookup in the pager both read the inherited
        // realm field.
        return true;
    }

    /**
     * Pairs a string resource for the title with a drawable resource for the icon of one feature
     * row.
     */
    private class FeatureItem {
        int titleRes;
        int drawableRes;

        FeatureItem(int drawableRes, int titleRes) {
            this.drawableRes = drawableRes;
            this.titleRes = titleRes;
        }
    }

    /**
     * bindFeature casts itemView, so the root of the row layout must be a VectorCompatTextView.
     */
    class SharedFeatureAdapter extends BaseQuickAdapter<FeatureItem, BaseViewHolder> {

        SharedFeatureAdapter(List<FeatureItem> data) {
            super(R.layout.row_item_family_shared_features, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FeatureItem item) {
            bindFeature(helper, item);
        }

        protected void bindFeature(BaseViewHolder helper, FeatureItem item) {
            VectorCompatTextView view = (VectorCompatTextView) helper.itemView;
            view.setText(item.titleRes);
            view.setVectorDrawableLeft(item.drawableRes);
            view.setVectorDrawableStart(item.drawableRes);
        }
    }

    /**
     * Fills the member grid on one family page.
     */
    class FamilyMemberAdapter extends BaseQuickAdapter<ContactProfile, BaseViewHolder> {

        FamilyMemberAdapter(List<ContactProfile> data) {
            super(R.layout.row_item_family_member, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ContactProfile item) {
            bindMember(helper, item);
        }

        protected void bindMember(BaseViewHolder helper, ContactProfile item) {
            AvatarView avatarView = helper.getView(R.id.avatar);
            avatarView.setFromDbContact(item);
            ViewCompat.setTransitionName(avatarView, ConversationKeys.conversationKey(item));
            // The secondary text reads You for the signed-in user, Waiting for a member of type 4,
            // and is empty otherwise. The organizer icon's visibility follows the test type == 1.
            helper.setText(R.id.text_primary, item.getDisplayName())
                    .setText(R.id.text_secondary,
                            ProfileManager.getInstance().getUid().equals(item.getUid()) ?
                                    getString(R.string.You) :
                                    item.getType() == 4 ?
                                            getString(R.string.Waiting) : "")
                    .setGone(R.id.iv_organizer, item.getType() == 1);
        }
    }

    /**
     * Builds one page per family and, for a user who is not premium, a trailing create page. It
     * also handles taps on page controls and long presses on member cells.
     */
    class FamilyPagerAdapter extends PagerAdapter implements View.OnClickListener, BaseQuickAdapter.OnItemLongClickListener {

        private boolean isPremium;
        private RealmResults<ServerFamily> families;

        FamilyPagerAdapter(RealmResults<ServerFamily> families, boolean isPremium) {
            this.families = families;
            this.isPremium = isPremium;
        }

        void setPremium(boolean premium) {
            isPremium = premium;
        }

        // One extra page offering to create a family when the user has none of their own
        @Override
        public int getCount() {
            // For example, with two families and isPremium false this returns 3 and position 2 is
            // the create page. With isPremium true it returns 2.
            return families.size() + (isPremium ? 0 : 1);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as stale, so notifyDataSetChanged destroys and re-instantiates all
            // of them.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(container.getContext(), R.layout.layout_family_main_item, null);
            container.addView(view);
            TextView name = view.findViewById(R.id.tv_name);
            TextView expire = view.findViewById(R.id.tv_expire);
            TextView createOne = view.findViewById(R.id.tv_create_one_family);
            RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
            ViewGroup llExpire = view.findViewById(R.id.ll_expire);
            TextView tvExpire = view.findViewById(R.id.tv_expire_description);
            Button btnRemind = view.findViewById(R.id.btn_remind_now);
            TextView btnAddMember = view.findViewById(R.id.btn_add_member);
            btnAddMember.setOnClickListener(this);
            ViewTintUtils.applyBackground(btnAddMember, ContextCompat.getColor(requireContext(), R.color.premium_family_color));
            ViewTintUtils.applyBackground(btnRemind, ContextCompat.getColor(requireContext(), R.color.premium_family_color));
            // On the create page the add button keeps its listener but has a null tag. Tapping it
            // sets selectedFamily to null, and onClick then opens the wallet dialog.
            if (!isPremium && position >= getCount() - 1) {
                name.setVisibility(View.INVISIBLE);
                expire.setVisibility(View.INVISIBLE);
                btnAddMember.setText(getString(R.string.CyvaBex_Premium_Family_create_text));
                recyclerView.setVisibility(View.GONE);
                createOne.setVisibility(View.VISIBLE);
                name.setOnClickListener(null);
                btnRemind.setOnClickListener(null);
                name.setTag(null);
                btnAddMember.setTag(null);
                btnRemind.setTag(null);
                return view;
            }
            // The create page is handled above, so this position always falls within the family
            // results.
            ServerFamily family = families.get(position);
            name.setText(family.getName());
            // The timestamp is treated as milliseconds and formatted in the device's default date
            // style.
            expire.setText(getString(R.string.expire_date,
                    SimpleDateFormat.getDateInstance().format(new Date(family.getTimestamp()))));
            // Members are sorted by status and then by join time, both ascending.
            FamilyMemberAdapter adapter = new FamilyMemberAdapter(((OrderedRealmCollection) family.getMembers())
                    .sort(new String[]{"memberStatus", "joinTime"}, new Sort[]{Sort.ASCENDING, Sort.ASCENDING}));
            adapter.setOnItemLongClickListener(this);
            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            // Turning off change animations stops member rows from cross-fading when the data
            // updates.
            itemAnimator.setSupportsChangeAnimations(false);
            recyclerView.setItemAnimator(itemAnimator);
            recyclerView.setAdapter(adapter);
            // The column count equals the member count for up to two members and is 3 otherwise.
            // For example, 1 member gives 1 column, 2 give 2 and 5 give 3.
            recyclerView.setLayoutManager(new GridLayoutManager(requireContext(),
                    family.getMembers().size() <= 2 ? family.getMembers().size() % 3 : 3));
            name.setOnClickListener(this);
            name.setTag(family);
            btnAddMember.setTag(family);
            // The add button is enabled only while there are fewer listed members than
            // getMemberCount, for example 3 of 5.
            btnAddMember.setEnabled(family.getMembers().size() < family.getMemberCount());
            // When isMember is true the page shows the add button, the organizer expiry text and
            // Renew. Otherwise it shows the member text and Remind.
            btnAddMember.setVisibility(family.isMember() ? View.VISIBLE : View.GONE);
            // The expiry notice appears only for a family that is not enabled.
            llExpire.setVisibility(family.isEnabled() ? View.GONE : View.VISIBLE);
            tvExpire.setText(family.isMember()
                    ? R.string.Premium_Family_expire_organizer_description
                    : R.string.Premium_Family_expire_member_description);
            btnRemind.setText(family.isMember() ? R.string.Renew : R.string.remind);
            btnRemind.setOnClickListener(this);
            btnRemind.setTag(family);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page's object is the view itself, as isViewFromObject shows, so the view is
            // removed directly.
            container.removeView((View) object);
        }

        @Override
        public void onClick(View v) {
            // The tag holds the family on a real page and is null on the create page.
            ServerFamily family = (ServerFamily) v.getTag();
            if (family != null) {
                // Creates the copy on the first tap and overwrites it with copyFrom on later taps,
                // so selectedFamily is always a separate object from the tag.
                if (selectedFamily == null) {
                    selectedFamily = family.copy();
                } else {
                    selectedFamily.copyFrom(family);
                }
            } else {
                selectedFamily = null;
            }
            // A name tap opens a one-item menu with request code 1, and onActivityResult handles
            // the choice. The name listener exists only on real pages, so selectedFamily is set
            // here.
            if (v.getId() == R.id.tv_name) {
                List<BasicSingleSelectActivity.ItemData> itemDataList = Lists.newArrayList();
                itemDataList.add(new BasicSingleSelectActivity.ItemData(1, getString(R.string.Edit_name)));
                BasicSingleSelectActivity.start(FamilyMainFragment.this,
                        selectedFamily.getName(), null, null, itemDataList, 1);
            } else if (v.getId() == R.id.btn_remind_now) {
                if (family != null) {
                    // When isMember is true, Renew opens the wallet dialog. Otherwise the
                    // member-info contact is looked up or created as a buddy, sent a renewal
                    // reminder, and a chat with that contact is opened.
                    if (family.isMember()) {
                        Bundle familyDialog = FamilyDialog.createArguments("wallet");
                        BaseDialogFragment.show(requireContext(), FamilyDialog.class, getChildFragmentManager(), familyDialog);
                    } else {
                        ContactProfile contactProfile = family.getMemberInfo();
                        Person person = Person.fromServerFriend(BuddyRelationSync.getOrCreateBuddy(realm, contactProfile.getUid(),
                                null, false, contactProfile.getDisplayName(), contactProfile.getPhone(), contactProfile.getAvatarUrl()));
                        FamilyApi.sendRenewReminder(requireContext(), person);
                        MessageActivity.launch(requireContext(), person, "FamilyMainFragment");
                    }
                }
            } else {
                // The remaining clicks come from the add button. On a real page it opens the
                // add-people screen for that family, and on the create page it opens the wallet
                // dialog.
                if (selectedFamily != null) {
                    FamilyPeopleAddActivity.launch(requireContext(), selectedFamily.getFamilyId());
                } else {
                    Bundle familyDialog = FamilyDialog.createArguments("wallet");
                    BaseDialogFragment.show(requireContext(), FamilyDialog.class, getChildFragmentManager(), familyDialog);
                }
            }
        }

        @Override
        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            final ContactProfile item = (ContactProfile) adapter.getItem(position);
            // Offers Delete only when isMember is true for the member's family and the member is
            // not the signed-in user. Otherwise it returns false, leaving the press unconsumed.
            if (item != null && item.getFamily().isMember()
                    && !TextUtils.equals(item.getUid(), ProfileManager.getInstance(getContext()).getUid())) {
                new AlertDialog.Builder(requireContext()).setItems(new String[]{getResources().getString(R.string.Delete)},
                        (dialog, which) -> deleteMember(item, dialog, which)).show();
                return true;
            }
            return false;
        }

        private void deleteMember(ContactProfile contactProfile, DialogInterface dialog, int which) {
            // The org id is the member id's prefix, parsed with Integer.valueOf. Code 4012 is
            // mapped to success first. Any other error shows a toast and then ends the stream
            // empty, so subscribe never receives an error. Progress appears on subscribe.
            addDisposable(FamilyApi.quitOrg(requireContext(),
                    Integer.valueOf(ContactProfile.extractIdPrefix(contactProfile.getId())),
                    contactProfile.getUid())
                    .onErrorResumeNext(this::onDeleteError)
                    .doOnError(this::showDeleteError)
                    .onErrorResumeNext(Observable.empty())
                    .doOnSubscribe(this::showDeleteProgress)
                    .doOnTerminate(this::hideProgressOnTerminate)
                    .doOnDispose(this::hideProgressOnDispose)
                    .subscribe());
        }

        // Error code 4012 is treated as a successful removal
        private ObservableSource<Integer> onDeleteError(Throwable e) throws Exception {
            // Errors with any other code pass on to showDeleteError. The emitted 0 is not used
            // downstream.
            if (((CodedException) e).getCode() == 4012) {
                return Observable.just(0);
            }
            return Observable.error(e);
        }

        private void showDeleteError(Throwable e) throws Exception {
            ToastUtils.showToast(getContext(), R.string.group_delete_members_failed);
        }

        private void showDeleteProgress(Disposable disposable) throws Exception {
            ((BaseActivity) requireActivity()).showProgress(getString(R.string.delete_group_members_ing));
        }

        /**
         * The dialog is dismissed both on terminate and on dispose, so it closes whether the
         * request finishes or the disposable is cleared first.
         */
        private void hideProgressOnTerminate() throws Exception {
            ((BaseActivity) requireActivity()).dismissProgress();
        }

        private void hideProgressOnDispose() throws Exception {
            ((BaseActivity) requireActivity()).dismissProgress();
        }
    }
}
