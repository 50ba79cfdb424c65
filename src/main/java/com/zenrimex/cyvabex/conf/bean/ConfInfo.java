/*
 * Holds the live state of one conference: its identity, ordered participant list, local
 * participant, numeric state code, media flag and host option bits. It also drives the app-wide
 * audio, tone, notification and session side effects when that state changes. The three static
 * factories build an instance from server members, from a chat content message or from a query.
 * setInfoState then passes each transition to the observers, RxBus and the managers, which are
 * keyed by getId(). The participant methods edit the list in place and report index-based changes
 * to ParticipantListeners, so a listener that mirrors the list must apply the events in the order
 * they arrive. Delayed work (auto-leave, notification, audio restart) is posted to
 * MtcDelegate.handler and reads this object's fields when it runs.
 */
package com.zenrimex.cyvabex.conf.bean;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.zenrimex.conference.ConfMember;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.ConfTracker;
import com.zenrimex.cyvabex.bean.ConfContentInfo;
import com.zenrimex.cyvabex.conf.ConfActivity;
import com.zenrimex.cyvabex.conf.ConfStrings;
import com.zenrimex.cyvabex.conf.ToneController;
import com.zenrimex.cyvabex.conf.event.ConfStateEvent;
import com.zenrimex.cyvabex.conf.notification.ConfNotificationService;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.event.ConfEndedEvent;
import com.zenrimex.cyvabex.jtcamera.screen.ScreenCaptureManager;
import com.zenrimex.cyvabex.manager.AndroidAudioManager;
import com.zenrimex.cyvabex.manager.AndroidMediaButtonManager;
import com.zenrimex.cyvabex.manager.AudioSessionManager;
import com.zenrimex.cyvabex.manager.CallCameraManager;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.manager.SessionStartEndManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.session.SessionInfo;
import com.zenrimex.cyvabex.utils.AppUtils;
import com.zenrimex.cyvabex.utils.FocusUtils;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.PlatformUtils;
import com.cyvabex.ui.CallLauncher;
import com.cyvabex.ui.MtcDelegate;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;

public class ConfInfo extends SessionInfo implements CallLauncher.CallStateCallback {

    /**
     * Options the host sets, one bit per conference property key: 0 participants may unmute
     * themselves, 1 everyone is muted on entry, 3 participants may start their own video, 4
     * video is allowed at all.
     */
    private static final int DEFAULT_OPTIONS = (1 << 0) | (1 << 3) | (1 << 4);
    /**
     * Most videos sent at the same time in one conference.
     */
    private static final int MAX_VIDEO_COUNT = 9;

    private String confNumber;
    private String uid;
    private String name;
    private boolean isVideo;
    private String chairmanUid;
    private String chairmanName;
    /**
     * Order is meaningful to listeners, which receive indices into this list. The server
     * constructor puts the local user first, and the add paths insert a chairman at index 0.
     */
    private List<ConfParticipant> participants = Lists.newArrayList();
    /**
     * Set by the server and query constructors. The content factory leaves it null, and
     * setInfoState dereferences it when a conference with an empty uid reaches state 6.
     */
    private ConfParticipant localParticipant;
    /**
     * State code read through the static predicates at the end of the class: 1–2 pre-join, 1–4
     * joining, 5 connecting, 6 talking, 7 reconnecting, 8 transferring, 9 waiting, 10 and above
     * after connect. Instances start at 0, which counts as inactive.
     */
    private int infoState;
    private int msgId;
    private boolean showingNotification = false;
    /**
     * Number of views currently showing this conference; a value above zero suppresses the delayed
     * notification.
     */
    private int attachToViewCount;
    /**
     * Uid pinned to full screen, or null when nothing is pinned; the removal paths clear it
     * through clearFullScreenIfMatches.
     */
    private String fullScreenUserId;
    /**
     * High-water mark of joined participants; it only grows, through raiseMaxParticipantNumber.
     */
    private int maxParticipantNumber = 1;
    private long joinBaseTime;
    private boolean discoverConf;
    private boolean screenShareEnabled;
    private long screenShareStartTime;
    private boolean largeCapacity;
    private String extra;
    private boolean locked;
    private boolean lowPerformance;
    private ConfParticipant chatTarget;
    private int confId;
    private long talkStartTime;
    private long startTime;
    private boolean handLowered;
    private int moreType;
    private int chatMode;
    /**
     * Bit set indexed by property key, changed only by setProperty after the engine accepts the
     * change.
     */
    private int options = DEFAULT_OPTIONS;
    private String whiteboardId;
    private boolean whiteboardShown;
    /**
     * Copy-on-write, so an observer may add or remove observers from inside a callback without
     * disturbing the loops below. The flag and participant listener lists are plain lists and give
     * no such allowance.
     */
    private List<ConfInfoObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * Remembered so that any later state change can cancel the pending auto-leave.
     */
    private Runnable autoLeaveTask;
    /**
     * Non-null exactly while a delayed notification is queued; scheduleNotification uses it to
     * queue at most one.
     */
    private Runnable notificationTask;
    private List<FlagListener> flagListeners = Lists.newArrayList();
    private List<ParticipantListener> participantListeners = Lists.newArrayList();

    /**
     * True for states 1–4 and 6: 5 is excluded as connecting, and 0 or 7 and above are not active.
     * Example: isLive(5) is false, isLive(6) is true.
     */
    public static boolean isLive(int infoState) {
        return isActiveState(infoState) && !isConnecting(infoState);
    }

    /**
     * Setting state 1 in the chain runs the full transition from 0. It starts ringback, audio
     * routing, the call callback, the media button and the session acquire before largeCapacity
     * and extra are set.
     */
    public static ConfInfo createFromServer(String uid, String name, boolean video, List<ServerMember> members,
            boolean largeCapacity, String extra) {
        return new ConfInfo(video, members).setUid(uid).setName(name).setInfoState(1)
                .setLargeCapacity(largeCapacity).setExtra(extra);
    }

    /**
     * No state is set, so the instance stays at 0 with no side effects run, an empty participant
     * list and a null local participant until something else fills them.
     */
    public static ConfInfo createFromContent(String uid, String name, String chairmanUid, String chairmanName,
                                             ConfContentInfo confContentInfo, int msgId) {
        return new ConfInfo(chairmanUid, chairmanName).setUid(uid).setName(name).
                setConfNumber(confContentInfo.getMtcConfNumberKey()).setChairmanUid(chairmanUid).
                setChairmanName(chairmanName).setMsgId(msgId);
    }

    /**
     * Entering state 3 from 0 acquires the media button, audio routing and the session. It plays
     * no tone, because neither 3 nor 0 is pre-join or connecting. setVideo runs before any
     * observer can be registered.
     */
    public static ConfInfo createFromQuery(ConfQuery query) {
        return new ConfInfo(query).
                setUid(query.getPassword()).setName(query.getConfId()).setConfNumber(query.getSubject()).
                setChairmanUid(query.getCreator()).setVideo(query.isVideo())
                .setInfoState(3);
    }

    private ConfInfo(String chairmanUid, String chairmanName) {
        this.chairmanUid = chairmanUid;
        this.chairmanName = chairmanName;
    }

    /**
     * The local user is recognised by comparing each member's uid with the profile uid.
     */
    private ConfInfo(boolean video, List<ServerMember> members) {
        // When members are listed but none matches this uid, the local participant stays null.
        String myUid = ProfileManager.getInstance().getUid();
        if (members != null) {
            for (ServerMember sm : members) {
                boolean isMe = TextUtils.equals(sm.getUid(), myUid);
                ConfParticipant p = ConfParticipant.create().
                        setUid(sm.getUid()).
                        setDisplayName(sm.getDisplayName()).
                        setThumbnailUrl(sm.getAvatarUrlRaw()).
                        setAvatarUrl(sm.getHdAvatarUrl()).
                        setJtCamera(isMe).
                        setChairman(isMe).
                        setVideo(video && isMe);
                // The local entry goes to index 0, carries the jtCamera and chairman marks, and
                // has video only when the conference itself is video.
                if (isMe) {
                    participants.add(0, p);
                    setLocalParticipant(p);
                } else {
                    participants.add(p);
                }
            }
        } else {
            // With no member list, the local user is the only participant and is taken as
            // chairman.
            ConfParticipant p = ConfParticipant.createSelf().setChairman(true).setVideo(video);
            participants.add(p);
            setLocalParticipant(p);
        }
        isVideo = video;
    }

    /**
     * Copies the query's participants in order. If several are marked chairman, or several are
     * marked jtCamera, the last one seen wins.
     */
    private ConfInfo(ConfQuery confQuery) {
        if (confQuery.getParticipants() != null) {
            int size = confQuery.getParticipants().size();
            for (int i = 0; i < size; i++) {
                ConfParticipant confParticipant = confQuery.getParticipants().get(i);
                participants.add(confParticipant);
                if (confParticipant.isChairman()) {
                    chairmanUid = confParticipant.getUid();
                    chairmanName = confParticipant.getDisplayName();
                }
                if (confParticipant.isJtCamera()) {
                    setLocalParticipant(confParticipant);
                }
            }
        }
        // contains relies on ConfParticipant equality. If self already matches a listed entry,
        // nothing is added, and the local participant is whatever jtCamera entry the loop found,
        // possibly none.
        ConfParticipant self = ConfParticipant.createSelf();
        if (!participants.contains(self)) {
            participants.add(self);
            setLocalParticipant(self);
        }
    }

    public String getConfNumber() {
        return confNumber;
    }

    public ConfInfo setConfNumber(String confNumber) {
        this.confNumber = confNumber;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public ConfInfo setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getName() {
        return name;
    }

    public ConfInfo setName(String name) {
        this.name = name;
        return this;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public ConfInfo setVideo(boolean video) {
        // An unchanged value returns early, so observers hear only real switches. They receive the
        // current state and the new mode, 3 for video or 1 for audio.
        if (isVideo == video) {
            return this;
        }
        isVideo = video;
        for (ConfInfoObserver o : observers) {
            o.onConfStateChanged(infoState, getMode());
        }
        return this;
    }

    public ConfInfo setChairmanUid(String chairmanUid) {
        this.chairmanUid = chairmanUid;
        return this;
    }

    public String getChairmanName() {
        return chairmanName;
    }

    public ConfInfo setChairmanName(String chairmanName) {
        this.chairmanName = chairmanName;
        return this;
    }

    public List<ConfParticipant> getParticipants() {
        return participants;
    }

    public ConfInfo setParticipants(List<ConfParticipant> participants) {
        // Replaces the list reference without telling any ParticipantListener, so callers must
        // refresh listeners themselves.
        this.participants = participants;
        return this;
    }

    public ConfParticipant getLocalParticipant() {
        return localParticipant;
    }

    public void setLocalParticipant(ConfParticipant localParticipant) {
        this.localParticipant = localParticipant;
    }

    public ArrayList<String> getParticipantIds() {
        // Returns a fresh list in participant order, so changing it does not touch the conference.
        ArrayList<String> confParticipants = new ArrayList<>();
        for (ConfParticipant confParticipant : participants) {
            confParticipants.add(confParticipant.getUid());
        }
        return confParticipants;
    }

    /**
     * The local user's entry among the participants (the one marked jtCamera), or null before it
     * is listed.
     */
    public ConfParticipant getSelf() {
        // Returns the first jtCamera entry. The search is by that mark, not by the stored
        // localParticipant, so the two can differ after a parcel round trip.
        for (ConfParticipant confParticipant : participants) {
            if (confParticipant.isJtCamera()) {
                return confParticipant;
            }
        }
        return null;
    }

    public ConfParticipant findParticipant(String uid) {
        for (ConfParticipant confParticipant : participants) {
            // TextUtils.equals treats two nulls as equal, so a null uid matches a participant
            // whose uid is also null.
            if (TextUtils.equals(uid, confParticipant.getUid())) {
                return confParticipant;
            }
        }
        return null;
    }

    public int indexOfParticipant(String uid) {
        for (int i = 0; i < participants.size(); i++) {
            ConfParticipant confParticipant = participants.get(i);
            if (TextUtils.equals(uid, confParticipant.getUid())) {
                // Returns the position of the first uid match, or -1 when none exists.
                // refreshParticipants relies on the -1.
                return i;
            }
        }
        return -1;
    }

    private boolean clearFullScreenIfMatches(ConfParticipant participant) {
        // Returns true when nothing was pinned or the pin belonged to this participant and was
        // cleared, and false otherwise. The callers below ignore the result.
        if (fullScreenUserId == null) {
            return true;
        }
        if (participant == null) {
            return false;
        }
        if (TextUtils.equals(fullScreenUserId, participant.getUid())) {
            fullScreenUserId = null;
            return true;
        }
        return false;
    }

    /**
     * The notify methods only pass the event on to observers and change no state here.
     */
    public void notifyFullScreenChanged(boolean old, String uid) {
        for (ConfInfoObserver o : observers) {
            o.onFullScreenChanged(old, uid);
        }
    }

    public void notifyMuteChanged(boolean muted) {
        for (ConfInfoObserver o : observers) {
            o.onMuteChanged(muted);
        }
    }

    public void notifyPairChanged(String oldUid, String newUid) {
        for (ConfInfoObserver o : observers) {
            o.onPairChanged(oldUid, newUid);
        }
    }

    public void onJoinStateChanged(boolean joined) {
        // When joining, sharing is ours if the current conference number equals our own uid. When
        // leaving, it is ours if sharing was on. Example: leaving with screenShareEnabled true
        // takes the stop branch.
        boolean selfShare = joined ? TextUtils.equals(
                ConfManager.getInstance().getCurrentConfNumber(), ProfileManager.getInstance().getUid())
                : isScreenShareEnabled();
        if (selfShare) {
            setScreenShareEnabled(joined);
            // Starting a share records the start time for the stop report, sends the app to the
            // home screen and takes the screen capture for this session id.
            if (joined) {
                setScreenShareStartTime(SystemClock.elapsedRealtime());
                ConfTracker.reportScreenShareStart(App.getInstance());
                leaveToHome();
                ScreenCaptureManager.getInstance().acquire(getId());
            } else {
                // Stopping reports the duration measured from the saved start time, releases the
                // capture and reopens the conference screen if the conference is still active.
                ConfTracker.reportScreenShareStop(App.getInstance(), getScreenShareStartTime());
                removeFromManager();
                ScreenCaptureManager.getInstance().release(getId());
                if (isActiveState(infoState)) {
                    ConfActivity.start(App.getInstance(), this);
                }
            }
        } else {
            // Not our share: capture is stopped only after a 5 000 ms delay, and the conference
            // screen is reopened while still active.
            setScreenShareEnabled(false);
            removeFromManager();
            ScreenCaptureManager.getInstance().stopDelayed(getId(), 5 * 1000);
            if (isActiveState(infoState)) {
                ConfActivity.start(App.getInstance(), this);
            }
        }
        // Observers hear the toggle only after all of the side effects above are done.
        for (ConfInfoObserver o : observers) {
            o.onStateToggled(joined);
        }
    }

    @Override
    public void onCallActive() {
        // Outside the talking state, another active call makes this conference leave. While
        // talking, it keeps the conference but gives up audio routing and the audio session.
        if (!isTalking(infoState)) {
            ConfManager.getInstance().leaveConf(this);
        } else {
            AndroidAudioManager.getInstance(App.getInstance()).release(getId());
            AudioSessionManager.getInstance().stopAudio(getId());
        }
    }

    @Override
    public void onCallInactive() {
        // Waits 1 000 ms before restoring audio, and the state is checked again only when the task
        // runs.
        MtcDelegate.handler.postDelayed(this::updateAfterDelay, 1 * 1000);
    }

    private void updateAfterDelay() {
        // Audio comes back only if the conference is still talking when the delayed task fires. A
        // conference that ended in the meantime stays silent.
        if (isTalking(infoState)) {
            AudioSessionManager.getInstance().startAudio(getId());
            AndroidAudioManager.getInstance(App.getInstance()).startRouting(getId(), true);
        }
    }

    @Override
    public boolean isActive() {
        // True only in state 5, which is narrower than isActiveState, whose range is 1–6.
        return infoState == 5;
    }

    public int getInfoState() {
        return infoState;
    }

    public ConfInfo setInfoState(int infoState) {
        int old = this.infoState;
        // Returning on an unchanged state ensures each side effect below runs once per real
        // transition.
        if (old == infoState) {
            return this;
        }

        this.infoState = infoState;

        // print state
        logState("setInfoState:" + infoState + ", " + old);

        if (isTalking(infoState)) {
            if (FocusUtils.isStandardLayout(App.getInstance())) {
                // On reaching talking in the standard layout, ConfEndedEvent is posted unless this
                // is a conference with an empty uid that the local user chairs.
                if (!TextUtils.isEmpty(uid) || !getLocalParticipant().isChairman()) {
                    EventBus.getDefault().post(new ConfEndedEvent());
                }
            }
        }

        // state change observers
        for (ConfInfoObserver o : observers) {
            // Observers get both states, so they can react to particular transitions, for example
            // 5 to 6.
            o.onInfoStateChanged(old, infoState);
        }
        RxBus.getInstance().post(new ConfStateEvent());

        // notification
        if (ConfInfo.isActiveState(infoState)) {
            AndroidMediaButtonManager.getInstance(App.getInstance()).acquire(getId());
            if (showingNotification) {
                ConfNotificationService.start(App.getInstance(), this);
            }
        } else {
            ConfNotificationService.stop(App.getInstance(), this);
            AndroidMediaButtonManager.getInstance(App.getInstance()).release(getId());
        }
        if (ConfInfo.isConnecting(infoState)) {
            // Entering connecting queues the notification after 300 ms. An attached view cancels
            // it before it is shown.
            scheduleNotification();
        }

        // Only the first matching branch runs. Example: 2→5 starts the tone audio session, 5→6
        // stops it, 0→1 and 1→2 play ringback, and 2→3 stops the tone.
        if (ConfInfo.isConnecting(infoState)) {
            ToneController.getInstance().startAudioSession(App.getInstance());
        } else if (isConnecting(old)) {
            ToneController.getInstance().stopAudioSession(App.getInstance());
        } else if (isPreJoin(infoState)) {
            ToneController.getInstance().playRingback();
        } else if (isPreJoin(old)) {
            ToneController.getInstance().stopTone();
        }

        // States 1–4 register the call callback and start routing. SCO is requested only for video
        // when the audio type is at most 1 and the platform check passes.
        if (isJoining(infoState)) {
            CallLauncher.addListener(this);
            AndroidAudioManager audioManager = AndroidAudioManager.getInstance(App.getInstance());
            audioManager.startRouting(getId(), false);
            boolean scoEnabled = isVideo() && isSingleParticipant()
                    && PlatformUtils.isNotHiStb();
            AndroidAudioManager.getInstance(App.getInstance()).scheduleScoStart(scoEnabled);
        } else if (isTalking(infoState)) {
            AudioSessionManager.getInstance().startAudio(getId());
            AndroidAudioManager.getInstance(App.getInstance()).setSpeakerPreferred(true);
            AndroidAudioManager.getInstance(App.getInstance()).prepareCommunication();
        } else if (!isActiveState(infoState)) {
            CallLauncher.removeListener(this);
            AndroidAudioManager.getInstance(App.getInstance()).release(getId());
            AudioSessionManager.getInstance().stopAudio(getId());
            CallCameraManager.getInstance().release(getId());
        }

        // The session is held in states 1–4 and 6 and released in every other state.
        if (isLive(infoState)) {
            SessionStartEndManager.getInstance().acquire(getId());
        } else {
            SessionStartEndManager.getInstance().release(getId());
        }
        // Any real transition cancels a pending auto-leave, so the timer fires only if the state
        // stays unchanged for the full five minutes.
        cancelAutoLeaveTimer();
        return this;
    }


    public int getMsgId() {
        return msgId;
    }

    public ConfInfo setMsgId(int msgId) {
        this.msgId = msgId;
        return this;
    }

    public ConfInfo startAutoLeaveTimer() {
        // Each call replaces the remembered task, so only the most recently posted one can be
        // cancelled by cancelAutoLeaveTimer.
        autoLeaveTask = this::endConference;
        MtcDelegate.handler.postDelayed(autoLeaveTask, TimeUnit.MINUTES.toMillis(5));
        return this;
    }

    private void endConference() {
        // Fires after five minutes with no state change. It removes the conference from the
        // manager and reports it as missed.
        ConfManager.getInstance().removeConf(this);
        ConfTracker.reportConfMissed(App.getInstance());
    }

    private void cancelAutoLeaveTimer() {
        if (autoLeaveTask != null) {
            MtcDelegate.handler.removeCallbacks(autoLeaveTask);
        }
    }

    private void scheduleNotification() {
        // A pending task wins, so repeated connecting transitions within 300 ms queue only one
        // notification.
        if (notificationTask != null) {
            return;
        }
        notificationTask = this::showNotification;
        MtcDelegate.handler.postDelayed(notificationTask, 300);
    }

    private void showNotification() {
        // Nothing is started if a view is attached or a notification is already showing. The task
        // field is cleared either way, so a later connecting transition can queue again.
        if (!isAttachedToView() && !showingNotification) {
            ConfNotificationService.start(App.getInstance(), this);
        }
        notificationTask = null;
    }

    private void cancelScheduledNotification() {
        // Clearing the field after removing the callback lets scheduleNotification queue a new
        // task later.
        if (notificationTask != null) {
            MtcDelegate.handler.removeCallbacks(notificationTask);
            notificationTask = null;
        }
    }

    public String getFullScreenUserId() {
        return fullScreenUserId;
    }

    public void setFullScreenUserId(String fullScreenUserId) {
        this.fullScreenUserId = fullScreenUserId;
    }

    public void setShowingNotification(boolean isShowingNotification) {
        this.showingNotification = isShowingNotification;
    }

    public int getMaxParticipantNumber() {
        return maxParticipantNumber;
    }

    public void raiseMaxParticipantNumber(int num) {
        // Keeps the largest count seen. Example: calling with 3 and then 2 leaves 3.
        maxParticipantNumber = Math.max(maxParticipantNumber, num);
    }

    public long getJoinBaseTime() {
        return joinBaseTime;
    }

    public void setJoinBaseTime(long joinBaseTime) {
        this.joinBaseTime = joinBaseTime;
    }

    public boolean isScreenShareEnabled() {
        return screenShareEnabled;
    }

    public void setScreenShareEnabled(boolean screenShareEnable) {
        this.screenShareEnabled = screenShareEnable;
    }

    public long getScreenShareStartTime() {
        return screenShareStartTime;
    }

    public void setScreenShareStartTime(long screenShareStartTime) {
        this.screenShareStartTime = screenShareStartTime;
    }

    public boolean isLargeCapacity() {
        return largeCapacity;
    }

    public ConfInfo setLargeCapacity(boolean largeCapacity) {
        this.largeCapacity = largeCapacity;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public ConfInfo setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public boolean isAttachedToView() {
        return attachToViewCount > 0;
    }

    public void attachView() {
        ++attachToViewCount;
        // Once a view is attached, the queued connecting notification is dropped. Detaching does
        // not queue it again.
        if (isAttachedToView()) {
            cancelScheduledNotification();
        }
    }

    public void detachView() {
        --attachToViewCount;
    }

    public void addObserver(ConfInfoObserver observer) {
        // Adding an observer twice has no effect, so each observer receives each event once.
        if (observers.contains(observer)) {
            return;
        }
        observers.add(observer);
    }

    public void removeObserver(ConfInfoObserver observer) {
        observers.remove(observer);
    }

    private void leaveToHome() {
        Context context = App.getInstance();
        // Does nothing while the app is not visible, so a background share start does not pull the
        // launcher forward.
        if (!App.isAppVisible()) {
            return;
        }

        ConfManager.getInstance().showConfNotice(context, this);
        // The context is the application, so FLAG_ACTIVITY_NEW_TASK is needed to start the home
        // activity from outside an activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }

    private void removeFromManager() {
        ConfManager.getInstance().dismissConfNotice(this);
    }

    private boolean isSingleParticipant() {
        // Despite the name, this looks only at the audio manager's getAudioType value, at most 1,
        // not at the participant list.
        AndroidAudioManager audioManager = AndroidAudioManager.getInstance(App.getInstance());
        int num = audioManager.getAudioType();
        return num <= 1;
    }

    private void logState(String msg) {
        Logger.info("ConfInfo", msg);
    }

    @Override
    public String toString() {
        // Leaves out the participants, options and listener state, so the log line stays short.
        return "ConfInfo{" +
                "confNumber='" + confNumber + '\'' +
                ", uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", isVideo=" + isVideo +
                ", chairmanUid='" + chairmanUid + '\'' +
                ", chairmanName='" + chairmanName + '\'' +
                ", infoState=" + infoState +
                ", msgId=" + msgId +
                ", isShowingNotification=" + showingNotification +
                ", attachToViewCount=" + attachToViewCount +
                ", fullScreenUserId='" + fullScreenUserId + '\'' +
                ", maxParticipantNumber=" + maxParticipantNumber +
                ", joinBaseTime=" + joinBaseTime +
                ", isDiscoverConf=" + discoverConf +
                ", screenShareEnable=" + screenShareEnabled +
                ", screenShareStartTime=" + screenShareStartTime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields must be written in exactly the order the Parcel constructor reads them.
        // Fields not written here come back as their initial values in the copy, including options
        // at DEFAULT_OPTIONS, empty observer and listener lists, no timers and confId 0.
        super.writeToParcel(dest, flags);
        dest.writeString(this.confNumber);
        dest.writeString(this.uid);
        dest.writeString(this.name);
        dest.writeByte(this.isVideo ? (byte) 1 : (byte) 0);
        dest.writeString(this.chairmanUid);
        dest.writeString(this.chairmanName);
        dest.writeTypedList(this.participants);
        // The local participant is written separately from the list. After reading, it is a
        // distinct object from the matching list entry, so changing one does not change the other.
        dest.writeParcelable(this.localParticipant, flags);
        dest.writeInt(this.infoState);
        dest.writeInt(this.msgId);
        dest.writeByte(this.showingNotification ? (byte) 1 : (byte) 0);
        dest.writeInt(this.attachToViewCount);
        dest.writeString(this.fullScreenUserId);
        dest.writeInt(this.maxParticipantNumber);
        dest.writeLong(this.joinBaseTime);
        dest.writeByte(this.discoverConf ? (byte) 1 : (byte) 0);
        dest.writeByte(this.screenShareEnabled ? (byte) 1 : (byte) 0);
        dest.writeLong(this.screenShareStartTime);
        dest.writeByte(this.largeCapacity ? (byte) 1 : (byte) 0);
        dest.writeString(this.extra);
        dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
    }

    protected ConfInfo(Parcel in) {
        // Reads in the same order writeToParcel writes. The field initializers run after
        // super(in), so unwritten fields get their declared defaults.
        super(in);
        this.confNumber = in.readString();
        this.uid = in.readString();
        this.name = in.readString();
        this.isVideo = in.readByte() != 0;
        this.chairmanUid = in.readString();
        this.chairmanName = in.readString();
        this.participants = in.createTypedArrayList(ConfParticipant.CREATOR);
        this.localParticipant = in.readParcelable(ConfParticipant.class.getClassLoader());
        this.infoState = in.readInt();
        this.msgId = in.readInt();
        this.showingNotification = in.readByte() != 0;
        this.attachToViewCount = in.readInt();
        this.fullScreenUserId = in.readString();
        this.maxParticipantNumber = in.readInt();
        this.joinBaseTime = in.readLong();
        this.discoverConf = in.readByte() != 0;
        this.screenShareEnabled = in.readByte() != 0;
        this.screenShareStartTime = in.readLong();
        this.largeCapacity = in.readByte() != 0;
        this.extra = in.readString();
        this.locked = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ConfInfo> CREATOR = new Parcelable.Creator<ConfInfo>() {
        @Override
        public ConfInfo createFromParcel(Parcel source) {
            return new ConfInfo(source);
        }

        @Override
        public ConfInfo[] newArray(int size) {
            return new ConfInfo[size];
        }
    };

    public void addFlagListener(FlagListener l) {
        // Duplicates are ignored, so each listener gets one onFlagChanged per change.
        if (!flagListeners.contains(l)) {
            flagListeners.add(l);
        }
    }

    public void removeFlagListener(FlagListener l) {
        flagListeners.remove(l);
    }

    /**
     * Switches the running conference to or from low-performance rendering; the views listening
     * for flag changes redraw with the new setting.
     */
    public void setLowPerformance(boolean lowPerformance) {
        if (this.lowPerformance != lowPerformance) {
            this.lowPerformance = lowPerformance;
            for (FlagListener l : flagListeners) {
                l.onFlagChanged();
            }
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public ConfInfo setLocked(boolean locked) {
        // Listeners hear only a real change of the lock.
        if (this.locked != locked) {
            this.locked = locked;
            for (FlagListener l : flagListeners) {
                l.onFlagChanged();
            }
        }
        return this;
    }

    /**
     * The participant the chat writes to, or null for everyone.
     */
    public ConfParticipant getChatTarget() {
        return chatTarget;
    }

    public void setChatTarget(ConfParticipant chatTarget) {
        // Set without notifying anyone; readers fetch it when they need it.
        this.chatTarget = chatTarget;
    }

    public void addParticipantListener(ParticipantListener l) {
        if (!participantListeners.contains(l)) {
            participantListeners.add(l);
        }
    }

    public void removeParticipantListener(ParticipantListener l) {
        participantListeners.remove(l);
    }

    // join refresh
    public void updateParticipants(List<ConfMember> members) {
        // Works on a copy, so each member matched to an existing participant can be struck out.
        // What is left afterwards is the list of newcomers.
        List<ConfMember> memberList = Lists.newArrayList(members);
        List<ConfParticipant> removeList = null;
        // search for participants
        for (ConfParticipant p : participants) {
            boolean found = false;
            for (ConfMember cm : memberList) {
                // Matching compares the participant uid with the member uri.
                if (TextUtils.equals(p.getUid(), cm.getUri())) {
                    p.setMediaMember(cm).
                            setChairman(cm.isChairman()).
                            setMute(cm.isMuted()).
                            setSpeaking(ConfParticipant.isGroup(cm.getRankBucket())).
                            setJoined(cm.isJoined());
                    // The local (jtCamera) entry keeps its own video and audio flags, because
                    // those come from the device, not from the member list.
                    if (!p.isJtCamera()) {
                        p.setVideo(cm.isVideo()).setAudio(cm.isAudio());
                    }
                    // Removing from the list being iterated is safe here only because the loop
                    // breaks right after.
                    memberList.remove(cm);
                    found = true;
                    break;
                }
            }
            if (!found) {
                if (removeList == null) {
                    removeList = Lists.newArrayList();
                }
                removeList.add(p);
            }
        }

        // One range event with flag -1 over the whole current list is sent before removals and
        // additions. Its count is the size before any entry is dropped or added.
        for (ParticipantListener l : participantListeners) {
            l.onParticipantsRangeChanged(0, participants.size(), -1);
        }

        // remove invalid
        if (removeList != null) {
            for (int i = 0; i < removeList.size(); i++) {
                ConfParticipant p = removeList.get(i);
                // Each removal is reported at the index it had just before it was removed, so
                // listeners applying the events in turn stay aligned.
                int idx = participants.indexOf(p);
                if (idx >= 0) {
                    Logger.info("ConfManager", "onConfParticipantsNotifyRefresh, remove:" + p.toString());
                    participants.remove(p);
                    for (ParticipantListener l : participantListeners) {
                        l.onParticipantRemoved(idx, p, false);
                    }
                }
            }
        }

        // add new
        if (memberList.size() > 0) {
            try (Realm realm = RealmHelper.getRealm()) {
                for (ConfMember cm : memberList) {
                    // Newcomers are built with this conference's uid from the local database. A
                    // chairman goes to index 0 and everyone else is appended, each reported with
                    // enter false.
                    ConfParticipant confParticipant = ConfParticipant.fromRealm(
                            realm, uid, cm);
                    int idx = participants.size();
                    idx = confParticipant.isChairman() ? 0 : idx;
                    participants.add(idx, confParticipant);
                    for (ParticipantListener l : participantListeners) {
                        l.onParticipantAdded(idx, confParticipant, false);
                    }
                }
            }
        }

        // update
        int maxNum = 0;
        // Only joined participants count toward the high-water mark, not everyone in the list.
        for (ConfParticipant p : participants) {
            if (p.isJoined()) {
                maxNum++;
            }
        }
        raiseMaxParticipantNumber(maxNum);
    }

    // add one
    public void addParticipant(ConfMember participant) {
        ConfParticipant p;
        int index;
        boolean exist = false;
        try (Realm realm = RealmHelper.getRealm()) {
            // A candidate is built first so that indexOf can find an existing entry through
            // ConfParticipant equality.
            p = ConfParticipant.fromRealm(realm, uid, participant);
            index = participants.indexOf(p);
            if (index != -1) {
                exist = true;
                // An existing entry is updated in place, including video and audio even for the
                // local entry, and is reported with flag 32 rather than as an addition.
                p = participants.get(index);
                p.setMediaMember(participant).
                        setChairman(participant.isChairman()).
                        setVideo(participant.isVideo()).
                        setAudio(participant.isAudio()).
                        setMute(participant.isMuted()).
                        setSpeaking(ConfParticipant.isGroup(participant.getRankBucket())).
                        setJoined(participant.isJoined());
            } else {
                int idx = participants.size();
                // A new chairman is inserted at index 0; others go to the end. The addition is
                // reported with enter true.
                idx = p.isChairman() ? 0 : idx;
                participants.add(idx, p);
                index = idx;
            }
        }
        if (exist) {
            for (ParticipantListener l : participantListeners) {
                l.onParticipantFlagsChanged(index, p, 32);
            }
        } else {
            for (ParticipantListener l : participantListeners) {
                l.onParticipantAdded(index, p, true);
            }
        }

        int maxNum = 0;
        for (ConfParticipant confParticipant : participants) {
            if (confParticipant.isJoined()) {
                maxNum++;
            }
        }
        raiseMaxParticipantNumber(maxNum);
    }

    // leave one
    public void removeParticipant(ConfMember participant) {
        int index = -1;
        ConfParticipant removed = null;
        // Only the first entry with a matching uid is removed. Any full-screen pin on it is
        // cleared, and the removal is reported with exit true.
        for (int i = 0; i < participants.size(); i++) {
            ConfParticipant p = participants.get(i);
            if (TextUtils.equals(p.getUid(), participant.getUri())) {
                index = i;
                removed = p;
                participants.remove(i);
                clearFullScreenIfMatches(p);
                break;
            }
        }

        if (index != -1) {
            for (ParticipantListener l : participantListeners) {
                l.onParticipantRemoved(index, removed, true);
            }
        }
    }

    // update participant
    public void updateParticipant(ConfMember participant, ConfMember.MemberDiff diff) {
        int index = -1;
        ConfParticipant p = null;
        for (int i = 0; i < participants.size(); i++) {
            p = participants.get(i);
            if (TextUtils.equals(p.getUid(), participant.getUri())) {
                index = i;
                break;
            }
        }

        // Changes for someone not in the list are logged and dropped.
        if (index == -1) {
            Logger.info("ConfManager", "onConfParticipantNotifyChange, not join participant:" + ConfStrings.participantsToString(participant));
            return;
        }

        int flag = 0;

        // Each field counts only when the diff marks it and the value really differs. Bits: 1
        // mute, 2 audio, 4 video, 8 speaking. Example: mute and video both changing gives flag 5.
        if (diff.muteChanged && p.isMute() != participant.isMuted()) {
            flag |= 1;
            p.setMute(participant.isMuted());
        }
        if (diff.audioChanged && p.isAudio() != participant.isAudio()) {
            flag |= 2;
            p.setAudio(participant.isAudio());
        }
        if (diff.videoChanged && p.isVideo() != participant.isVideo()) {
            flag |= 4;
            p.setVideo(participant.isVideo());
        }
        // The speaking state is refreshed when the diff's chairmanChanged mark is set and the rank
        // bucket's group test gives a different value.
        if (diff.chairmanChanged && p.isSpeaking() != ConfParticipant.isGroup(participant.getRankBucket())) {
            flag |= 8;
            p.setSpeaking(ConfParticipant.isGroup(participant.getRankBucket()));
        }

        // With nothing really changed, listeners are not called.
        if (flag == 0) {
            return;
        }
        for (ParticipantListener l : participantListeners) {
            l.onParticipantFlagsChanged(index, p, flag);
        }
    }

    // add bunch , remove bunch
    public void refreshParticipants(List<ConfMember> participants, List<String> removes) {
        // Each uid is removed and reported on its own, as a one-element list at its current index,
        // so later indices already reflect earlier removals.
        for (int i = 0; removes != null && i < removes.size(); i++) {
            int idx = indexOfParticipant(removes.get(i));
            if (idx != -1) {
                ConfParticipant old = this.participants.remove(idx);
                clearFullScreenIfMatches(old);
                for (ParticipantListener l : participantListeners) {
                    l.onParticipantsRemoved(idx, Lists.newArrayList(old));
                }
            }
        }

        if (participants != null && !participants.isEmpty()) {
            // new list to add
            List<ConfParticipant> addList = null;
            try (Realm realm = RealmHelper.getRealm()) {
                for (ConfMember in : participants) {
                    ConfParticipant add = ConfParticipant.fromRealm(realm, uid, in);
                    // Members already present by ConfParticipant equality are skipped, not
                    // updated.
                    int idx = this.participants.indexOf(add);
                    if (idx != -1) {
                        continue;
                    }
                    if (addList == null) {
                        addList = Lists.newArrayList();
                    }
                    addList.add(add);
                }
            }
            // New entries are appended in one block, with no move of a chairman to the top.
            // Example: with 4 entries and 2 newcomers, listeners get onParticipantsAdded(4,
            // [both]).
            if (addList != null && !addList.isEmpty()) {
                int index = this.participants.size();
                this.participants.addAll(addList);
                for (ParticipantListener l : participantListeners) {
                    l.onParticipantsAdded(index, addList);
                }
            }
        }
    }

    // mute, unmute
    public void setParticipantFlag(String uid, boolean mute) {
        for (int i = 0; i < participants.size(); i++) {
            ConfParticipant p = participants.get(i);
            if (TextUtils.equals(uid, p.getUid())) {
                // Only the first uid match is considered. An unchanged mute state sends no event;
                // a change sends flag 1 at that index.
                if (p.isMute() != mute) {
                    p.setMute(mute);
                    for (ParticipantListener l : participantListeners) {
                        l.onParticipantFlagsChanged(i, p, 1);
                    }
                }
                break;
            }
        }
    }

    // mute all, unmute all
    public void setAllParticipantsFlag(boolean mute) {
        // Chairmen are skipped. Each run of participants whose state actually changes is reported
        // as one range with flag 1. A participant already in the target state closes the current
        // run.
        int index = -1;
        int count = 0;
        for (int i = 0; i < participants.size(); i++) {
            ConfParticipant p = participants.get(i);
            if (!p.isChairman()) {
                if (p.isMute() == mute) {
                    // Example: muting [host, a unmuted, b unmuted, c muted, d unmuted] sends (1,
                    // 2, 1) when c is reached and (4, 1, 1) after the loop.
                    if (index != -1) {
                        for (ParticipantListener l : participantListeners) {
                            l.onParticipantsRangeChanged(index, count, 1);
                        }
                    }
                    index = -1;
                    count = 0;
                } else {
                    p.setMute(mute);
                    if (index == -1) {
                        index = i;
                    }
                    count++;
                }
            }
        }

        if (index != -1) {
            for (ParticipantListener l : participantListeners) {
                l.onParticipantsRangeChanged(index, count, 1);
            }
        }
    }

    public void changeChairman(String fromUid, String toUid) {
        ConfParticipant removeParticipant = null;
        ConfParticipant addParticipant = null;
        for (int i = 0; i < participants.size(); i++) {
            ConfParticipant p = participants.get(i);
            if (TextUtils.equals(p.getUid(), fromUid)) {
                // setChairman returns the participant itself, so these hold the old and new
                // chairman once found. The loop stops when both have been seen.
                removeParticipant = p.setChairman(false);
            } else if (TextUtils.equals(p.getUid(), toUid)) {
                addParticipant = p.setChairman(true);
            }
            if (removeParticipant != null && addParticipant != null) {
                break;
            }
        }

        // move the new chairman to the top
        int addIdx = participants.indexOf(addParticipant);
        if (addIdx != -1) {
            // The move is reported as a removal at the old index followed by an addition at 0, so
            // listeners see it as two steps.
            participants.remove(addParticipant);
            for (ParticipantListener l : participantListeners) {
                l.onParticipantRemoved(addIdx, addParticipant, false);
            }
            participants.add(0, addParticipant);
            for (ParticipantListener l : participantListeners) {
                l.onParticipantAdded(0, addParticipant, false);
            }
        } else {
            Logger.error("ConfManager", "Chairman participant is not in the list when change chairman event received:" + fromUid + ", " + toUid);
            Logger.logUi("conf_bug:chairman_not_found", "");
        }

        // the old chairman already left the list: nothing to move or flag for it
        if (removeParticipant == null) {
            return;
        }
        // The old chairman moves to the slot the new one left. Example: [A, B, C] moving from A to
        // C becomes [C, A, B] and then [C, B, A].
        int removeIdx = participants.indexOf(removeParticipant);
        // If the old chairman already sits in that slot, as in [A, B] moving to B, giving [B, A],
        // only flag 16 is sent. The same happens when the new chairman was not found.
        if (removeIdx == addIdx || addIdx == -1) {
            for (ParticipantListener l : participantListeners) {
                l.onParticipantFlagsChanged(removeIdx, removeParticipant, 16);
            }
        } else {
            participants.remove(removeParticipant);
            for (ParticipantListener l : participantListeners) {
                l.onParticipantRemoved(removeIdx, removeParticipant, false);
            }
            participants.add(addIdx, removeParticipant);
            for (ParticipantListener l : participantListeners) {
                l.onParticipantAdded(addIdx, removeParticipant, false);
            }
        }
    }

    public void notifyParticipantChanged(ConfParticipant participant, int flag) {
        for (ParticipantListener l : participantListeners) {
            // The index comes from indexOf and is -1 when the participant is not in the list; it
            // is passed on as is.
            l.onParticipantFlagsChanged(participants.indexOf(participant), participant, flag);
        }
    }

    /**
     * Id the engine gave the conference once joined; 0 before.
     */
    public int getConfId() {
        return confId;
    }

    public ConfInfo setConfId(int confId) {
        this.confId = confId;
        return this;
    }

    /**
     * Id as text, as a scheduled meeting keeps it; null or text that is no number clears it.
     */
    public ConfInfo setConfId(String confId) {
        // Empty text and text that does not parse both give 0. Example: "123" gives 123 and "abc"
        // gives 0.
        int id = 0;
        if (!TextUtils.isEmpty(confId)) {
            try {
                id = Integer.parseInt(confId);
            } catch (NumberFormatException e) {
                id = 0;
            }
        }
        return setConfId(id);
    }

    /**
     * When talking began (elapsed realtime), 0 until someone talked.
     */
    public long getTalkStartTime() {
        return talkStartTime;
    }

    public void setTalkStartTime(long talkStartTime) {
        this.talkStartTime = talkStartTime;
    }

    /**
     * When the conference was started or joined (elapsed realtime).
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Whether the host lowered our hand and so muted our microphone.
     */
    public boolean isHandLowered() {
        return handLowered;
    }

    public void setHandLowered(boolean handLowered) {
        this.handLowered = handLowered;
    }

    /**
     * Page the more screen opens on.
     */
    public int getMoreType() {
        return moreType;
    }

    public void setMoreType(int moreType) {
        this.moreType = moreType;
    }

    /**
     * Who may chat with whom: 0 everyone, 1 the host sets the targets, 2 only with the host.
     */
    public int getChatMode() {
        return chatMode;
    }

    public void setChatMode(int chatMode) {
        this.chatMode = chatMode;
    }

    /**
     * Media of the conference as flags: 1 audio, 2 video.
     */
    public int getMode() {
        // Video implies audio, so a video conference gives 3 (both bits) and an audio one gives 1.
        // Example: isVideoMode(3) and isAudioMode(3) are both true.
        return isVideo ? 3 : 1;
    }

    public static boolean isAudioMode(int mode) {
        return (mode & 1) != 0;
    }

    public static boolean isVideoMode(int mode) {
        return (mode & 2) != 0;
    }

    /**
     * Route the sound takes: the speaker (1) for a video conference, else the default (0).
     */
    public int getAudioMode() {
        return isVideo ? 1 : 0;
    }

    /**
     * Whether one participant is pinned to the full screen.
     */
    public boolean isFullScreen() {
        return fullScreenUserId != null;
    }

    public List<ConfParticipant> getVideoParticipants() {
        // Returns a fresh list in participant order; callers may change it freely.
        List<ConfParticipant> list = new ArrayList<>();
        for (ConfParticipant p : participants) {
            if (p.isVideo()) {
                list.add(p);
            }
        }
        return list;
    }

    public int getVideoCount() {
        return getVideoParticipants().size();
    }

    public String getWhiteboardId() {
        return whiteboardId;
    }

    public void setWhiteboardShown(boolean whiteboardShown) {
        this.whiteboardShown = whiteboardShown;
    }

    public int getOptions() {
        return options;
    }

    /**
     * Whether the host restricts the participants in any way.
     */
    public static boolean isControlled(int options) {
        // Any bit that differs from the default counts as control. Example: defaults 25 with the
        // mute-on-entry bit set give 27, which is controlled.
        return options != DEFAULT_OPTIONS;
    }

    public boolean isMuteOnEntry() {
        return (options & (1 << 1)) != 0;
    }

    public boolean isVideoAllowed() {
        return (options & (1 << 4)) != 0;
    }

    public boolean isSelfUnmuteAllowed() {
        return (options & (1 << 0)) != 0;
    }

    public boolean isSelfVideoAllowed() {
        return (options & (1 << 3)) != 0;
    }

    /**
     * Sets a conference property (see DEFAULT_OPTIONS for the keys) in the engine and, when it is
     * taken, here; observers hear of the change.
     */
    public void setProperty(int key, int value) {
        // The engine decides first. If it refuses, the local options stay as they are and
        // observers hear nothing.
        if (!ConfManager.getInstance().getSdk().setProperty(key, value)) {
            Logger.info("ConfInfo", "setProperty refused, key=" + key);
            return;
        }
        // A nonzero value sets bit key and zero clears it. Java masks the shift count to five
        // bits. Example: key 1 with value 1 turns 25 into 27, and observers get (1, 27).
        int newOptions = value != 0 ? options | (1 << key) : options & ~(1 << key);
        // Setting an unchanged value still reaches the engine but sends no notification.
        if (newOptions == options) {
            return;
        }
        options = newOptions;
        for (ConfInfoObserver o : observers) {
            o.onOptionsChanged(key, options);
        }
    }

    /**
     * The participant who created the conference, as far as it is known.
     */
    public ConfParticipant getCreator() {
        ConfParticipant creator = findParticipant(chairmanUid);
        // When the chairman uid is not in the list, a new participant built from the stored uid
        // and name is returned, and it is not added to the list.
        return creator != null ? creator : ConfParticipant.create().setUid(chairmanUid).setDisplayName(chairmanName);
    }

    public int getMaxVideoCount() {
        return MAX_VIDEO_COUNT;
    }

    /**
     * Whether one more video may start: fewer videos are on than the most allowed. With
     * countSelf false our own video does not count.
     */
    public boolean canOpenVideo(boolean countSelf) {
        int count = 0;
        for (ConfParticipant p : participants) {
            // With countSelf false, our own jtCamera video is not counted. Example: 9 videos
            // including ours give 8 < 9, so another video may start.
            if (p.isVideo() && (countSelf || !p.isJtCamera())) {
                count++;
            }
        }
        return count < MAX_VIDEO_COUNT;
    }

    public int getParticipantCount() {
        return participants.size();
    }

    /**
     * Participants whose hand is up, in list order.
     */
    public List<ConfParticipant> getHandUpParticipants() {
        List<ConfParticipant> list = new ArrayList<>();
        for (ConfParticipant p : participants) {
            if (p.isHandUp()) {
                list.add(p);
            }
        }
        return list;
    }

    /**
     * Puts down the hands of the participants named by uid and tells the listeners.
     */
    public void lowerHands(List<String> uids) {
        for (int i = 0; i < participants.size(); i++) {
            ConfParticipant p = participants.get(i);
            // uids must be non-null. Each participant whose hand is lowered is reported with flag
            // 64 at its index.
            if (p.isHandUp() && uids.contains(p.getUid())) {
                p.setHandUp(false);
                for (ParticipantListener l : participantListeners) {
                    l.onParticipantFlagsChanged(i, p, 64);
                }
            }
        }
    }

    public static boolean isRejoinState(int infoState) {
        return infoState == 2;
    }

    /**
     * Joined or joining but nobody talks yet.
     */
    public static boolean isWaitingState(int infoState) {
        // States 1–5 all count as waiting; only 6 (talking) and inactive states do not.
        return infoState > 0 && infoState < 6;
    }

    public static boolean isPreJoin(int infoState) {
        return infoState > 0 && infoState <= 2;
    }


    public static boolean isJoining(int infoState) {
        return infoState > 0 && infoState <= 4;
    }

    public static boolean isConnecting(int infoState) {
        return infoState == 5;
    }

    public static boolean isTalking(int infoState) {
        return infoState == 6;
    }

    public static boolean isActiveState(int infoState) {
        return infoState > 0 && infoState < 7;
    }

    public static boolean isReconnecting(int infoState) {
        return infoState == 7;
    }

    public static boolean isTransferring(int infoState) {
        return infoState == 8;
    }

    public static boolean isWaiting(int infoState) {
        return infoState == 9;
    }

    public static boolean isJoinFailedByLocked(int infoState) {
        return infoState == 10;
    }

    public static boolean isEndedByKicked(int infoState) {
        return infoState == 12;
    }

    public static boolean isEndedByOffline(int infoState) {
        return infoState == 13;
    }

    public static boolean isEndedByOver(int infoState) {
        return infoState == 14;
    }

    public static boolean isEndedBySelf(int infoState) {
        return infoState == 15;
    }

    public static boolean isStopped(int infoState) {
        return infoState == 16;
    }

    /**
     * Covers the join-failed and ended codes 10–15, the stopped code 16 and any higher code.
     */
    public static boolean isAfterConnect(int infoState) {
        return infoState >= 10;
    }

    /**
     * Every callback has an empty body, so a subclass overrides only the events it needs.
     */
    public abstract static class ConfInfoObserver {

        public void onInfoStateChanged(int oldState, int newState) {

        }

        public void onPairChanged(String oldUid, String newUid) {

        }

        public void onStateToggled(boolean started) {

        }

        public void onFullScreenChanged(boolean isOld, String uid) {

        }

        public void onMuteChanged(boolean mute) {

        }

        public void onOptionsChanged(int key, int options) {

        }

        /**
         * The media of the conference changed; mode holds them as flags (see getMode).
         */
        public void onConfStateChanged(int infoState, int mode) {

        }
    }

    public interface FlagListener {
        void onFlagChanged();
    }

    /**
     * Indices refer to the participant list as it is at the moment of each callback. Flag values
     * used here: -1 whole-list refresh, 1 mute, 2 audio, 4 video, 8 speaking, 16 chairman mark, 32
     * existing entry refreshed, 64 hand lowered.
     */
    public interface ParticipantListener {

        void onParticipantsRangeChanged(int startIndex, int count, int flag);

        void onParticipantFlagsChanged(int index, ConfParticipant participant, int flag);

        /**
         * enter is true when a single member joined (addParticipant) and false when entries appear
         * during a refresh or a chairman move.
         */
        void onParticipantAdded(int index, ConfParticipant participant, boolean enter);

        void onParticipantsRemoved(int startIndex, List<ConfParticipant> participants);

        /**
         * exit is true when a single member left (removeParticipant) and false when entries are
         * dropped during a refresh or a chairman move.
         */
        void onParticipantRemoved(int index, ConfParticipant participant, boolean exit);

        void onParticipantsAdded(int startIndex, List<ConfParticipant> participants);
    }

}
