/*
 * Tracks and switches the call audio route between default, speaker, wired headset and bluetooth
 * headsets, keeping audioType in step with the platform AudioManager. startRouting and release
 * bracket a session. The first sets the route from the devices present and starts the headset-plug
 * receiver. The second tears these down and schedules a reset to default after five seconds unless
 * routing starts again. The overridden headset callbacks and wired plug broadcasts update the
 * parallel deviceAddresses and deviceNames lists and call setAudio, which posts a
 * SizeCaptionHolder and undoes the old route before applying the new one; audio-focus gains
 * instead re-read audioType from the platform.
 */
package com.zenrimex.cyvabex.manager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.holder.HeadsetRemovedEvent;
import com.zenrimex.cyvabex.holder.SizeCaptionHolder;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.SystemUtils;
import com.cyvabex.ui.BluetoothScoBase;
import com.cyvabex.ui.MtcDelegate;

import java.util.ArrayList;
import java.util.List;

public class AndroidAudioManager extends BluetoothScoBase {

    @SuppressLint("StaticFieldLeak")
    private static AndroidAudioManager instance;

    // audio route: 0 default, 1 speaker, 2 wired headset, 3 bluetooth
    private int audioType;
    /**
     * Index-aligned with deviceAddresses: entry i in both lists belongs to the same headset, so
     * every add and remove touches both at the same index; index 0 is the headset chosen whenever
     * code links without being given an address.
     */
    private List<String> deviceNames = Lists.newArrayList();
    private List<String> deviceAddresses = Lists.newArrayList();

    private BroadcastReceiver headsetReceiver;
    private boolean headsetPlugged;
    private boolean speakerPreferred;

    /**
     * Pending reset-to-default task posted by scheduleReset; non-null only while that post is
     * waiting.
     */
    private Runnable resetTask;

    /**
     * Kept as one instance so abandonFocus passes the same listener that requestFocus registered,
     * which is how the platform matches the focus request being given up.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener;

    private AndroidAudioManager(Context context) {
        super(context);
        focusListener = focusChange -> onFocusChanged(focusChange);
    }

    /**
     * Only focus gains act: the mode returns to in-communication and correctAudioType re-reads the
     * route from the platform; focus losses are only logged.
     */
    private void onFocusChanged(int focusChange) {
        logDebug("onAudioFocusChange:" + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                setCommunicationMode();
                correctAudioType();
                break;
        }
    }

    /**
     * Returns true in every case; the setup runs only when the base acquire reports true for this
     * tag. The starting route is computed before the receiver reads the wired state, so a plugged
     * headset is picked up by registerHeadsetReceiver instead. cancelReset stops a reset left
     * pending by an earlier release, which would otherwise force the route to default mid-session.
     */
    public boolean startRouting(Integer tag, boolean speakerPreferred) {
        if (super.acquire(tag)) {
            audioType = resolveAudioType(true, true);
            this.speakerPreferred = speakerPreferred;
            audioManager.setMicrophoneMute(false);
            startBluetooth();
            cancelReset();
            registerHeadsetReceiver();
            logDebug("start");
        }
        return true;
    }

    @Override
    public boolean release(Integer tag) {
        // Runs only when the base release reports true. The reset fires five seconds later and
        // calls setAudio(0), turning the speaker off or unlinking bluetooth according to the route
        // still recorded.
        if (super.release(tag)) {
            stopBluetooth();
            unregisterHeadsetReceiver();
            scheduleReset();
            releaseAudio();
            deviceAddresses.clear();
            deviceNames.clear();
            logDebug("stop");
        }
        return true;
    }

    @Override
    public void onAudioDisconnected() {
        logDebug("onScoAudioDisconnected");
        // Losing the audio link on a bluetooth route falls back without bluetooth: wired if
        // plugged, speaker if on, else default.
        if (audioType == 3) {
            setAudio(resolveAudioType(false, true), null, null);
        }
    }

    @Override
    public void onAudioConnected() {
        logDebug("onScoAudioConnected");
    }

    @Override
    public void onHeadsetDisconnected(String address) {
        logDebug("onHeadsetDisconnected:" + address);
        // An unknown address is logged and ignored, leaving both lists and the route unchanged.
        int index = deviceAddresses.indexOf(address);
        if (index == -1) {
            Logger.logUi("onHeadsetDisconnected:index_invalid", "onHeadsetDisconnected:index_invalid");
            return;
        }
        deviceAddresses.remove(index);
        deviceNames.remove(index);
        // Same fallback as onAudioDisconnected: bluetooth is skipped even when other headsets
        // remain listed.
        if (audioType == 3) {
            setAudio(resolveAudioType(false, true), null, null);
        }
        // HeadsetRemovedEvent is posted only when the last headset goes.
        if (deviceAddresses.isEmpty()) {
            RxBus.getInstance().post(new HeadsetRemovedEvent());
        }
    }

    @Override
    public void onHeadsetConnected(String address, String name) {
        // A new headset takes over the route whether the current route is another type or another
        // headset, since setAudio accepts type 3 with a non-empty address; an empty address is
        // rejected there.
        deviceAddresses.add(address);
        deviceNames.add(name);
        logDebug("onHeadsetConnected:" + name + ", " + address);
        setAudio(3, address, name);
    }

    public int getAudioType() {
        return audioType;
    }

    public String getActiveDeviceName() {
        // Returns the first listed name, and null unless the route is bluetooth or when no headset
        // is listed.
        if (audioType == 3 && !deviceNames.isEmpty()) {
            return deviceNames.get(0);
        }
        return null;
    }

    /**
     * With the speaker as default the route becomes speaker; otherwise only a current speaker
     * route is moved, with the speaker excluded from the resolve. For example, a speaker route
     * with one headset listed becomes type 3 linked to index 0; with none listed and no wired
     * headset it becomes 0.
     */
    public void scheduleScoStart(boolean isSpeakerDefault) {
        if (isSpeakerDefault) {
            setAudioType(1);
        } else if (audioType == 1) {
            int type = resolveAudioType(true, false);
            // resolveAudioType returns 3 only when the lists are non-empty, so get(0) is in range
            // here; the same holds in onHeadsetPlugChanged.
            setAudio(type, type == 3 ? deviceAddresses.get(0) : null, type == 3 ? deviceNames.get(0) : null);
        }
    }

    public boolean isSpeakerphoneOn() {
        // Platform errors read as speaker off, which setSpeakerphone then treats as the current
        // state.
        try {
            return audioManager.isSpeakerphoneOn();
        } catch (Exception e) {
            logError("isSpeakerphoneOn fail, " + e.getMessage());
            return false;
        }
    }

    public boolean isHeadsetPlugged() {
        return headsetPlugged;
    }

    /**
     * Speaker always comes first, then wired headset or default depending on the plug state, then
     * one bluetooth entry per listed headset in list order; for example, a plugged wired headset
     * plus two bluetooth headsets gives types 1, 2, 3, 3.
     */
    public List<AudioInfo> getAudioInfos() {
        List<AudioInfo> infos = new ArrayList<>();
        infos.add(new AudioInfo(1, null, null));
        if (isHeadsetPlugged()) {
            infos.add(new AudioInfo(2, null, null));
        } else {
            infos.add(new AudioInfo(0, null, null));
        }
        if (hasConnectedDevices()) {
            for (int i = 0; i < deviceAddresses.size(); i++) {
                infos.add(new AudioInfo(3, deviceNames.get(i), deviceAddresses.get(i)));
            }
        }
        return infos;
    }

    /**
     * Speaker and default are always available, wired only while plugged, and bluetooth only for a
     * non-empty address present in the list; any other type is unavailable.
     */
    public boolean isAudioAvailable(int audioType, String deviceAddress) {
        switch (audioType) {
            case 1:
            case 0:
                return true;
            case 2:
                return isHeadsetPlugged();
            case 3:
                if (!TextUtils.isEmpty(deviceAddress)) {
                    for (String address : deviceAddresses) {
                        if (TextUtils.equals(deviceAddress, address)) {
                            return true;
                        }
                    }
                }
                break;
        }
        return false;
    }

    public void setSpeakerPreferred(boolean speakerPreferred) {
        this.speakerPreferred = speakerPreferred;
    }

    /**
     * Links the first connected headset for a voice message; false when no headset is connected
     * or the link could not start, and the message then plays on the speaker.
     */
    public boolean startScoCompat() {
        if (!hasConnectedDevices() || deviceAddresses.isEmpty()) {
            return false;
        }
        return linkDevice(deviceAddresses.get(0), true);
    }

    public void prepareCommunication() {
        setCommunicationMode();
        requestFocus();
        ensureBluetoothSco();
    }

    /**
     * Acts only when the route is bluetooth, a headset is listed and the platform reports SCO off;
     * the old link is dropped before relinking the first listed headset.
     */
    private void ensureBluetoothSco() {
        if (audioType != 3) {
            return;
        }
        if (!hasConnectedDevices()) {
            return;
        }
        if (audioManager.isBluetoothScoOn()) {
            return;
        }
        unlinkDevice();
        linkDevice(deviceAddresses.get(0), true);
    }

    private void releaseAudio() {
        // The mode goes back to normal before focus is abandoned; a failure to reset the mode is
        // logged inside guaranteeNormalMode and does not stop focus release.
        guaranteeNormalMode();
        abandonFocus();
    }

    public void setCommunicationMode() {
        if (AudioManager.MODE_IN_COMMUNICATION != audioManager.getMode()) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    /**
     * Platform exceptions are logged and swallowed, so callers such as release carry on with their
     * remaining steps.
     */
    void guaranteeNormalMode() {
        try {
            if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } catch (Exception e) {
            logError("guaranteeNormalMode fail, " + e.getMessage());
        }
    }

    private void requestFocus() {
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonFocus() {
        audioManager.abandonAudioFocus(focusListener);
    }

    private void registerHeadsetReceiver() {
        // A second call while registered does nothing. The wired state is read before registering,
        // so a plug broadcast reporting the same state is dropped by onHeadsetPlugChanged; a
        // plugged headset takes the route only when no bluetooth headset is listed.
        if (headsetReceiver == null) {
            headsetPlugged = audioManager.isWiredHeadsetOn();
            if ((headsetPlugged) && resolveAudioType(true, true) != 3) {
                setAudioType(2);
            }
            // register receiver
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            headsetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any state other than 1, including a missing extra, counts as unplugged.
                    int state = intent.getIntExtra("state", 0);
                    onHeadsetPlugChanged(state == 1);
                }
            };
            context.registerReceiver(headsetReceiver, intentFilter);
        }
    }

    private void unregisterHeadsetReceiver() {
        // Clearing headsetPlugged makes the wired option unavailable until the receiver is
        // registered again.
        SystemUtils.unregisterReceiverSafely(context, headsetReceiver);
        headsetReceiver = null;
        headsetPlugged = false;
    }

    /**
     * Repeated reports of the same state are ignored. Plugging in always moves the route to wired,
     * even from bluetooth. Unplugging changes the route only if it was wired, resolving to
     * bluetooth, else speaker if on, else default, since headsetPlugged is already false.
     */
    private void onHeadsetPlugChanged(boolean isHeadsetPlugin) {
        logDebug("headsetPluginChanged, isHeadsetPlugin = " + headsetPlugged + ", plugin = " + isHeadsetPlugin);
        if (headsetPlugged == isHeadsetPlugin) {
            return;
        }
        headsetPlugged = isHeadsetPlugin;
        if (headsetPlugged) {
            setAudioType(2);
        } else if (audioType == 2) {
            int type = resolveAudioType(true, true);
            setAudio(type, type == 3 ? deviceAddresses.get(0) : null, type == 3 ? deviceNames.get(0) : null);
        }
    }

    public void setAudio(int newType, String newAddress, String newName) {
        logDebug("old audio: " + audioType + ", new audio: " + newType + ", name: " + newName + ", new address: " + newAddress);
        // validate
        boolean ok = (audioType != newType ? !(newType == 3 && TextUtils.isEmpty(newAddress)) :
                (newType == 3 && !TextUtils.isEmpty(newAddress)));
        // A change of type passes unless it is bluetooth without an address; keeping the same type
        // passes only for bluetooth with an address, that is, a switch between headsets. For
        // example, 1 to 3 with no address is rejected, 3 to 3 with an address is accepted, and 2
        // to 2 is rejected as a no-op.
        if (!ok) {
            return;
        }
        // change audio type
        int oldType = audioType;
        audioType = newType;
        // The event is posted before any platform change, carrying the old type, the new type and
        // the new name.
        RxBus.getInstance().post(new SizeCaptionHolder(oldType, audioType, newName));
        // Only speaker and bluetooth hold platform state to undo; default and wired need nothing
        // here.
        switch (oldType) {
            case 0:
            case 2:
                break;
            case 1:
                setSpeakerphone(false);
                break;
            case 3:
                unlinkDevice();
                break;
            default:
                logError("setAudio, unknown audio type, oldType = " + oldType);
                break;
        }
        switch (audioType) {
            case 0:
            case 2:
                break;
            case 1:
                setSpeakerphone(true);
                break;
            case 3:
                // With no headset listed, audioType is still 3 and the event is still posted, but
                // no link is started.
                if (hasConnectedDevices()) {
                    setSpeakerphone(false);
                    // The second argument is true when switching from another bluetooth device.
                    linkDevice(newAddress, oldType == 3);
                }
                break;
            default:
                logError("setAudio, unknown audio type, audioType = " + audioType);
                break;
        }
    }

    public void setAudioType(int audioType) {
        // The null address means setAudio rejects type 3 here in every case; bluetooth must go
        // through setAudio with an address.
        setAudio(audioType, null, null);
    }

    private void setSpeakerphone(boolean isChecked) {
        logDebug("onSetSpeaker: " + isChecked);
        // The platform is touched only when the state differs.
        if (isSpeakerphoneOn() != isChecked) {
            audioManager.setSpeakerphoneOn(isChecked);
        }
    }

    /**
     * Priority is bluetooth (if allowed), then wired, then speaker (if allowed and already on),
     * then default; the flags let callers skip bluetooth after a disconnect or skip the speaker
     * when leaving it.
     */
    private int resolveAudioType(boolean resolveBluetooth, boolean resolveSpeaker) {
        if (resolveBluetooth && hasConnectedDevices()) {
            return 3;
        }
        if (isHeadsetPlugged()) {
            return 2;
        }
        if (resolveSpeaker && isSpeakerphoneOn()) {
            return 1;
        }
        return 0;
    }

    public boolean hasConnectedDevices() {
        return !deviceAddresses.isEmpty();
    }

    private void scheduleReset() {
        // Only one reset is pending at a time; a second release before it fires does not extend
        // the 5000 ms delay.
        if (resetTask == null) {
            resetTask = () -> onResetTimeout();
            MtcDelegate.handler.postDelayed(resetTask, 5000);
        }
    }

    private void onResetTimeout() {
        // This goes through setAudio, so a speaker route turns the speaker off and a bluetooth
        // route unlinks; clearing resetTask lets a later release schedule again.
        setAudioType(0);
        resetTask = null;
    }

    private void cancelReset() {
        if (resetTask != null) {
            MtcDelegate.handler.removeCallbacks(resetTask);
            resetTask = null;
        }
    }

    private void correctAudioType() {
        int newType;
        // The priority differs from resolveAudioType: an active SCO link wins, then speaker, then
        // wired. The result is stored directly without setAudio, so the platform is left as it is,
        // and only a differing type posts an event.
        if (audioManager.isBluetoothScoOn()) {
            newType = 3;
        } else if (isSpeakerphoneOn()) {
            newType = 1;
        } else if (headsetPlugged) {
            newType = 2;
        } else {
            newType = 0;
        }
        if (newType != audioType) {
            int oldType = audioType;
            audioType = newType;
            logDebug("correct audio type, oldType:" + oldType + ", newType:" + audioType);
            RxBus.getInstance().post(new SizeCaptionHolder(oldType, audioType, getActiveDeviceName()));
        }
    }

    private void logDebug(String content) {
        Logger.info("AndroidAudioManager", content);
    }

    private void logError(String content) {
        Logger.error("AndroidAudioManager", content);
    }

    public static AndroidAudioManager getInstance(Context context) {
        AndroidAudioManager localRef = instance;
        if (localRef == null) {
            synchronized (AndroidAudioManager.class) {
                localRef = instance;
                if (localRef == null) {
                    // The application context is kept, or App.getInstance() when no context is
                    // given, so the singleton holds no activity.
                    Context applicationContext = context != null ? context.getApplicationContext():App.getInstance();
                    instance = localRef = new AndroidAudioManager(applicationContext);
                }
            }
        }
        return localRef;
    }

    /**
     * Immutable entry for one selectable route; getAudioInfos sets name and address only on
     * bluetooth entries.
     */
    public static class AudioInfo {

        private int audioType;
        private String audioName;
        private String audioAddress;

        public AudioInfo(int audioType, String audioName, String audioAddress) {
            this.audioType = audioType;
            this.audioName = audioName;
            this.audioAddress = audioAddress;
        }

        public int getAudioType() {
            return audioType;
        }

        public String getAudioName() {
            return audioName;
        }

        public String getAudioAddress() {
            return audioAddress;
        }

        @Override
        public String toString() {
            return "AudioInfo{" +
                    "audioType=" + audioType +
                    ", audioName='" + audioName + '\'' +
                    ", audioAddress='" + audioAddress + '\'' +
                    '}';
        }
    }
}
