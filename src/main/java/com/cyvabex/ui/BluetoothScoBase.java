/*
 * Tracks Bluetooth headset and A2DP devices and brings up SCO audio on a chosen one.
 * startBluetooth requests both profile proxies. When each proxy connects, its already-connected
 * devices are merged into the shared connectedDevices list, and a broadcast receiver is registered
 * to keep that list current. Every addition or removal is reported through the abstract
 * onHeadsetConnected/onHeadsetDisconnected hooks. linkDevice picks a listed device by address and
 * schedules a delayed SCO start, which tries voice recognition on the headset proxy and otherwise
 * falls back to ScoConnectHelper. unlinkDevice cancels that work, and stopBluetooth tears
 * everything down: devices, receivers, then proxies.
 */
package com.cyvabex.ui;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.text.TextUtils;

import com.zenrimex.cyvabex.manager.ReferenceManager;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.SystemUtils;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BluetoothScoBase extends ReferenceManager implements ScoConnectHelper.Callback {

    protected Context context;

    private BluetoothAdapter bluetoothAdapter;
    protected AudioManager audioManager;
    private ScoConnectHelper scoHelper;

    /**
     * Makes startBluetooth and stopBluetooth no-ops when repeated; it becomes true only if the
     * headset proxy request succeeded.
     */
    private boolean bluetoothStarted;

    private boolean scoConnecting;
    private BluetoothHeadset headset = null;
    private BluetoothA2dp a2dp = null;
    /**
     * The device chosen by linkDevice and the target of start/stopVoiceRecognition; null means
     * nothing is linked.
     */
    private BluetoothDevice connectedDevice = null;

    /**
     * Devices from both profiles in one list, with no duplicates because of the contains checks.
     * Every add or remove here is paired with the matching abstract hook call.
     */
    private List<BluetoothDevice> connectedDevices = com.google.common.collect.Lists.newArrayList();
    /**
     * Used only as the key that groups the delayed SCO start in RxDisposables, so cancelScoTasks
     * can dispose it.
     */
    private Object lock = new Object();
    private BroadcastReceiver headsetReceiver = null;
    private BroadcastReceiver a2dpReceiver = null;

    private BluetoothProfile.ServiceListener headsetListener;
    private BluetoothProfile.ServiceListener a2dpListener;


    @Override
    public boolean isAudioReady() {
        // True as soon as any headset or A2DP device is listed, whether or not SCO is up.
        return !connectedDevices.isEmpty();
    }

    @Override
    public void onScoStopped() {
        scoConnecting = false;
        // Keeps the linked device if SCO is still on, so only a real SCO stop forgets it.
        if (!audioManager.isBluetoothScoOn()) {
            connectedDevice = null;
        }
    }

    public BluetoothScoBase(Context context) {
        // The application context is kept, so both receivers are registered on and unregistered
        // from that same context.
        this.context = context.getApplicationContext();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        scoHelper = new ScoConnectHelper(this.context, this);

        headsetListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceDisconnected(int profile) {
                logInfo("HeadsetProfileListener, onServiceDisconnected");
                // Losing the headset service drops every listed device, A2DP ones included, and
                // reports each one as disconnected.
                disconnectAllDevices();
                unregisterHeadsetReceiver();
            }

            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                logInfo("HeadsetProfileListener, onServiceConnected");
                if (headset != null && headset != proxy) {
                    logInfo("BluetoothHeadset changed");
                }
                headset = (BluetoothHeadset) proxy;
                // Picks up devices that were already connected before the receiver existed, since
                // no broadcast will arrive for them.
                List<BluetoothDevice> l = headset.getConnectedDevices();
                for (BluetoothDevice device : l) {
                    if (!connectedDevices.contains(device)) {
                        connectedDevices.add(device);
                        onHeadsetConnected(device.getAddress(), device.getName());
                    }
                }
                // Registration is skipped if a receiver already exists, so a repeated service
                // connection adds no second receiver.
                registerHeadsetReceiver();
            }
        };

        a2dpListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceDisconnected(int profile) {
                logInfo("A2dpProfileListener, onServiceDisconnected");
                // Unlike the headset case, devices added through A2DP stay listed here.
                unregisterA2dpReceiver();
            }

            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                logInfo("A2dpProfileListener, onServiceConnected");
                if (a2dp != null && a2dp != proxy) {
                    logInfo("BluetoothA2dp changed");
                }
                a2dp = (BluetoothA2dp) proxy;
                List<BluetoothDevice> l = a2dp.getConnectedDevices();
                for (BluetoothDevice device : l) {
                    if (!connectedDevices.contains(device)) {
                        connectedDevices.add(device);
                        onHeadsetConnected(device.getAddress(), device.getName());
                    }
                }
                registerA2dpReceiver();
            }
        };
    }

    public void startBluetooth() {
        logInfo("startBluetoothHeadset");
        if (!bluetoothStarted) {
            // Reports success even when only the headset proxy was requested, because an A2DP
            // failure is only logged.
            bluetoothStarted = registerProfiles();

            logInfo("Start bluetooth " + (bluetoothStarted ? "succeed" : "failed"));
        }
    }

    public void stopBluetooth() {
        logInfo("stopBluetoothHeadset");
        if (bluetoothStarted) {
            bluetoothStarted = false;
            // Disconnects are reported while the proxies are still open. closeProfiles then
            // unlinks again and releases both proxies.
            disconnectAllDevices();
            unregisterHeadsetReceiver();
            unregisterA2dpReceiver();
            closeProfiles();
        }
    }

    public abstract void onHeadsetConnected(String address, String name);

    public abstract void onHeadsetDisconnected(String address);

    public abstract void onAudioConnected();

    public abstract void onAudioDisconnected();

    public boolean linkDevice(String address, boolean firstLink) {
        logInfo("link, mIsScoConnecting:" + scoConnecting + ", bluetoothScoOn:" + audioManager.isBluetoothScoOn());
        // A link already in progress wins: a second call returns true without rescheduling.
        // scoConnecting is cleared by onScoStopped, unlinkDevice, or when the device is not found.
        if (scoConnecting) {
            // A link already in progress wins, even for a different address.
            return true;
        }
        scoConnecting = true;

        // Cancel link tasks.
        cancelScoTasks();

        boolean found = false;
        for (BluetoothDevice device : connectedDevices) {
            // TextUtils.equals treats two nulls as equal, so a null address can match a device
            // whose address is null.
            if (TextUtils.equals(device.getAddress(), address)) {
                connectedDevice = device;
                found = true;
                break;
            }
        }
        if (!found) {
            logWarning("link failed, device not connected:" + address);
            scoConnecting = false;
            return false;
        }

        // Start SCO after a delay
        scheduleScoStart(firstLink);
        return true;
    }

    public boolean unlinkDevice() {
        cancelScoTasks();
        // Cancelling before stopping keeps a queued start from firing after the stop.
        stopScoCompat();

        scoConnecting = false;
        connectedDevice = null;
        return true;
    }

    /**
     * Prefers voice recognition on the linked device to bring up SCO. Falls back to
     * scoHelper.connect when there is no headset proxy, no linked device, or the call returns
     * false.
     */
    private void startScoCompat() {
        boolean comped = false;
        if (headset != null && connectedDevice != null) {
            boolean ok = headset.startVoiceRecognition(connectedDevice);
            logInfo("startVoiceRecognition:" + ok);
            if (ok) {
                // Wait for SCO start or headset audio sco connected.
                comped = true;
            }
        } else {
            logWarning("startScoCompat error, mBluetoothHeadset:" + (headset != null) + ", mConnectedHeadset:" + (connectedDevice != null));
        }
        if (!comped) {
            // Also reached when the voice-recognition call returns false, so SCO is still
            // attempted through the helper.
            scoHelper.connect();
        }
    }

    private void stopScoCompat() {
        if (headset != null && connectedDevice != null) {
            // Skipped when there is no proxy or no linked device; the helper's stop runs either
            // way.
            headset.stopVoiceRecognition(connectedDevice);
        }
        scoHelper.stopScoIfConnecting();
    }

    private void scheduleScoStart(boolean firstLink) {
        // The subscription is stored under lock, so a link or unlink before the delay ends
        // disposes it and SCO is never started.
        RxDisposables.addDisposable(lock,
                io.reactivex.Observable.just(true)
                        .delay(firstLink ? 2L : 1L, TimeUnit.SECONDS)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnNext(this::startScoAfterDelay)
                        .subscribe());
    }

    private void startScoAfterDelay(Boolean aBoolean) throws Exception {
        // The emitted value only triggers the call and is ignored.
        startScoCompat();
    }

    private void cancelScoTasks() {
        RxDisposables.disposeAll(lock);
    }

    private boolean registerProfiles() {
        logInfo("registerBluetoothHeadset");
        // getDefaultAdapter gives null on a device without Bluetooth.
        if (bluetoothAdapter == null) {
            logWarning("BluetoothAdapter is null");
            return false;
        }
        // Without off-call SCO support nothing is registered, so no devices will ever be listed.
        if (!audioManager.isBluetoothScoAvailableOffCall()) {
            logWarning("bluetooth SCO cannot be used for audio when not in call");
            return false;
        }
        try {
            // A true result only means the request was accepted; the proxy arrives later in
            // headsetListener.onServiceConnected.
            if (!bluetoothAdapter.getProfileProxy(context, headsetListener, BluetoothProfile.HEADSET)) {
                return false;
            }
        } catch (SecurityException e) {
            logError("start bluetooth headset fail", e);
            return false;
        }
        try {
            // A2DP is optional: a failure here is logged and startBluetooth still succeeds.
            bluetoothAdapter.getProfileProxy(context, a2dpListener, BluetoothProfile.A2DP);
        } catch (SecurityException e) {
            logError("start bluetooth a2dp fail", e);
        }
        return true;
    }

    private void closeProfiles() {
        // Nothing is unlinked when neither proxy ever connected.
        if (headset == null && a2dp == null) {
            return;
        }
        // Unlinking first lets stopScoCompat still reach the headset proxy before it is closed.
        unlinkDevice();
        if (headset != null) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, this.headset);
            headset = null;
        }
        if (a2dp != null) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, this.a2dp);
            a2dp = null;
        }
    }

    private void disconnectAllDevices() {
        // The copy is cleared before the callbacks run, so the hooks already see an empty list;
        // unlinkDevice then stops any SCO work.
        List<BluetoothDevice> devices = com.google.common.collect.Lists.newArrayList(connectedDevices);
        connectedDevices.clear();
        for (BluetoothDevice device : devices) {
            onHeadsetDisconnected(device.getAddress());
        }
        unlinkDevice();
    }

    private void registerHeadsetReceiver() {
        if (headsetReceiver != null) {
            return;
        }
        headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // -1 when the extra is missing, which matches none of the branches, so only the
                // action is read.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    if (state == BluetoothHeadset.STATE_CONNECTED) {
                        logInfo("BluetoothHeadset.STATE_CONNECTED, name:" + device.getName() + ", address:" + device.getAddress());
                        if (!connectedDevices.contains(device)) {
                            connectedDevices.add(device);
                            onHeadsetConnected(device.getAddress(), device.getName());
                        }
                    } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                        logInfo("BluetoothHeadset.STATE_DISCONNECTED, name:" + device.getName() + ", address:" + device.getAddress());
                        // If the linked device drops, SCO work stops before the device is removed
                        // from the list.
                        if (device.equals(connectedDevice)) {
                            unlinkDevice();
                        }
                        if (connectedDevices.contains(device)) {
                            connectedDevices.remove(device);
                            onHeadsetDisconnected(device.getAddress());
                        }
                    } else if (state == BluetoothHeadset.STATE_CONNECTING) {
                        logInfo("BluetoothHeadset.STATE_CONNECTING, name:" + device.getName() + ", address:" + device.getAddress());
                    } else if (state == BluetoothHeadset.STATE_DISCONNECTING) {
                        logInfo("BluetoothHeadset.STATE_DISCONNECTING, name:" + device.getName() + ", address:" + device.getAddress());
                    }
                } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
                    if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                        logInfo("BluetoothHeadset.STATE_AUDIO_CONNECTED, name:" + device.getName() + ", address:" + device.getAddress());
                        // Audio events from any headset reach the hooks, not only from the linked
                        // device.
                        onAudioConnected();
                    } else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                        logInfo("BluetoothHeadset.STATE_AUDIO_DISCONNECTED, name:" + device.getName() + ", address:" + device.getAddress());
                        onAudioDisconnected();
                    } else if (state == BluetoothHeadset.STATE_AUDIO_CONNECTING) {
                        logInfo("BluetoothHeadset.STATE_AUDIO_CONNECTING, name:" + device.getName() + ", address:" + device.getAddress());
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        context.registerReceiver(headsetReceiver, filter);
    }

    private void unregisterHeadsetReceiver() {
        SystemUtils.unregisterReceiverSafely(context, headsetReceiver);
        // Cleared so the next registerHeadsetReceiver builds a new receiver instead of returning
        // early.
        headsetReceiver = null;
    }

    private void registerA2dpReceiver() {
        if (a2dpReceiver != null) {
            return;
        }
        a2dpReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A broadcast without a device is logged and otherwise ignored.
                if (device == null) {
                    logWarning("BluetoothA2dp, device is null");
                } else if (state == BluetoothA2dp.STATE_CONNECTED) {
                    logInfo("BluetoothA2dp.STATE_CONNECTED, name:" + device.getName() + ", address:" + device.getAddress());
                    if (!connectedDevices.contains(device)) {
                        connectedDevices.add(device);
                        onHeadsetConnected(device.getAddress(), device.getName());
                    }
                } else if (state == BluetoothA2dp.STATE_DISCONNECTED) {
                    logInfo("BluetoothA2dp.STATE_DISCONNECTED, name:" + device.getName() + ", address:" + device.getAddress());
                    if (connectedDevices.contains(device)) {
                        connectedDevices.remove(device);
                        onHeadsetDisconnected(device.getAddress());
                    }
                } else if (state == BluetoothA2dp.STATE_CONNECTING) {
                    logInfo("BluetoothA2dp.STATE_CONNECTING, name:" + device.getName() + ", address:" + device.getAddress());
                } else if (state == BluetoothA2dp.STATE_DISCONNECTING) {
                    logInfo("BluetoothA2dp.STATE_DISCONNECTING, name:" + device.getName() + ", address:" + device.getAddress());
                }
            }
        };
        context.registerReceiver(a2dpReceiver, new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED));
    }

    private void unregisterA2dpReceiver() {
        SystemUtils.unregisterReceiverSafely(context, a2dpReceiver);
        a2dpReceiver = null;
    }

    protected void logInfo(String s) {
        Logger.info("MtcBluetooth", s);
    }

    protected void logWarning(String s) {
        // Warnings are written through Logger.error under the same tag as info messages.
        Logger.error("MtcBluetooth", s);
    }

    protected void logError(String s, Throwable t) {
        Logger.errorWithException("MtcBluetooth", s, t);
    }
}
