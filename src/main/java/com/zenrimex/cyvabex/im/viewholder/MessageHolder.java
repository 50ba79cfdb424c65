/*
 * Binds one chat log entry (CallLog) to a row of the message list and routes the row's taps and
 * touches. The constructor picks the bubble background from the view type and caches two margins
 * shared by all holders. setMessage stores the log as the itemView tag, and every click handler
 * later reads it back from there; it also draws the date, the failure icon and the delivery-state
 * icon. Clicks on the avatar, content, failure icon or row all funnel through onViewClick. In
 * select mode that only toggles the checkbox; otherwise it dispatches by log type to calls, voice
 * playback, media preview, links, location or group screens. Touch-down coordinates saved by
 * onContentTouch travel with the long-press event.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.OnTouch;
import butterknife.Optional;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.StatusInfo;
import com.zenrimex.cyvabex.WebViewActivity;
import com.zenrimex.cyvabex.analytics.ImTracker;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.ImConfScheduleInfo;
import com.zenrimex.cyvabex.bean.ImSystemInfo;
import com.zenrimex.cyvabex.bean.ServerGroupInviteInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.CallLogUtils;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.calllog.guide.CallLogGuide;
import com.zenrimex.cyvabex.calllog.guide.GuideFinder;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledHelper;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledInfoActivity;
import com.zenrimex.cyvabex.db.ServerGroupHelpers;
import com.zenrimex.cyvabex.holder.MessageRowTouchedEvent;
import com.zenrimex.cyvabex.im.CallLogHolder;
import com.zenrimex.cyvabex.im.ImagePreviewActivity;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.im.MessageListAdapter;
import com.zenrimex.cyvabex.im.MessageListItems;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.manager.AndroidAudioManager;
import com.zenrimex.cyvabex.manager.MediaDownloader;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.theme.ThemeManager;
import com.zenrimex.cyvabex.ui.group.GroupInvitePreviewActivity;
import com.zenrimex.cyvabex.ui.location.LocationData;
import com.zenrimex.cyvabex.utils.AccountUtils;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.ui.CallLauncher;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Some views are looked up optionally by the binding and may be null, which is why several methods
 * null-check them before use.
 */
public abstract class MessageHolder extends RecyclerView.ViewHolder {
    int modeNone = 0;
    /**
     * A content view whose tag is the Integer 1 routes sticker and gif clicks to RxBus in
     * handleContentClick instead of the preview.
     */
    int modeTag = 1;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv_avatar)
    AvatarView ivAvatar;
    @BindView(R.id.iv_state)
    ImageView ivState;
    @BindView(R.id.iv_failed)
    ImageView ivFailed;
    @BindView(R.id.content)
    View content;
    @BindView(R.id.select_more_check_box)
    CheckBox checkBox;
    /**
     * Static and shared by every holder; 0 means not yet computed, so the dp-to-px conversion runs
     * once, with the first holder's context.
     */
    private static int largeMargin;
    private static int smallMargin;
    //长按弹出显示处理
    private float touchX;
    /**
     * With touchX, the last ACTION_DOWN position in view-local coordinates (touchX/touchY) and
     * screen coordinates (the raw pair); these are handed to the long-press event.
     */
    private float touchY;
    private float touchRawX;
    private float touchRawY;

    /**
     * Set on each setMessage; when true, clicks toggle the checkbox, long press is not consumed
     * and the state icon is hidden.
     */
    boolean selectMode;
    /**
     * Read by getPreviewImages, which casts its layout manager to LinearLayoutManager and its
     * adapter to MessageListAdapter.
     */
    private RecyclerView recyclerView;

    public MessageHolder(final View itemView, int viewType, RecyclerView recyclerView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.recyclerView = recyclerView;
        // Example: at a display density of 3.0, 12 dp becomes 36 px and 2 dp becomes 6 px; later
        // holders reuse these values.
        if (largeMargin == 0) {
            largeMargin = DensityUtils.dpToPx(getContext(), 12.0F);
        }
        if (smallMargin == 0) {
            smallMargin = DensityUtils.dpToPx(getContext(), 2.0F);
        }
        // BG
        switch (viewType) {
            // The first group of view types gets the background built with true, the second group
            // the one built with false; any other type keeps the background from its layout.
            case 0:
            case 2:
            case 4:
            case 34:
            case 50:
            case 56:
            case 200:
                ViewCompat.setBackground(content, MessageHolderUtils.getBackground(getContext(), true));
                break;
            case 1:
            case 3:
            case 5:
            case 35:
            case 201:
                ViewCompat.setBackground(content, MessageHolderUtils.getBackground(getContext(), false));
                break;
            default:
                break;
        }
    }

    /**
     * Must run before any click handler, since they read the log back from the itemView tag.
     * Example: state 105 outside select mode shows the delivered icon tinted with the theme color.
     */
    public void setMessage(CallLog log, boolean selectMode) {
        this.selectMode = selectMode;
        itemView.setTag(log);
        tvDate.setText(CallLogUtils.formatTimestamp(App.getInstance(), log.getTimestamp(), true));
        if (ivFailed != null) {
            // The unsent icon shows only for state 109, and never for a system uid.
            boolean showFailedIcon = log.getState() == 109 && !UserIdUtils.isSystemUid(log.getUid());
            if (showFailedIcon) {
                ivFailed.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.ic_outgoing_msg_state_unsent));
                ivFailed.setVisibility(View.VISIBLE);
            } else {
                ivFailed.setVisibility(View.GONE);
            }
        }
        if (checkBox != null) {
            checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        }
        if (ivState != null) {
            // Branches are checked in order, so a known state code wins over the system-uid
            // fallback below.
            if (log.getState() == 102 || log.getState() == 103) {
                ivState.setImageDrawable(DrawableUtils.tintDrawableCopy(androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.ic_outgoing_msg_state_sending), ThemeManager.getInstance().getActivityTheme(getContext(), "MessageHolder.setMessage").getThemeColor()));
            } else if (log.getState() == 104 || log.getState() == 110) {
                ivState.setImageDrawable(DrawableUtils.tintDrawableCopy(androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.ic_outgoing_msg_state_sent), ThemeManager.getInstance().getActivityTheme(getContext(), "MessageHolder.setMessage").getThemeColor()));
            } else if (log.getState() == 105 || log.getState() == 107) {
                ivState.setImageDrawable(DrawableUtils.tintDrawableCopy(androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.ic_outgoing_msg_state_delivered), ThemeManager.getInstance().getActivityTheme(getContext(), "MessageHolder.setMessage").getThemeColor()));
            } else if (log.getState() == 106) {
                ivState.setImageDrawable(DrawableUtils.tintDrawableCopy(androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.ic_outgoing_msg_state_read), ThemeManager.getInstance().getActivityTheme(getContext(), "MessageHolder.setMessage").getThemeColor()));
            } else if (UserIdUtils.isSystemUid(log.getUid())) {
                ivState.setImageDrawable(DrawableUtils.tintDrawableCopy(androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.ic_outgoing_msg_state_sent), ThemeManager.getInstance().getActivityTheme(getContext(), "MessageHolder.setMessage").getThemeColor()));
            } else {
                // The early return skips the visibility line below, so with an unmatched state the
                // icon stays hidden even outside select mode.
                ivState.setVisibility(View.GONE);
                return;
            }
            ivState.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Does nothing unless the avatar view exists and is visible. A phone uid gets a null tag, so
     * openAvatarInfo ignores taps on it. Any other person is stored as the tag and named with its
     * conversation key for the shared-element transition.
     */
    public void bindAvatar(final Person person) {
        if (ivAvatar != null && ivAvatar.getVisibility() == View.VISIBLE) {
            if (person.isPhoneUid()) {
                ivAvatar.setFromPerson(person);
                ivAvatar.setTag(null);
            } else {
                ivAvatar.setFromPerson(person);
                ivAvatar.setTag(person);
                ViewCompat.setTransitionName(ivAvatar, ConversationKeys.conversationKey(person));
            }
        }
    }

    public void setDateVisible(boolean dateVisible) {
        tvDate.setVisibility(dateVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * When hidden, preserve true gives GONE, so the space collapses; false gives INVISIBLE, so the
     * row keeps the avatar's width.
     */
    public void setAvatarVisible(boolean avatarVisible, boolean preserve) {
        if (ivAvatar != null) {
            ivAvatar.setVisibility(avatarVisible ? View.VISIBLE : preserve ? View.GONE : View.INVISIBLE);
        }
    }

    public void setName(String name) {
        if (tvName != null) {
            tvName.setText(name);
        }
    }

    public void setNameVisible(boolean nameVisible) {
        if (tvName != null) {
            tvName.setVisibility(nameVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Requires the itemView's layout params to be MarginLayoutParams, or the cast throws; true
     * uses the 12 dp margin, false the 2 dp one.
     */
    public void setTopMargin(boolean isTopLarge) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        params.topMargin = isTopLarge ? largeMargin : smallMargin;
        itemView.setLayoutParams(params);
    }

    /**
     * Opens the profile only for a tag set by bindAvatar; the cast needs the holder's context to
     * be an Activity.
     */
    private void openAvatarInfo(View view) {
        final Object tag = view.getTag();
        if (!(tag instanceof Person)) {
            return;
        }
        final Person person = (Person) tag;
        InfoActivity.startWithTransition((Activity) getContext(), person.setNote(ConversationKeys.conversationKey(person)), view, "avatar", "MessageActivity");
    }

    /**
     * Tapping the failure icon hands the log to EventBus subscribers wrapped in CallLogWrapper;
     * this holder does no more with it.
     */
    private void postMessageEvent(CallLog callLog) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageListItems.CallLogWrapper(callLog));
    }

    @SuppressLint("CheckResult")
    private void handleContentClick(CallLog item, View view) {
        final MessageActivity activity = (MessageActivity) AccountUtils.unwrapActivity(getContext());
        // Nothing runs if the context does not unwrap to a MessageActivity or that activity is
        // finishing.
        if (activity == null || activity.isFinishing()) return;
        if (item.getType() == 100) {
            CallLauncher.startCallOrMinCall(getContext(), Person.fromCallLog(item), "message");
            return;
        }
        if (item.getType() == 0 || item.getType() == 1) {
            // In kids mode a call starts only when the conversation's server friend has relation
            // type 13; otherwise a confirm dialog opens and the method returns.
            if (App.isKidsMode()) {
                final boolean isVideo = item.getType() == 1;
                io.realm.Realm realm = RealmHelper.getRealm(getContext());
                try {
                    Conversation conversation = ConversationManager.findConversationByLog(realm, item);
                    // Returning inside the try still closes the Realm in the finally block before
                    // leaving.
                    if (conversation == null) return;
                    if (conversation.getServerFriend() == null || !conversation.getServerFriend().isRelationType13()) {
                        int text = conversation.isTypeOne() ? R.string.title_add_friend_for_video_call : R.string.title_add_friend_for_voice_call;
                        BasicConfirmActivity.startForResultWithCancel((Activity) getContext(), getContext().getString(text, ConversationManager.getDisplayName(getContext(), conversation)), getContext().getString(R.string.OK), false, -1);
                        return;
                    }

                } finally {
                    if (realm != null) realm.close();
                }
                // Reached only after the friend check passed and the Realm was closed.
                CallLauncher.startCall((Activity) getContext(), Person.fromCallLog(item), isVideo, "im_entry");
            } else {
                CallLauncher.startCall((Activity) getContext(), Person.fromCallLog(item), item.getType() == 1, "im_entry");
            }
        } else if (item.getType() == 17) {
            // The speaker is used when startScoCompat reports false.
            final boolean speaker = !AndroidAudioManager.getInstance(view.getContext()).startScoCompat();
            activity.playVoice(item.copy(), speaker);
        } else if (item.getType() == 13) {
            // requireNonNull throws if no guide matches the content key.
            CallLogGuide guide = Objects.requireNonNull(GuideFinder.findGuideByKey(getContext(), item.getContent()));
            guide.show();
        } else if (item.getType() == 12) {
            ImSystemInfo.MtcImParametersKeyBean keyBean = Objects.requireNonNull(GsonUtils.fromJson(item.getContent(), ImSystemInfo.MtcImParametersKeyBean.class));
            // An empty link opens no page, but the click is still reported.
            if (!TextUtils.isEmpty(keyBean.getLink())) {
                WebViewActivity.startWithFrom(getContext(), AccountUtils.unwrapActivity(getContext()), keyBean.getLink(), keyBean.getTitle(), "sysmsgLinkContent");
            }
            ImTracker.reportSysmsgLinkClick();
        } else if (item.getType() == 5) {
            Person person = MtcUserManager.parseNameCardPerson(item.getContent());
            InfoActivity.startWithTransition((Activity) getContext(), person.setNote(ConversationKeys.conversationKey(person)), view.findViewById(R.id.avatar), "NameCard", "NameCardMessage");
        } else if (item.getType() == 6 || item.getType() == 8) {
            // A video from an incoming log that is still processing is ignored. If its local file
            // is not readable, it is downloaded from movieUrl and the preview does not open. A
            // JSON error falls through to the preview.
            if (item.getType() == 8) {
                if (item.isIncoming() && item.isProcessing()) return;
                try {
                    JSONObject jsonObject = new JSONObject(item.getContent());
                    final String videoLocalPath = jsonObject.optString("videoLocalPath");
                    final String movieUrl = jsonObject.optString("movieUrl");
                    boolean readable = MessageManager.isReadableFileOrUrl(videoLocalPath);
                    if (!readable) {
                        final int logId = item.getLogId();
                        // Progress is written to the log by id: subscribe sets 0 with true, each
                        // status sets its code, and an error resets to 0 with false.
                        MediaDownloader.download(getContext().getApplicationContext(), movieUrl)
                                .doOnSubscribe(disposable -> setLoading(logId, disposable))
                                .doOnNext(statusInfo -> setLoadResult(logId, statusInfo))
                                .subscribe(MessageHolder::ignoreResult, throwable -> setLoadError(logId, throwable));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Loads every type 6 or 8 log of this uid except state 108, oldest first; the item's
            // index in this list is passed to the preview as its overall position.
            try (io.realm.Realm realm = RealmHelper.getRealm()) {
                final RealmResults stickers = realm.where(CallLog.class)
                        .equalTo("uid", item.getUid())
                        .beginGroup().equalTo("type", Integer.valueOf(6)).or()
                        .equalTo("type", Integer.valueOf(8)).endGroup()
                        .notEqualTo("state", Integer.valueOf(108))
                        .sort("timestamp", Sort.ASCENDING)
                        .findAll();
                List<Integer> logList = com.google.common.collect.Lists.newArrayList();
                List<ImagePreviewActivity.MediaViewInfo> viewInfoList = getPreviewImages();
                for (ImagePreviewActivity.MediaViewInfo viewInfo : viewInfoList) {
                    logList.add(viewInfo.getViewId());
                }
                // The preview opens only if the tapped log is among the visible media rows; its
                // index in that list picks the starting view.
                if (logList.indexOf(Integer.valueOf(item.getLogId())) != -1) {
                    ImagePreviewActivity.launch((Activity) getContext(), viewInfoList, logList.indexOf(item.getLogId()), item.getUid(), stickers.indexOf(item), item.isGroupLog());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (item.getType() == 18) {
            try {
                // Missing coordinates come back from optDouble as NaN, and missing strings as
                // empty strings.
                JSONObject jsonObject = new JSONObject(item.getContent());
                App.getInstance().getAppComponent().saveLocation(getContext(), new LocationData(
                        jsonObject.optString("name"),
                        jsonObject.optString("address"),
                        jsonObject.optDouble("latitude"),
                        jsonObject.optDouble("longitude")
                ));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (item.getType() == 23) {
            // If the group already exists locally, its chat opens directly; otherwise the invite
            // preview opens.
            ServerGroupInviteInfo info = Objects.requireNonNull(GsonUtils.fromJson(item.getContent(), ServerGroupInviteInfo.class));
            io.realm.Realm realm = RealmHelper.getRealm(getContext());
            try {
                if (ServerGroupHelpers.findGroup(realm, info.getGroupId()) != null) {
                    MessageActivity.launch(getContext(), Person.fromIdsAndAvatars(null, info.getGroupId(), info.getGroupName(), null, null), "GroupInvite");
                } else {
                    GroupInvitePreviewActivity.start(getContext(), item);
                }
            } finally {
                if (realm != null) realm.close();
            }
        } else if (view.getTag() != null && (Integer) view.getTag() == modeTag && (item.isSticker() || item.isGif())) {
            RxBus.getInstance().post(new CallLogHolder(item));
        } else if (item.isConfSchedule()) {
            // The schedule is parsed from userData, not from content.
            ImConfScheduleInfo info = Objects.requireNonNull(GsonUtils.fromJson(item.getUserData(), ImConfScheduleInfo.class));
            ConfScheduledInfoActivity.launch(getContext(), ConfScheduledHelper.toConfScheduledLog(info));
        }
    }

    /**
     * All work for each status happens in doOnNext, so the subscriber's onNext has nothing left to
     * do.
     */
    private static void ignoreResult(StatusInfo statusInfo) throws Exception {

    }

    private static void setLoadError(int logId, Throwable throwable) throws Exception {
        CallLog.updateProgress(logId, 0, false);
    }

    /**
     * A non-empty message is stored with the code and flag false. Example: code 50 with an empty
     * message gives updateProgress(logId, 50, true).
     */
    private static void setLoadResult(int logId, StatusInfo statusInfo) throws Exception {
        if (!TextUtils.isEmpty(statusInfo.getMessage())) {
            CallLog.updateProgress(logId, statusInfo.getCode(), false, new String[]{statusInfo.getMessage()});
        } else {
            CallLog.updateProgress(logId, statusInfo.getCode(), true);
        }
    }

    /**
     * Marks the download as started with progress 0; the disposable is not kept.
     */
    private static void setLoading(int logId, io.reactivex.disposables.Disposable disposable) throws Exception {
        CallLog.updateProgress(logId, 0, true);
    }

    @Optional
    @OnClick(R.id.select_more_check_box)
    public void onMultipleCheck(View view) {
        RxBus.getInstance().post(new MessageListItems.FlaggedCallLog(((CheckBox) view).isChecked(), ((CallLog) itemView.getTag())));
    }

    @Optional
    @OnLongClick(R.id.content)
    public boolean onLongClickContent() {
        // Returning false in select mode leaves the long press unconsumed.
        if (selectMode) return false;
        final CallLog log = (CallLog) itemView.getTag();
        if (log == null) return false;
        // Carries the coordinates saved by the latest ACTION_DOWN in onContentTouch.
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageListItems.SwipeInfo(log, this, touchX, touchY, touchRawX, touchRawY));
        return true;
    }

    @Optional
    @OnTouch(R.id.content)
    public boolean onContentTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
            touchRawX = event.getRawX();
            touchRawY = event.getRawY();
        }
        // Always false, so click and long-click handling still run after the coordinates are
        // recorded.
        return false;
    }

    @OnTouch
    public boolean onTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Any ACTION_DOWN on the row posts MessageRowTouchedEvent. Returning false leaves the click
            // handling unchanged.
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageRowTouchedEvent());
        }
        return false;
    }

    @Optional
    @OnClick({R.id.iv_avatar, R.id.content, R.id.iv_failed, R.id.view_item})
    public void onViewClick(View view) {

        final CallLog item = (CallLog) itemView.getTag();
        // A Realm-managed log reports isValid false once deleted or once its Realm is closed; such
        // rows ignore clicks.
        if (item == null || !item.isValid()) return;
        // In select mode any bound click acts like tapping the checkbox: toggle it, then report
        // the new state.
        if (selectMode) {
            if (checkBox != null) {
                checkBox.toggle();
                onMultipleCheck(checkBox);
            }
            return;
        }
        // A click on view_item matches none of these ids, so outside select mode it has no effect.
        if (view.getId() == R.id.iv_avatar) {
            openAvatarInfo(view);
        } else if (view.getId() == R.id.content) {
            handleContentClick(item, view);
        } else if (view.getId() == R.id.iv_failed) {
            postMessageEvent(item);
        }
    }

    /**
     * Scans visible positions inclusively (first 3, last 7 gives 3..7) and keeps type 6 or 8 logs
     * not in state 108, the same filter as the Realm query. Each entry pairs the log id with that
     * row's content view.
     */
    private List<ImagePreviewActivity.MediaViewInfo> getPreviewImages() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        final int firstPosition = layoutManager.findFirstVisibleItemPosition();
        final int lastPosition = layoutManager.findLastVisibleItemPosition();
        List<ImagePreviewActivity.MediaViewInfo> mediaViewInfoList = com.google.common.collect.Lists.newArrayList();

        for (int i = firstPosition; i < lastPosition + 1; i++) {
            final CallLog callLog = (CallLog) ((MessageListAdapter) recyclerView.getAdapter()).getItem(i);
            if (callLog != null && (callLog.getType() == 6 || callLog.getType() == 8) && callLog.getState() != 108) {
                mediaViewInfoList.add(new ImagePreviewActivity.MediaViewInfo(callLog.getLogId(), layoutManager.findViewByPosition(i).findViewById(R.id.content)));
            }
        }
        return mediaViewInfoList;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public View getContent() {
        return content;
    }

    /**
     * Setting the state directly does not fire the click listener, so no FlaggedCallLog is posted.
     */
    public void setChecked(boolean checked) {
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
    }
}
