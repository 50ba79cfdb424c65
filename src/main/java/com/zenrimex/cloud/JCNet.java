/*
 * Singleton that tracks the active network type and tells registered callbacks when it changes.
 * initialize reads the current type and registers a receiver for connectivity broadcasts. Each
 * broadcast calls updateNetType, which reads the type again and notifies only when it differs from
 * the stored one.
 */
package com.zenrimex.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the network: the type is 0 with no network, 1 mobile, 2 wifi, 3 other; callbacks hear
 * each change.
 */
public class JCNet {

    private static JCNet sInstance;

    private final List<JCNetCallback> mCallbacks = new ArrayList<>();
    private Context mContext;
    private BroadcastReceiver mReceiver;
    private int mNetType;

    public static synchronized JCNet getInstance() {
        if (sInstance == null) {
            sInstance = new JCNet();
        }
        return sInstance;
    }

    public void initialize(Context context) {
        // A second initialize is ignored, so the receiver is registered once; uninitialize must
        // run before a new one takes effect.
        if (mContext != null) {
            return;
        }
        mContext = context.getApplicationContext();
        mNetType = readNetType();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNetType();
            }
        };
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void uninitialize() {
        if (mContext == null) {
            return;
        }
        mContext.unregisterReceiver(mReceiver);
        mReceiver = null;
        mContext = null;
    }

    public void addCallback(JCNetCallback callback) {
        // Duplicates are skipped, so each callback hears a change once.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(JCNetCallback callback) {
        mCallbacks.remove(callback);
    }

    public int getNetType() {
        return mNetType;
    }

    /** Reads the network again and tells the callbacks when the type changed. */
    public void updateNetType() {
        int newType = readNetType();
        if (newType == mNetType) {
            return;
        }
        int oldType = mNetType;
        mNetType = newType;
        // Iterating a copy lets a callback add or remove callbacks during notification without a
        // ConcurrentModificationException.
        for (JCNetCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onNetChange(newType, oldType);
        }
    }

    private int readNetType() {
        // Before initialize or after uninitialize there is no context, so the type reads as 0.
        if (mContext == null) {
            return 0;
        }
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Example: a connected wifi network gives 2, while any type other than mobile or wifi,
        // such as ethernet, gives 3.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            default:
                return 3;
        }
    }
}
