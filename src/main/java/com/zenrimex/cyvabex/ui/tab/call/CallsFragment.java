package com.zenrimex.cyvabex.ui.tab.call;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.InfoFragment;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.base.BaseTabFragment;
import com.zenrimex.cyvabex.calllog.CallConversation;
import com.zenrimex.cyvabex.calllog.CallConversationHelper;
import com.zenrimex.cyvabex.calllog.CallLogManager;
import com.zenrimex.cyvabex.calllog.CallLogUtils;
import com.zenrimex.cyvabex.common.WeakHandler;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.holder.BadgeChangedEvent;
import com.zenrimex.cyvabex.holder.DateChangedEvent;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.realm.AdapterChangeListener;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.CenteredImageSpan;
import com.cyvabex.R;
import com.cyvabex.ui.CallLauncher;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.ui.UiUtils;

import io.realm.RealmResults;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Call-log tab. In two-pane layouts the list sits beside an InfoFragment that follows the selected
 * row. Adapter positions are data indexes plus one, because of the single header view.
 */
public class CallsFragment extends BaseTabFragment implements BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemLongClickListener {

    /**
     * Delivers selection updates on the main looper. Message codes other than MSG_UPDATE_SELECTION
     * are ignored.
     */
    private static class CallsHandler extends WeakHandler<CallsFragment> {

        CallsHandler(CallsFragment activity) {
            super(activity);
        }

        @Override
        public void onHandleMessage(Message msg, CallsFragment activity) {
            switch (msg.what) {
                case MSG_UPDATE_SELECTION:
                    activity.updateSelection();
                    break;
                default:
                    break;
            }
        }
    }

    private static final int MSG_UPDATE_SELECTION = 1001;

    private LinearLayoutManager layoutManager;

    @BindView(R.id.right_fragment)
    View mRightFragmentContainer;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private boolean twoPane;

    private RealmResults<CallConversation> callLogs;
    private CallAdapter adapter;
    private CallsHandler handler = new CallsHandler(this);
    private InfoFragment infoFragment;

    private String selectedId;
    /**
     * -1 means no row has been selected yet, so the first updateSelection always counts as a
     * change.
     */
    private int selectedPosition = -1;
    private boolean paused;
    /**
     * Set when a selection update arrives while the fragment is stopped; onStart replays it.
     */
    private boolean selectionPending;

    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_call_logs;
    }

    @Override
    protected int getTabIndex() {
        return MainActivity.TAB_CALLS;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbarMenu();
        // The right-pane container is an optional view, so whether the inflated layout has it
        // decides two-pane mode.
        twoPane = mRightFragmentContainer != null;
        updateLayoutWidths();
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        callLogs = CallConversationHelper.queryFriendConversations(realm);
        adapter = new CallAdapter(callLogs, new CallAdapter.SelectionState() {
            @Override
            public boolean isTwoPane() {
                return twoPane;
            }

            @Override
            public String getSelectedId() {
                return selectedId;
            }
        });
        // This header shifts every row by one adapter position, and the +1 in the
        // notifyItemChanged calls depends on it.
        adapter.addHeaderView(View.inflate(requireContext(), R.layout.row_item_space, null));
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        adapter.setOnItemChildClickListener(this);
        adapter.setEmptyView(createEmptyView());
        layoutManager = new FixLinearLayoutManager(requireContext());
        mRecyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Change animations are off so that rebinding a row for selection or date changes does not
        // cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(itemAnimator);
        mRecyclerView.setAdapter(adapter);

        callLogs.addChangeListener(new AdapterChangeListener<CallConversation>(adapter, 1) {
            @Override
            public void onItemCountChanged(int itemCount) {
                onUnreadCountChanged(itemCount);
            }

            @Override
            public void onChangeComplete() {
                // Recounts unread after every change so the tab badge stays in step with the
                // stored call logs.
                RxBus.getInstance().post(new BadgeChangedEvent(MainActivity.TAB_CALLS, CallConversationHelper.countUnread(realm)));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        paused = false;
        // Applies a selection change that was deferred while the fragment was stopped.
        if (selectionPending) {
            updateSelection();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        paused = true;
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter and clearing queued messages keeps updateSelection from running
        // against a destroyed view.
        if (isActive()) {
            mRecyclerView.setAdapter(null);
            callLogs.removeAllChangeListeners();
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    private void handleItemClick(View view, CallConversation callConversation, boolean shortClick) {
        // In two-pane mode on a non-tablet, any click only moves the selection. No call or info
        // screen is started.
        if (twoPane && !UiUtils.isTablet(requireContext())) {
            selectedId = callConversation.getUid();
            updateSelection();
            return;
        }
        if (shortClick) {
            // Start call
            if (callConversation.getStatus() == 100) {
                // Status 100 skips the permission request and goes straight to the launcher. Other
                // statuses check permissions first, and isCompleted chooses video over audio.
                CallLauncher.startCallOrMinCall(getActivity(), Person.fromCallItem(callConversation), "history");
            } else {
                requestCallPermission(Person.fromCallItem(callConversation), callConversation.isCompleted(), "call_log_item");
            }
            // Clears unread for this user whichever launch path was taken.
            CallLogManager.getInstance().updateUnreadForUser(callConversation.getUid());
        } else {
            // Start info
            InfoActivity.startWithTransition(getActivity(),
                    Person.fromCallItem(callConversation).setNote(ConversationKeys.conversationKey(callConversation)),
                    view.findViewById(R.id.call_log_item_avatar),
                    "call_log", "CallsFragment");
        }
    }

    private View createEmptyView() {
        View emptyView = View.inflate(requireContext(), R.layout.layout_calls_empty, null);
        TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tv_empty);
        // The text is built only when the layout leaves it empty, so any preset text is kept.
        if (TextUtils.isEmpty(tvEmpty.getText())) {
            String text = getString(R.string.No_records_description_format);
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // Every "##" marker in the format string is replaced by an inline add icon, and each
            // marker gets its own tinted copy of the drawable.
            Matcher m = Pattern.compile("##").matcher(text);
            while (m.find()) {
                Drawable d = Objects.requireNonNull(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_menu_add));
                d = DrawableUtils.tintDrawableCopy(d,
                        ContextCompat.getColor(requireContext(), R.color.text_color_secondary));
                // Image spans draw within the drawable's bounds, so without this the icon would
                // have zero size.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                ssb.setSpan(new CenteredImageSpan(d),
                        m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvEmpty.setText(ssb);
        }
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(tvEmpty, 0,
                R.drawable.ic_calllog_empty, 0, 0);
        return emptyView;
    }

    private void onUnreadCountChanged(int itemCount) {
        // Dropping the queued message first merges rapid count changes into a single update.
        handler.removeMessages(MSG_UPDATE_SELECTION);
        // With items present the update waits 200 ms. An empty list is handled at once so the info
        // pane hides immediately.
        if (itemCount > 0) {
            handler.sendMessageDelayed(Message.obtain(handler, MSG_UPDATE_SELECTION), 200);
        } else {
            handler.sendMessage(Message.obtain(handler, MSG_UPDATE_SELECTION));
        }
        // The right pane is shown only while there is at least one call log.
        if (mRightFragmentContainer != null) {
            mRightFragmentContainer.setVisibility(itemCount > 0 ? View.VISIBLE : View.GONE);
        }
        updateLayoutWidths();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutWidths();
    }

    private int computeListWidth() {
        // Tablets and empty lists get full width, e.g. zero items gives MATCH_PARENT. Otherwise
        // the list keeps the fixed left-pane width.
        if (UiUtils.isTablet(requireContext()) || adapter == null || adapter.getData().size() <= 0) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            return getResources().getDimensionPixelSize(R.dimen.left_fragment_width);
        }
    }

    private void updateLayoutWidths() {
        if (!twoPane) {
            return;
        }

        int listWidth = computeListWidth();
        // These casts require the status views and the list to sit directly in a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvDisconnected.getLayoutParams();
        params.width = listWidth;
        tvDisconnected.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) progressBarConnecting.getLayoutParams();
        params.width = listWidth;
        progressBarConnecting.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
        params.width = listWidth;
        mRecyclerView.setLayoutParams(params);

        // Rebinds the selected row so its highlight matches the new width.
        if (selectedPosition >= 0 && selectedPosition < adapter.getData().size()) {
            adapter.notifyItemChanged(selectedPosition + 1);
        }
    }

    private void updateSelection() {
        if (!twoPane || adapter == null) {
            return;
        }

        // A stopped fragment only records the request, and the child fragment transactions wait
        // for onStart.
        if (paused) {
            selectionPending = true;
            return;
        }

        // Falls back to the first row when there is no selection or the selected uid is no longer
        // in the list.
        int newPosition = 0;
        if (!TextUtils.isEmpty(selectedId)) {
            for (int i = 0; i < adapter.getData().size(); i++) {
                CallConversation call = (CallConversation) adapter.getItem(i);
                if (TextUtils.equals(call.getUid(), selectedId)) {
                    newPosition = i;
                    break;
                }
            }
        }

        String newId = "";
        // On an empty list newPosition 0 is out of range, so newId stays "" and the info pane is
        // hidden below.
        if (newPosition < adapter.getData().size()) {
            CallConversation call = (CallConversation) adapter.getItem(newPosition);
            newId = call.getUid();
        }

        // Nothing changed: clear the pending flag and skip rebinding and fragment work.
        if (TextUtils.equals(selectedId, newId) && selectedPosition == newPosition) {
            selectionPending = false;
            return;
        }

        selectedId = newId;

        // Rebinds only the previous and the new row, each +1 for the header, so that just their
        // backgrounds change.
        int remove = selectedPosition;
        if (remove < adapter.getData().size() && remove >= 0) {
            adapter.notifyItemChanged(remove + 1);
        }
        if (newPosition < adapter.getData().size()) {
            adapter.notifyItemChanged(newPosition + 1);
        }

        selectedPosition = newPosition;

        if (selectedPosition < adapter.getData().size()) {
            CallConversation call = (CallConversation) adapter.getItem(selectedPosition);
            Bundle params = InfoFragment.createArguments(Person.fromCallItem(call));
            // The info fragment is added once and afterwards only receives new arguments.
            if (infoFragment == null) {
                infoFragment = InfoFragment.newInstance(params);
                getChildFragmentManager().beginTransaction().add(R.id.right_fragment,
                        infoFragment)
                        .commit();
            } else {
                infoFragment.updateFromArguments(params);
            }
            setInfoVisible(true);
        } else {
            setInfoVisible(false);
        }

        selectionPending = false;
    }

    /**
     * Callers pass true only after infoFragment exists; the hide branch allows it to be null. A
     * transaction is committed even when nothing changed.
     */
    private void setInfoVisible(boolean visible) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (visible) {
            if (infoFragment.isHidden()) {
                transaction.show(infoFragment);
            }
        } else {
            if (infoFragment != null && !infoFragment.isHidden()) {
                transaction.hide(infoFragment);
            }
        }
        transaction.commit();
    }

    // Permission
    private Person person;
    private String sourceTag;

    private void requestCallPermission(Person person, boolean isVideo, String tag) {
        // Kept so the permission callbacks can start the call after the user grants access.
        this.person = person;
        this.sourceTag = tag;
        if (isVideo) {
            CallsPermissions.requestCallPermissions(this);
        } else {
            CallsPermissions.requestAudioPermissions(this);
        }
    }

    public void startVideoCall() {
        CallLauncher.startCall(requireContext(), person, true, sourceTag);
    }

    public void showCameraPermissionTip() {
        Permissions.buildPermissionDialog(requireContext(),
                getString(R.string.Permission_camera_and_microphone),
                getString(R.string.Permission_content_video_call),
                null);
    }

    public void startAudioCall() {
        CallLauncher.startCall(requireContext(), person, false, sourceTag);
    }

    public void showMicPermissionTip() {
        Permissions.showMicrophoneRationale(requireActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CallsPermissions.onPermissionResult(this, requestCode, grantResults);
    }

    // Looks for an unread item below the visible range first, then wraps around to the top.
    private int findUnreadPosition() {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        // Counts are in adapter positions, header included.
        int count = adapter.getData().size() + adapter.getHeaderLayoutCount();

        // Every row is on screen, so there is nothing to scroll to.
        if (last - first + 1 == count) {
            return -1;
        }

        int pos = -1;
        // The last row is visible, so only rows above the first visible one are searched.
        if (last == count - 1) {
            pos = findUnreadIndex(0, first - adapter.getHeaderLayoutCount());
        } else {
            // The search starts at the data index after the first visible row. With the header
            // visible it starts at 1, or at 0 when only the header shows. E.g. one header,
            // first=3, last=7 and twenty rows: posStart is 3, and the wrap search covers indexes 0
            // and 1.
            int posStart = first < adapter.getHeaderLayoutCount() ?
                    (last + 1 <= adapter.getHeaderLayoutCount() ? 0 : 1) :
                    (first + 1 - adapter.getHeaderLayoutCount());
            int posEnd = Integer.MAX_VALUE;
            pos = findUnreadIndex(posStart, posEnd);
            if (pos == -1) {
                pos = findUnreadIndex(0, first - adapter.getHeaderLayoutCount());
            }
        }

        if (pos != -1) {
            // Converts the data index back to an adapter position for scrolling.
            pos += adapter.getHeaderLayoutCount();
        }
        return pos;
    }

    /**
     * posEnd is exclusive and is clamped to the result size. Null entries are skipped, and -1
     * means no unread row was found.
     */
    private int findUnreadIndex(int posStart, int posEnd) {
        int pos = -1;
        for (int i = posStart; i < posEnd && i < callLogs.size(); i++) {
            CallConversation callConversation = callLogs.get(i);
            if (callConversation != null && callConversation.getUnreadCount() > 0) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    @Override
    public void scrollToUnread(int totalUnread) {
        // A zero total means there are no unread rows, so the list stays where it is.
        if (!isActive() || totalUnread == 0) {
            return;
        }

        int pos = findUnreadPosition();
        if (pos != -1) {
            // Clears the pending scroll and stops any fling so neither overrides the jump.
            clearPendingScroll();
            mRecyclerView.stopScroll();
            ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateChanged(DateChangedEvent state) {
        if (!isActive()) {
            return;
        }
        // Rebinds every row so that displayed dates are reformatted.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        CallConversation callConversation = (CallConversation) adapter.getItem(position);
        if (callConversation == null) {
            return;
        }
        handleItemClick(view, callConversation, true);
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        CallConversation callConversation = (CallConversation) adapter.getItem(position);
        if (callConversation == null) {
            return false;
        }
        handleItemClick(view, callConversation, false);
        // Consumes the long press so it does not also count as a click.
        return true;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        CallConversation callConversation = (CallConversation) adapter.getData().get(position);
        // Only the avatar is registered as a clickable child. It opens the info screen for
        // selectable entries.
        if (callConversation == null || !callConversation.isSelectable()) {
            return;
        }
        handleItemClick(view, callConversation, false);
    }

    /**
     * Binds one call-log row and highlights the selected one in two-pane mode on non-tablets.
     */
    private static class CallAdapter extends BaseQuickAdapter {

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bind(helper, (CallConversation) item);
        }

        public interface SelectionState {

            boolean isTwoPane();

            String getSelectedId();

        }

        /**
         * Held weakly. Once the listener is gone, rows fall back to the normal background.
         */
        private WeakReference<SelectionState> listenerRef;

        CallAdapter(List<CallConversation> data, SelectionState listener) {
            super(R.layout.item_call_log, data);
            listenerRef = new WeakReference<>(listener);
        }

        protected void bind(BaseViewHolder holder, CallConversation callConversation) {
            AvatarView avatarView = holder.getView(R.id.call_log_item_avatar);
            avatarView.setFromCallLogItem(callConversation);
            ViewCompat.setTransitionName(avatarView, ConversationKeys.conversationKey(callConversation));
            holder.setText(R.id.call_log_item_name, CallConversationHelper.getDisplayName(callConversation))
                    .setTextColor(R.id.call_log_item_name, CallLogUtils.getCallTextColor(mContext, callConversation))
                    .setText(R.id.call_log_unread_count, String.valueOf(callConversation.getUnreadCount()))
                    .setGone(R.id.call_log_unread_count, callConversation.getUnreadCount() > 0)
                    .setText(R.id.call_log_item_date, CallLogUtils.formatTimestamp(mContext, callConversation.getTimestamp(), false))
                    .setImageDrawable(R.id.call_log_item_type,
                            DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(mContext,
                                    CallLogUtils.getCallRecordIcon(callConversation)),
                                    ContextCompat.getColor(mContext, R.color.text_color_secondary))
                    )
                    .setText(R.id.call_log_item_time, CallLogUtils.getCallRecordSummary(mContext, callConversation))
                    .addOnClickListener(R.id.call_log_item_avatar);
            if (listenerRef.get() != null && listenerRef.get().isTwoPane() && TextUtils.equals(listenerRef.get().getSelectedId(), callConversation.getUid())
                    && !UiUtils.isTablet(mContext)) {
                holder.itemView.setBackgroundColor(ThemeDrawables.getLightPressedColor(mContext));
            } else {
                ViewCompat.setBackground(holder.itemView, ThemeDrawables.createListItemBackground(
                        mContext));
            }
        }

    }
}
