/*
 * Keeps a list of connected Bluetooth audio devices and routes call audio between them and the
 * speakerphone. The base class's hooks fill and empty the two parallel lists, and each change is
 * reported to a weakly held listener. The speakerphone choice made when unlinking is restored when
 * SCO audio drops.
 */
package com.cyvabex.ui;

import android.content.Context;
import android.media.AudioManager;

import com.zenrimex.cyvabex.App;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BluetoothAudioRouter extends BluetoothScoBase {

    /**
     * Parallel to deviceAddresses, index for index: both lists grow and shrink only together in
     * the headset hooks below.
     */
    public ArrayList<String> deviceNames = new ArrayList<String>();
    public ArrayList<String> deviceAddresses = new ArrayList<String>();

    /**
     * Held weakly, so registering a listener does not keep it alive; getListener returns null once
     * it is collected.
     */
    private WeakReference<DeviceListener> listener;
    private boolean speakerOn = false;

    public void setListener(DeviceListener listener) {
        this.listener = listener != null ? new WeakReference<>(listener) : null;
    }

    /**
     * Stops SCO first, then sets the speakerphone. on is remembered so that onAudioDisconnected
     * can apply it again if SCO audio drops later.
     */
    public boolean unlink(boolean on) {
        logInfo("unlink:" + on);
        boolean result = super.unlinkDevice();
        ((AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(on);
        speakerOn = on;
        return result;
    }

    public int getDeviceCount() {
        return deviceNames.size();
    }

    @Override
    public void onAudioDisconnected() {
        logInfo("onScoAudioDisconnected");
        ((AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(speakerOn);
    }

    @Override
    public void onAudioConnected() {
        logInfo("onScoAudioConnected");
        speakerOn = false;
    }

    @Override
    public void onHeadsetDisconnected(String address) {
        logInfo("onHeadsetDisconnected:" + address);
        // Removes only the first matching entry. An unknown address changes nothing, but the
        // listener is still notified.
        int i = deviceAddresses.indexOf(address);
        if (i >= 0) {
            deviceAddresses.remove(i);
            deviceNames.remove(i);
        }

        DeviceListener listener = this.getListener();
        if (listener != null) {
            listener.onDevicesChanged();
        }
    }

    @Override
    public void onHeadsetConnected(String address, String name) {
        deviceAddresses.add(address);
        deviceNames.add(name);

        logInfo("onHeadsetConnected:" + name + ", " + address);
        DeviceListener listener = this.getListener();
        if (listener != null) {
            listener.onDevicesChanged();
        }
    }

    public DeviceListener getListener() {
        return listener != null ? listener.get() : null;
    }

    public BluetoothAudioRouter(Context context) {
        super(context);
    }


    public interface DeviceListener {

        void onDevicesChanged();
    }
}
