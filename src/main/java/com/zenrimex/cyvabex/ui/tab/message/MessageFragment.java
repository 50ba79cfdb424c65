/*
 * Shows the message tab as a list of conversations read from Realm, where RealmMessageList holds
 * the rows and reports changes back through the AdapterNotifier callbacks, which shift every
 * position by the adapter's header count. Besides conversation rows the same list can hold an ad
 * row at the front, added and removed by an RxBus event chain, and a scheduled-conference row at
 * the end, rebuilt from an async Realm query. When the layout has a right_fragment container,
 * selecting a conversation shows its person or group details in that pane. updateRightPane does
 * this work and is held back while the fragment is stopped, then run again in onStart.
 * Conversations are deleted on a background RealmTask after a confirm screen returns its result.
 */
package com.zenrimex.cyvabex.ui.tab.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.InfoFragment;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.ads.HuaweiNativeAds;
import com.zenrimex.cyvabex.ads.NativeAdManager;
import com.zenrimex.cyvabex.analytics.LaunchAdTracker;
import com.zenrimex.cyvabex.analytics.PayTracker;
import com.zenrimex.cyvabex.autostart.AutoStartGuides;
import com.zenrimex.cyvabex.base.BaseTabFragment;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.CallLogUtils;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.common.BaseDialogFragment;
import com.zenrimex.cyvabex.common.WeakHandler;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledHelper;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledListActivity;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerGroupHelpers;
import com.zenrimex.cyvabex.document.DocumentManager;
import com.zenrimex.cyvabex.family.FamilyApi;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.holder.BadgeChangedEvent;
import com.zenrimex.cyvabex.holder.DateChangedEvent;
import com.zenrimex.cyvabex.holder.LabelHolder;
import com.zenrimex.cyvabex.holder.ValueHolder;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.manager.GroupManager;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.notification.NotificationDispatcher;
import com.zenrimex.cyvabex.plus.PlusManager;
import com.zenrimex.cyvabex.plus.PremiumDialog;
import com.zenrimex.cyvabex.plus.PremiumManager;
import com.zenrimex.cyvabex.realm.RealmTask;
import com.zenrimex.cyvabex.realm.TaskRunner;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.ui.group.GroupInfoActivity;
import com.zenrimex.cyvabex.ui.group.GroupInfoFragment;
import com.zenrimex.cyvabex.ui.splash.SplashActivity;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.CenteredImageSpan;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.ui.UiUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageFragment extends BaseTabFragment implements View.OnClickListener,
        BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemLongClickListener, RealmMessageList.AdapterNotifier {

    /**
     * Binds three row types to three layouts and branches on the same type values in bindItem. The
     * selection provider is kept through a WeakReference, so every use in bindItem checks get()
     * for null first.
     */
    private static class MessageAdapter extends BaseMultiItemQuickAdapter<MessageEntry, BaseViewHolder> {
        private WeakReference<SelectionProvider> selectionProvider;

        private MessageAdapter(List<MessageEntry> data, SelectionProvider selectionProvider) {
            super(data);
            // Type 1 is the ad row, type 2 a conversation row and type 3 the scheduled-conference
            // summary row, as the registered layouts show.
            addItemType(1, R.layout.row_item_message_log_ad);
            addItemType(2, R.layout.row_item_call_log_message);
            addItemType(3, R.layout.row_item_message_log_conf_scheduled);
            this.selectionProvider = new WeakReference<>(selectionProvider);
        }

        /**
         * Fills one row by item type. Conversation rows also read the fragment's dual-pane flag
         * and selected uid through the provider to decide their highlight.
         */
        protected void bindItem(BaseViewHolder helper, MessageEntry item) {
            if (item.getItemType() == 1) {
                FrameLayout adContainer = helper.getView(R.id.ad_container);
                // A recycled row may still hold another entry's ad view, so a child that differs
                // from this entry's view is taken out first; rebinding the same ad leaves it
                // attached.
                View oldAdView = adContainer.getChildAt(0);
                if (oldAdView != null && oldAdView != item.getView()) {
                    adContainer.removeView(oldAdView);
                }
                // A View can have only one parent and adding an attached view throws
                // IllegalStateException, so the ad view is added only while it has no parent.
                if (item.getView().getParent() == null) {
                    adContainer.addView(item.getView(), ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Taps on the close button reach onItemChildClick, which posts the close event.
                helper.addOnClickListener(R.id.native_ad_close);
            } else if (item.getItemType() == 3) {
                CardView cardView = helper.getView(R.id.cv_bg);
                // Three looks are tried in order: a positive getCount() wins, then a positive
                // getDuration(), then the plain reminder that shows getTime(). For example, a
                // count of 2 picks the first look whatever the duration is.
                if (item.getCount() > 0) {
                    cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.bottom_scheduled_color));
                    helper.setImageResource(R.id.iv_icon, R.drawable.ic_im_scheduled_meeting_join).setTextColor(R.id.tv_conf_scheduled_count, ContextCompat.getColor(mContext, R.color.white))
                            .setText(R.id.tv_conf_scheduled_count, mContext.getString(R.string.conf_scheduled_start_count, item.getCount()))
                            .setImageDrawable(R.id.iv_arrow_right, DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(mContext, R.drawable.ic_arrow_right), ContextCompat.getColor(mContext, R.color.white)));
                } else  if (item.getDuration() > 0) {
                    // Same highlighted colours as the branch above, but with the ring icon and the
                    // text built from the duration.
                    cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.bottom_scheduled_color));
                    helper.setImageResource(R.id.iv_icon, R.drawable.ic_im_scheduled_meeting_ring).setTextColor(R.id.tv_conf_scheduled_count, ContextCompat.getColor(mContext, R.color.white))
                            .setText(R.id.tv_conf_scheduled_count, mContext.getString(R.string.conf_scheduled_about_start_count, item.getDuration()))
                            .setImageDrawable(R.id.iv_arrow_right, DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(mContext, R.drawable.ic_arrow_right), ContextCompat.getColor(mContext, R.color.white)));
                } else {
                    // Neither value is positive: secondary background, black text, and the arrow
                    // tinted with the secondary text colour instead of white.
                    cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.background_secondary));
                    helper.setImageResource(R.id.iv_icon, R.drawable.ic_im_scheduled_meeting_remind).setTextColor(R.id.tv_conf_scheduled_count, ContextCompat.getColor(mContext, R.color.black))
                            .setText(R.id.tv_conf_scheduled_count, mContext.getString(R.string.conf_scheduled_count, item.getTime()))
                            .setImageDrawable(R.id.iv_arrow_right, DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(mContext, R.drawable.ic_arrow_right), ContextCompat.getColor(mContext, R.color.text_color_secondary)));
                }
            } else {
                // Conversation row. The status icon, preview and badges all come from the
                // Conversation held by the entry.
                Conversation conversation = item.getCallLog();
                String label = ConversationManager.getDisplayName(mContext, conversation);

                ((AvatarView) helper.getView(R.id.call_log_item_avatar)).setFromCallLog(conversation);
                ImageView stateView = helper.getView(R.id.iv_state);
                // The code from getCallLogState selects the status icon: 1 hides it, 3 and 8 share
                // the sent icon, 4 and 5 share the delivered icon, and 7 shows the unsent icon.
                switch (getCallLogState(conversation)) {
                    case 1:
                        stateView.setVisibility(View.GONE);
                        break;
                    case 2:
                        stateView.setImageDrawable(DrawableUtils.tintDrawableCopy(
                                AppCompatResources.getDrawable(mContext,
                                        R.drawable.ic_outgoing_msg_state_sending),
                                ContextCompat.getColor(mContext,
                                        R.color.text_color_secondary)));
                        stateView.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                    case 8:
                        stateView.setImageDrawable(DrawableUtils.tintDrawableCopy(
                                AppCompatResources.getDrawable(mContext,
                                        R.drawable.ic_outgoing_msg_state_sent),
                                ContextCompat.getColor(mContext,
                                        R.color.text_color_secondary)));
                        stateView.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                    case 5:
                        stateView.setImageDrawable(DrawableUtils.tintDrawableCopy(
                                AppCompatResources.getDrawable(mContext,
                                        R.drawable.ic_outgoing_msg_state_delivered),
                                ContextCompat.getColor(mContext,
                                        R.color.text_color_secondary)));
                        stateView.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        stateView.setImageDrawable(DrawableUtils.tintDrawableCopy(
                                AppCompatResources.getDrawable(mContext,
                                        R.drawable.ic_outgoing_msg_state_read),
                                ContextCompat.getColor(mContext,
                                        R.color.text_color_secondary)));
                        stateView.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        // The unsent icon is not tinted, so it keeps the drawable's own colours,
                        // unlike the other states.
                        stateView.setImageDrawable(
                                AppCompatResources.getDrawable(mContext,
                                        R.drawable.ic_outgoing_msg_state_unsent));
                        stateView.setVisibility(View.VISIBLE);
                        break;
                }

                // BaseViewHolder.setGone shows the view when the flag is true and hides it
                // otherwise. So the preview line shows only when the timestamp is positive, the
                // unread badge only when the count is positive, and the mute icon only for muted
                // conversations. Muted conversations get the grey badge background.
                helper.setText(R.id.call_log_item_name, label)
                        .setGone(R.id.call_log_item_time, conversation.getTimestamp() > 0)
                        .setText(R.id.call_log_unread_count, String.valueOf(conversation.getUnreadCount()))
                        .setGone(R.id.call_log_unread_count, conversation.getUnreadCount() > 0)
                        .setBackgroundRes(R.id.call_log_unread_count,
                                conversation.isMuted() ? R.drawable.bg_dot_unread_grey : R.drawable.bg_dot_unread)
                        .setText(R.id.call_log_item_date,
                                CallLogUtils.formatTimestamp(mContext, conversation.getTimestamp(), false))
                        .setText(R.id.call_log_item_time, CallLogUtils.getConversationPreview(mContext, conversation))
                        .setTextColor(R.id.call_log_item_time, ContextCompat.getColor(mContext,
                                CallLogUtils.isVoiceMessageUnplayed(conversation) ? R.color.color_unread_dot : R.color.text_color_secondary))
                        .setGone(R.id.call_log_item_mute, conversation.isMuted())
                        .addOnClickListener(R.id.call_log_item_avatar);
                // Highlight needs all four checks: the provider is still alive, the layout is dual
                // pane, this row's uid equals the selected uid, and the device is a tablet. Every
                // branch sets a background, so a recycled row never keeps an earlier highlight.
                if (selectionProvider.get() != null &&
                        selectionProvider.get().isDualPane() &&
                        TextUtils.equals(selectionProvider.get().getSelectedUid(), conversation.getUid()) &&
                        UiUtils.isTablet(mContext)) {
                    helper.itemView.setBackgroundColor(ThemeDrawables.getLightPressedColor(mContext));
                } else {
                    // Sticky conversations get the top-of-list background; all other rows get the
                    // plain list item background.
                    if (conversation.isSticky()) {
                        ViewCompat.setBackground(helper.itemView, ThemeDrawables.createTextButtonBackground(mContext, ContextCompat.getColor(mContext, R.color.message_history_top_background)));
                    } else {
                        ViewCompat.setBackground(helper.itemView, ThemeDrawables.createListItemBackground(mContext));
                    }
                }
            }
        }

        /**
         * BaseQuickAdapter's binding hook; all work is in bindItem.
         */
        @Override
        protected void convert(BaseViewHolder helper, MessageEntry item) {
            bindItem(helper, item);
        }

        /**
         * Returns 1, meaning no icon, when there is no timestamp, the last entry is incoming, a
         * draft exists, or the type is not a message type. Otherwise the state maps as follows:
         * 102 or 103 give 2, 104 gives 3, 105 or 107 give 4, 106 gives 6, 109 gives 7, and 110
         * gives 8. Any other state gives 1. For example, state 109 on a system uid returns 3, so
         * that row shows the sent icon rather than the unsent one.
         */
        static int getCallLogState(Conversation conversation) {
            if (conversation.getTimestamp() <= 0) {
                return 1;
            }
            if (conversation.isIncoming() ||
                    !TextUtils.isEmpty(conversation.getDraft()) ||
                    !CallLog.isMessageTypeCode(conversation.getType())) {
                return 1;
            }
            if (conversation.getState() == 102
                    || conversation.getState() == 103) {
                return 2;
            } else if (conversation.getState() == 104) {
                return 3;
            } else if (conversation.getState() == 105
                    || conversation.getState() == 107) {
                return 4;
            } else if (conversation.getState() == 106) {
                return 6;
            } else if (conversation.getState() == 109) {
                if (UserIdUtils.isSystemUid(conversation.getUid())) {
                    return 3;
                }
                return 7;
            } else if (conversation.getState() == 110) {
                return 8;
            }
            return 1;
        }

        /**
         * Lets the adapter read the fragment's current pane mode and selection each time a row is
         * bound, rather than copying them in.
         */
        public interface SelectionProvider {
            boolean isDualPane();

            String getSelectedUid();
        }
    }

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Present only in the dual-pane layout; onViewCreated derives dualPane from whether this is
     * null.
     */
    @BindView(R.id.right_fragment)
    View mRightFragmentContainer;

    /**
     * Carries delayed right-pane updates. Its pending messages are cleared in onDestroyView and
     * updateEmptyState.
     */
    private MessageHandler handler = new MessageHandler(this);

    /**
     * Backs the adapter's data list. The ad row is handled with addFirst and removeFirst, and the
     * scheduled row with addLast and removeLast.
     */
    private RealmMessageList messages;
    private MessageAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Index into adapter data, not counting the header, or -1 when nothing is selected. Adapter
     * notifications add getHeaderLayoutCount() to it.
     */
    private int selectedPosition = -1;
    /**
     * Uid shown in the right pane. updateRightPane sets it to an empty string when no row matches.
     */
    private String selectedUid;
    /**
     * Last fragment committed to the right pane, kept so it can later be removed.
     */
    private Fragment rightFragment;
    private boolean dualPane;
    /**
     * Set from onStop until onStart. While it is set, updateRightPane only records pendingRefresh,
     * and onStart replays the update.
     */
    private boolean stopped;
    private boolean pendingRefresh;

    /**
     * Async query for conferences whose endTime is not before the time setUpList ran; that cutoff
     * is fixed when the query is built.
     */
    private RealmResults<ConfScheduledLog> scheduledLogs;
    /**
     * The listener is stored in a field so one instance is registered for the whole life of the
     * query.
     */
    private OrderedRealmCollectionChangeListener<RealmResults<ConfScheduledLog>> scheduledListener = (results, changeSet) -> onScheduledLogsChanged(results, changeSet);

    /**
     * Runs on every change of the scheduled query. It takes the trailing row away when no
     * conference is left, and otherwise adds an entry built from three counts.
     */
    private void onScheduledLogsChanged(RealmResults<ConfScheduledLog> results, OrderedCollectionChangeSet changeSet) {
        final int count = results.size();
        if (count == 0) {
            messages.removeLast();
        } else {
            // One timestamp serves both sub-queries so they agree. Both bounds are strict. With
            // now=1000 and a lead L, a startTime of 999+L falls in the second count and 999 falls
            // in the third, while exactly 1000 falls in neither.
            final long now = System.currentTimeMillis();
            messages.addLast(new MessageEntry()
            .setTimes(
                    count,
                    results.where().beginGroup().lessThan("startTime", ConfScheduledHelper.REMIND_LEAD_MILLIS + now)
                            .greaterThan("startTime", now)
                            .endGroup()
                            .count(),
                    results.where().lessThan("startTime", now).count()
            ));
        }
    }

    /**
     * WeakHandler passes messages to the fragment it was built with; only the right-pane update
     * message is handled.
     */
    private static class MessageHandler extends WeakHandler<MessageFragment> {
        static final int MESSAGE_UPDATE_RIGHT_PANE = 1001;

        MessageHandler(MessageFragment fragment) {
            super(fragment);
        }

        @Override
        public void onHandleMessage(Message msg, MessageFragment fragment) {
            switch (msg.what) {
                case MESSAGE_UPDATE_RIGHT_PANE:
                    fragment.updateRightPane();
                    break;
            }
        }
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_logs;
    }

    @Override
    protected int getTabIndex() {
        return MainActivity.TAB_IM;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbarMenu();
        // dualPane has to be set before updateLayoutWidths, which returns early when the flag is
        // false.
        dualPane = mRightFragmentContainer != null;
        updateLayoutWidths();
    }

    @Override
    protected void setUpList() {
        super.setUpList();
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // With change animations off, notifyItemChanged from selection and date updates rebinds
        // rows in place without a crossfade.
        animator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(animator);
        layoutManager = new FixLinearLayoutManager(requireContext());
        mRecyclerView.setLayoutManager(layoutManager);
        // RealmMessageList wraps the sticky-conversation query, with this fragment as its
        // notifier, and the same list becomes the adapter's data. Its callbacks dereference
        // adapter, so attach is called only after the adapter exists.
        adapter = new MessageAdapter(messages = new RealmMessageList(
                ConversationManager.queryStickyConversations(realm), this),
                new MessageAdapter.SelectionProvider() {
                    @Override
                    public boolean isDualPane() {
                        return dualPane;
                    }

                    @Override
                    public String getSelectedUid() {
                        return selectedUid;
                    }
                });
        // This spacer header is why every notify call and every row position used here is offset
        // by getHeaderLayoutCount().
        View header = View.inflate(requireContext(), R.layout.row_item_space, null);
        adapter.addHeaderView(header);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        adapter.setOnItemChildClickListener(this);
        adapter.setEmptyView(createEmptyView());
        adapter.bindToRecyclerView(mRecyclerView);
        messages.attach();

        // Runs the guide steps in the order listed, composed with defaultSchedulerToMain, and ties
        // the subscription to the fragment through addDisposable.
        addDisposable(Observable.just(requireContext())
                .doOnNext(AutoStartGuides::showFirstGuide)
                .doOnNext(AutoStartGuides::showManagerGuide)
                .doOnNext(AutoStartGuides::showNotificationsGuide)
                .doOnNext(AutoStartGuides::showNewNotificationsGuide)
                .doOnNext(AutoStartGuides::clearGuides)
                .compose(RxDisposables.defaultSchedulerToMain())
                .subscribe());

        // Value-7 events pass only while the tab is visible, and at most the first one in each
        // second is kept. Each one loads an ad view, logs the result, makes the view clickable,
        // replaces the front row and shows the ad. zipWith pairs the n-th shown ad with the n-th
        // value-8 event. Each pair then removes the front row, hides the full-screen ad, logs the
        // skip and posts value 7 to load the next ad.
        addDisposable(RxBus.getInstance()
                .observeType(ValueHolder.class)
                .filter(event -> isRefreshEvent(event))
                .filter(event -> canRefresh(event))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(event -> alwaysTrue(event))
                .flatMap(loadAd -> loadNativeAd(loadAd))
                .doOnNext(view -> logMessagesShown(view))
                .doOnNext(view -> bindClickListener(view))
                .doOnNext(view -> removeOldAdEntry(view))
                .doOnNext(view -> showAdView(view))
                .zipWith(RxBus.getInstance()
                        .observeType(ValueHolder.class)
                        .filter(event -> isCloseEvent(event)), (view, event) -> pairViewWithEvent(view, event))
                .doOnNext(closed -> removeClosedAdEntry(closed))
                .doOnNext(closed -> hideFullScreenAd(closed))
                .doOnNext(closed -> logAdSkipped(closed))
                .doOnNext(closed -> postRefreshEvent(closed))
                .subscribe());

        scheduledLogs = realm.where(ConfScheduledLog.class)
                .greaterThanOrEqualTo("endTime", System.currentTimeMillis())
                .findAllAsync();
        scheduledLogs.addChangeListener(scheduledListener);
    }

    private static boolean isRefreshEvent(ValueHolder event) throws Exception {
        return event.getValue() == 7;
    }

    /**
     * The event itself is ignored; the base class's visible flag decides.
     */
    private boolean canRefresh(ValueHolder event) throws Exception {
        return visible;
    }

    /**
     * Turns the event into the Boolean that loadNativeAd receives, which it does not read.
     */
    private static Boolean alwaysTrue(ValueHolder event) throws Exception {
        return true;
    }

    /**
     * Sources are tried in order: the database's native view, then the cached ad, then the message
     * ad, and finally an empty source, which means that refresh shows nothing. The fallback
     * observables are created when this method runs, but each is subscribed only after the
     * previous one fails.
     */
    private ObservableSource<View> loadNativeAd(Boolean refresh) throws Exception {
        return App.getInstanceFrom(requireContext()).getDatabase().loadNativeView(requireContext())
                .onErrorResumeNext(NativeAdManager.getCachedAdView(requireContext()))
                .onErrorResumeNext(HuaweiNativeAds.getMessageAdView(requireContext()))
                .onErrorResumeNext(Observable.empty());
    }

    private void logMessagesShown(View view) throws Exception {
        LaunchAdTracker.reportLaunchAdLoadResult(requireContext(), "ok", "messages");
    }

    private void bindClickListener(View view) throws Exception {
        view.setOnClickListener(this);
    }

    /**
     * The current front row is dropped before showAdView adds the new ad at the front.
     */
    private void removeOldAdEntry(View view) throws Exception {
        messages.removeFirst();
    }

    private void showAdView(View view) throws Exception {
        messages.addFirst(new MessageEntry(view));
    }

    /**
     * Zip combiner; it only marks that a shown ad has met a close event.
     */
    private static Boolean pairViewWithEvent(View view, ValueHolder event) throws Exception {
        return true;
    }

    private static boolean isCloseEvent(ValueHolder event) throws Exception {
        return event.getValue() == 8;
    }

    private void removeClosedAdEntry(Boolean closed) throws Exception {
        messages.removeFirst();
    }

    private void hideFullScreenAd(Boolean closed) throws Exception {
        SplashActivity.hideFullScreenAd(requireActivity());
    }

    private void logAdSkipped(Boolean closed) throws Exception {
        LaunchAdTracker.reportLaunchAdDismiss(requireContext(), "skip", "messages");
    }

    /**
     * Asks for a new ad after a close; throttleFirst in the chain absorbs requests that come too
     * close together.
     */
    private static void postRefreshEvent(Boolean closed) throws Exception {
        RxBus.getInstance().post(new ValueHolder(7));
    }

    /**
     * RealmMessageList positions exclude the header, so each callback shifts them by the header
     * count before notifying.
     */
    @Override
    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        adapter.notifyItemRangeChanged(adapter.getHeaderLayoutCount() + positionStart, itemCount);
    }

    @Override
    public void notifyItemRangeRemoved(int positionStart, int itemCount) {
        adapter.notifyItemRangeRemoved(adapter.getHeaderLayoutCount() + positionStart, itemCount);
        // In dual pane an insert or removal can empty the list or move the selected row, so the
        // pane visibility and selection are checked again.
        if (dualPane) {
            updateEmptyState();
        }
    }

    @Override
    public void notifyItemRangeInserted(int positionStart, int itemCount) {
        adapter.notifyItemRangeInserted(adapter.getHeaderLayoutCount() + positionStart, itemCount);
        if (dualPane) {
            updateEmptyState();
        }
    }

    @Override
    public void onBatchEnd() {
        // After each batch of list changes, the unread total is posted as the badge for the
        // message tab.
        RxBus.getInstance().post(new BadgeChangedEvent(MainActivity.TAB_IM, ConversationManager.getUnreadCount(realm)));
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // onVisible and onResume both request an ad refresh. throttleFirst collapses the two when
        // they come within a second, and canRefresh drops them while the tab is hidden.
        RxBus.getInstance().post(new ValueHolder(7));
    }

    @Override
    public void onResume() {
        super.onResume();
        RxBus.getInstance().post(new ValueHolder(7));
    }

    /**
     * Set on ad views by bindClickListener. Picks the matching ad source and wraps its view in a
     * full-screen container. It is shown together with a skip view whose callback posts the close
     * event. Any error also posts the close event and is then swallowed, so the chain ends
     * quietly.
     */
    @Override
    public void onClick(View v) {
        // 监听原生广告的点击事件
        addDisposable(Observable
                .just(v)
                .flatMap(adView -> chooseAdSource(adView))
                .map(adView -> wrapAdView(adView))
                .zipWith(Observable.just(SplashActivity.createSkipView(requireContext(), adView -> postAdCloseEventForView(adView))), Pair::new)
                .doOnNext(adViewAndOptions -> showFullScreenAd(adViewAndOptions))
                .doOnError(throwable -> postAdCloseEventOnError(throwable))
                .onErrorResumeNext(Observable.empty())
                .subscribe());
    }

    /**
     * The view's own type picks the source: NativeAdManager views first, then database ad views,
     * and anything else goes to the other native ad provider.
     */
    private ObservableSource<View> chooseAdSource(View adView) throws Exception {
        if (NativeAdManager.isNativeAdView(adView)) {
            return NativeAdManager.getAdView(requireContext(), true);
        } else if (App.getInstanceFrom(requireContext()).getDatabase().isAdView(adView)) {
            return App.getInstanceFrom(requireContext()).getDatabase().getAdView(requireContext(), true);
        } else {
            return HuaweiNativeAds.getAdView(requireContext(), true);
        }
    }

    /**
     * The container fills the screen with the background colour and is clickable, so taps land on
     * it instead of on the views beneath the ad.
     */
    private FrameLayout wrapAdView(View adView) throws Exception {
        FrameLayout container = new FrameLayout(requireContext());
        container.setId(R.id.nativeAdViewContainer);
        container.setClickable(true);
        container.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.background));
        container.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(adView);
        return container;
    }

    /**
     * Skipping posts the same value-8 event as the close button, which drives the removal steps in
     * the ad chain.
     */
    private static void postAdCloseEventForView(View adViewContainer) {
        RxBus.getInstance().post(new ValueHolder(8));
    }

    private void showFullScreenAd(Pair adViewAndOptions) throws Exception {
        SplashActivity.showFullScreenAd(requireActivity(), (View) adViewAndOptions.getFirst(), (View) adViewAndOptions.getSecond());
    }

    private static void postAdCloseEventOnError(Throwable throwable) throws Exception {
        RxBus.getInstance().post(new ValueHolder(8));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Replays a pane update that updateRightPane deferred while the fragment was stopped.
        stopped = false;
        if (pendingRefresh) {
            updateRightPane();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onDestroyView() {
        // Teardown runs only if the view was set up. It detaches the list from Realm, drops
        // pending pane updates so none run after the view is gone, and removes the scheduled-query
        // listeners.
        if (isViewReady()) {
            messages.detach();
            mRecyclerView.setAdapter(null);
            handler.removeCallbacksAndMessages(null);
            scheduledLogs.removeAllChangeListeners();
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerGroupDeleted(LabelHolder labelHolder) {
        // Acts only when the selected uid is a group id equal to the deleted label. Resetting the
        // position to -1 makes updateRightPane see a change, and its group lookup then clears the
        // pane for the missing group.
        if (selectedUid == null ||
                !UserIdUtils.isGroupId(selectedUid) ||
                !TextUtils.equals(selectedUid, labelHolder.getLabel())) {
            return;
        }
        selectedPosition = -1;
        updateRightPane();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * On a dual-pane tablet a non-system conversation goes to the right pane. Otherwise forceChat
     * opens the chat screen, and without it the group or person info screen opens; a system uid
     * then opens nothing.
     */
    private void openConversation(View targetView, Conversation callLog, boolean forceChat) {
        if (dualPane && UiUtils.isTablet(requireContext()) && !UserIdUtils.isSystemUid(callLog.getUid())) {
            selectedUid = callLog.getUid();
            updateRightPane();
        } else {
            if (forceChat) {
                MessageActivity.launch(getActivity(), Person.fromCallRecord(callLog), "MessageFragment");
            } else {
                String uid = callLog.getUid();
                if (UserIdUtils.isGroupId(uid)) {
                    GroupInfoActivity.launch(getActivity(), uid, targetView.findViewById(R.id.call_log_item_avatar), "MessageFragment");
                } else if (!UserIdUtils.isSystemUid(uid)) {
                    InfoActivity.startWithTransition(
                            getActivity(), Person.fromCallRecord(callLog).setNote(ConversationKeys.conversationKey(callLog)),
                            targetView.findViewById(R.id.call_log_item_avatar), "call_log", "MessageFragment");
                }
            }
        }
    }

    /**
     * Request code 1 is the delete confirmation started in onItemLongClick; the uid comes back
     * under "extra_uid" in the returned extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            Bundle bundle = BasicConfirmActivity.getExtraData(data);
            String uid = null;
            if (bundle != null) {
                uid = bundle.getString("extra_uid");
            }
            if (!TextUtils.isEmpty(uid)) {
                deleteConversation(requireContext(), uid);
            }
        }
    }

    /**
     * Cancels the conversation's notifications at once, then deletes on a RealmTask. An unknown
     * uid does nothing. All deletes share one transaction. Any throwable cancels it, so nothing of
     * a failed delete is committed, and the throwable is not rethrown.
     */
    public static void deleteConversation(Context context, String uid) {
        NotificationDispatcher.cancelIm(context, uid);
        TaskRunner.run(new RealmTask<String>("MessageFragment.deleteSelectedLogs", context, uid) {

            @Override
            protected void execute(String param) {
                Conversation conversation = realm.where(Conversation.class)
                        .equalTo("uid", param)
                        .findFirst();
                if (conversation == null) return;

                realm.beginTransaction();
                try {
                    // The documents are released while the log can still be read; Realm objects
                    // can't be accessed after deleteFromRealm.
                    for (CallLog callLog : ConversationManager.queryLogsOfConversation(realm, conversation)) {
                        DocumentManager.releaseCallLogDocumentsInTransaction(realm, callLog);
                        callLog.deleteFromRealm();
                    }
                    if (UserIdUtils.isGroupId(param)) {
                        ServerGroup group = ServerGroupHelpers.findGroup(realm, param);
                        // A group with sticky 1 is cached again with sticky 0, and a friend with
                        // sticky 1 is updated to sticky 0. This way a deleted conversation does
                        // not keep those flags.
                        if (group != null && group.getSticky() == 1) {
                            GroupManager.cacheGroupSettings(group.copy().setSticky(0)).subscribe();
                        }
                    } else {
                        ServerFriend serverFriend = realm.where(ServerFriend.class)
                                .equalTo("uid", param)
                                .findFirst();
                        if (serverFriend != null && serverFriend.getSticky() == 1) {
                            MtcUserManager.updateServerFriend(serverFriend.copy().withSticky(0)).subscribe();
                        }
                    }
                    // The conversation is deleted last because its logs were looked up through it.
                    conversation.deleteFromRealm();
                    realm.commitTransaction();
                } catch (Throwable th) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    /**
     * When the layout's text is empty, it is built from the format string, and each "##" becomes
     * an inline add icon. For "Tap ## to start", the two characters are replaced by the icon.
     * Every match gets its own tinted drawable. The empty-state picture is set as the top compound
     * drawable either way.
     */
    private View createEmptyView() {
        View view = View.inflate(requireContext(), R.layout.layout_calls_empty, null);
        TextView textView = view.findViewById(R.id.tv_empty);
        if (TextUtils.isEmpty(textView.getText())) {
            String contents = getString(R.string.No_messages_description_format);
            SpannableStringBuilder builder = new SpannableStringBuilder(contents);
            Matcher matcher = Pattern.compile("##").matcher(contents);
            while (matcher.find()) {
                Drawable drawable = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_menu_add);
                Drawable tinted = DrawableUtils.tintDrawableCopy(
                        drawable, ContextCompat.getColor(requireContext(), R.color.text_color_secondary));
                // A drawable with empty bounds draws nothing, so it is sized to its intrinsic
                // width and height before going into the span.
                tinted.setBounds(0, 0, tinted.getIntrinsicWidth(), tinted.getIntrinsicHeight());
                builder.setSpan(new CenteredImageSpan(tinted), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(builder);
        }
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, 0,
                R.drawable.ic_message_empty, 0, 0);

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tablet detection and widths can change with the configuration, so the column widths are
        // computed again.
        updateLayoutWidths();
    }

    /**
     * Any queued pane update is cancelled first, so a burst of inserts or removals runs
     * updateRightPane only once: 200 ms later when rows exist, at once when the list is empty. The
     * right container is shown only when there are rows.
     */
    private void updateEmptyState() {
        handler.removeMessages(MessageHandler.MESSAGE_UPDATE_RIGHT_PANE);
        int count = messages.size();
        if (count > 0) {
            handler.sendMessageDelayed(Message.obtain(handler, MessageHandler.MESSAGE_UPDATE_RIGHT_PANE), 200);
        } else {
            handler.sendMessage(Message.obtain(handler, MessageHandler.MESSAGE_UPDATE_RIGHT_PANE));
        }
        if (mRightFragmentContainer != null) {
            mRightFragmentContainer.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
        updateLayoutWidths();
    }

    /**
     * -1 is MATCH_PARENT. The list column gets left_fragment_width only on a tablet with rows; on
     * a phone or with an empty list, all three views span the full width.
     */
    private void updateLayoutWidths() {
        if (!dualPane || !isViewReady()) return;
        int width = -1;
        if (UiUtils.isTablet(requireContext()) && messages.size() > 0) {
            width = getResources().getDimensionPixelSize(R.dimen.left_fragment_width);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvDisconnected.getLayoutParams();
        lp.width = width;
        tvDisconnected.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) progressBarConnecting.getLayoutParams();
        lp.width = width;
        progressBarConnecting.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
        lp.width = width;
        mRecyclerView.setLayoutParams(lp);

        // Rebinds the selected row so its highlight follows the new layout.
        if (selectedPosition >= 0 && selectedPosition < adapter.getItemCount()) {
            adapter.notifyItemChanged(selectedPosition);
        }
    }

    /**
     * Finds the selected uid's current row and rebinds the old and new rows. It then swaps,
     * removes or keeps the right-pane fragment, and finally clears pendingRefresh.
     */
    private void updateRightPane() {
        if (!dualPane || adapter == null) return;
        if (stopped) {
            pendingRefresh = true;
            return;
        }
        // 寻找匹配的记录
        String newUid = "";
        int newPosition = -1;
        // Ad and scheduled rows have no call log, so the search skips them.
        if (!TextUtils.isEmpty(selectedUid)) {
            for (int i = 0; i < adapter.getData().size(); i++) {
                MessageEntry entry = adapter.getItem(i);
                if (entry.getItemType() == 1 ||
                        entry.getItemType() == 3) continue;
                if (TextUtils.equals(entry.getCallLog().getUid(), selectedUid)) {
                    newPosition = i;
                    break;
                }
            }
        }

        if (newPosition != -1) {
            newUid = adapter.getItem(newPosition).getCallLog().getUid();
        }

        if (UserIdUtils.isSystemUid(newUid)) {
            pendingRefresh = false;
            return;
        }

        // Acts only on a change. If an ad row is inserted at the front, the selected conversation
        // moves from 0 to 1 with the same uid. Both rows are then rebound and the pane fragment is
        // replaced.
        if (!TextUtils.equals(selectedUid, newUid) || selectedPosition != newPosition) {
            selectedUid = newUid;
            // The old row is rebound only if its index still exists in the data.
            if (selectedPosition < adapter.getData().size()) {
                if (selectedPosition >= 0) {
                    adapter.notifyItemChanged(adapter.getHeaderLayoutCount() + selectedPosition);
                }
            }
            if (newPosition != -1) {
                adapter.notifyItemChanged(adapter.getHeaderLayoutCount() + newPosition);
            }
            selectedPosition = newPosition;
            if (selectedPosition == -1) {
                if (rightFragment != null) {
                    getChildFragmentManager()
                            .beginTransaction()
                            .remove(rightFragment)
                            .commit();
                }
            } else {
                Person person = Person.fromCallRecord(adapter.getItem(selectedPosition).getCallLog());
                if (UserIdUtils.isGroupId(person.getUid())) {
                    // 准备选择一个不存在的群组会话
                    if (ServerGroupHelpers.findGroup(realm, person.getUid()) == null) {
                        if (rightFragment != null) {
                            getChildFragmentManager()
                                    .beginTransaction()
                                    .remove(rightFragment)
                                    .commit();
                        }
                        pendingRefresh = false;
                        return;
                    }
                    rightFragment = GroupInfoFragment.newInstance(person.getUid(), "MessageFragment");
                } else {
                    rightFragment = InfoFragment.newInstance(InfoFragment.createArguments(person));
                }
                // replace swaps out whatever fragment is in the container, so no separate remove
                // is needed.
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.right_fragment, rightFragment)
                        .commit();
            }
        }

        pendingRefresh = false;
    }

    /**
     * Returns the adapter position, header included, of the next unread conversation to jump to,
     * or -1. Example with 1 header and 10 rows: if positions 3 to 6 are visible, the search runs
     * from data index 3 to the end, then wraps to indices 0 and 1. The position found is then
     * shifted by the header.
     */
    private int findUnreadPosition() {
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        int count = messages.size();
        int headerViewCount = adapter.getHeaderLayoutCount();

        // Every row, header included, is on screen, so there is nowhere to jump.
        if (lastVisible - firstVisible + 1 == count + headerViewCount) {
            return -1;
        }

        int position;
        // 最后的记录可见
        if (lastVisible == count + headerViewCount - 1) {
            // The last row is visible, so the search wraps to the rows above the first visible
            // one.
            position = findUnreadIndex(0, firstVisible - headerViewCount);
        } else {
            // 不可见的记录开始
            int start = firstVisible < headerViewCount ? (lastVisible + 1 <= headerViewCount ? 0 : 1) : firstVisible + 1 - headerViewCount;
            position = findUnreadIndex(start, Integer.MAX_VALUE);
            if (position == -1) {
                int end = firstVisible - headerViewCount;
                position = findUnreadIndex(0, end);
            }
        }
        if (position != -1) {
            position += headerViewCount;
        }
        return position;
    }

    /**
     * Scans data indices from start up to end, stopping at the list size, so Integer.MAX_VALUE
     * means "to the end". Ad and scheduled rows are skipped.
     */
    private int findUnreadIndex(int start, int end) {
        for (int i = start; i < end && i < messages.size(); i++) {
            MessageEntry entry = (MessageEntry) messages.get(i);
            if (entry.getItemType() == 1 ||
                    entry.getItemType() == 3) continue;
            Conversation conversation = entry.getCallLog();
            if (conversation.getUnreadCount() > 0) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void scrollToUnread(int state) {
        // A zero unread count (SCROLL_STATE_IDLE is 0) is ignored; otherwise the list jumps to the
        // next unread row if there is one.
        if (!isViewReady() || state == RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        int position = findUnreadPosition();
        if (position != -1) {
            // Stopping the current fling and any pending scroll keeps them from overriding the
            // jump; offset 0 puts the row at the top.
            clearPendingScroll();
            mRecyclerView.stopScroll();
            ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateChanged(DateChangedEvent event) {
        if (!isViewReady()) return;
        // Rows show relative dates from formatTimestamp, so a date change rebinds all of them.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MessageEntry entry = (MessageEntry) adapter.getItem(position);
        if (entry == null || entry.getItemType() == 1) return;

        if (entry.getItemType() == 3) {
            ConfScheduledListActivity.openActivity(requireContext(), ConfScheduledListActivity.class);
        } else {
            openConversation(view, entry.getCallLog(), true);
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        MessageEntry entry = (MessageEntry) adapter.getItem(position);
        if (entry == null || entry.getItemType() == 1 ||
                entry.getItemType() == 3) return false;
        Conversation conversation = entry.getCallLog();
        if (UserIdUtils.isSystemUid(conversation.getUid()) ||
                (UserIdUtils.isGroupId(conversation.getUid()) && ServerGroupHelpers.findGroup(realm, conversation.getUid()) == null)) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_uid", conversation.getUid());
            BasicConfirmActivity.startForResultFromFragmentWithData(this,
                    getString(R.string.del_conversation_title),
                    getString(R.string.Remove), bundle, true,
                    1);
        } else {
            openConversation(view, conversation, false);
        }

        return true;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        MessageEntry entry = (MessageEntry) adapter.getItem(position);
        if (entry == null) return;
        if (entry.getItemType() == 1 && view.getId() == R.id.native_ad_close) {
            RxBus.getInstance().post(new ValueHolder(8));
            if (!FamilyApi.isFamilyValid(requireContext())
                    && !PremiumManager.isPremium(requireContext())
                    && !PlusManager.isPlusActive(requireContext())) {
                String defaultAction = PayTracker.joinKey(
                        "noAds",
                        "messages");
                BaseDialogFragment.show(requireContext(), PremiumDialog.class, requireActivity().getSupportFragmentManager(),
                        PremiumDialog.createArguments(13, defaultAction));
            }
        } else if (entry.getItemType() == 2 && view.getId() == R.id.call_log_item_avatar) {
            openConversation(view, entry.getCallLog(), false);
        }
    }

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }
}
