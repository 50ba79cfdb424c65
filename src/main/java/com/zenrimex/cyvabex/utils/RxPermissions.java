/*
 * Each method creates a fresh library RxPermissions for the given activity or fragment and
 * requests through it. The contacts, camera and storage requests take an activity; the call
 * requests take a fragment. The boolean streams drop denials with filter, so a denial completes
 * the stream without an item. Only requestContacts reports denials, as numbers.
 */
package com.zenrimex.cyvabex.utils;

import android.Manifest;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;

/**
 * Runtime permission requests as streams; the granting streams emit only when the user grants.
 */
public class RxPermissions {

    /**
     * Asks for the contacts; emits 0 when granted, -1 when denied and -2 when denied for good,
     * so only the settings page can grant it.
     */
    public static Observable<Integer> requestContacts(FragmentActivity activity) {
        // requestEach emits one Permission per name. A denial without a rationale flag means the
        // system no longer shows the dialog, which maps to -2.
        return new com.tbruyelle.rxpermissions2.RxPermissions(activity)
                .requestEach(Manifest.permission.READ_CONTACTS)
                .map(permission -> permission.granted ? 0
                        : permission.shouldShowRequestPermissionRationale ? -1 : -2);
    }

    public static Observable<Boolean> requestCameraPermission(FragmentActivity activity) {
        // The onNext callback runs only when the user grants; a denial completes the stream
        // without an item.
        return new com.tbruyelle.rxpermissions2.RxPermissions(activity)
                .request(Manifest.permission.CAMERA)
                .filter(granted -> granted);
    }

    public static Observable<Boolean> requestStoragePermission(FragmentActivity activity) {
        return new com.tbruyelle.rxpermissions2.RxPermissions(activity)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .filter(granted -> granted);
    }

    public static Observable<Boolean> requestAudioCallPermission(Fragment fragment) {
        return new com.tbruyelle.rxpermissions2.RxPermissions(fragment)
                .request(Manifest.permission.RECORD_AUDIO)
                .filter(granted -> granted);
    }

    public static Observable<Boolean> requestVideoCallPermission(Fragment fragment) {
        // With two permissions, request emits one combined boolean that is true only when both are
        // granted, so denying either leaves this stream silent.
        return new com.tbruyelle.rxpermissions2.RxPermissions(fragment)
                .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                .filter(granted -> granted);
    }

    public static Observable<Boolean> requestPhoneCallPermission(Fragment fragment) {
        return new com.tbruyelle.rxpermissions2.RxPermissions(fragment)
                .request(Manifest.permission.CALL_PHONE)
                .filter(granted -> granted);
    }
}
