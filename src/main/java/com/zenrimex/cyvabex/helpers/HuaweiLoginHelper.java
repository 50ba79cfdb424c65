/*
 * Fallback login helper whose singleton is replaced by the named implementation class when
 * JusHelper returns one. The base class reports no support, and both login overloads emit an
 * MtcException error on subscription rather than throwing; logout does nothing.
 */
package com.zenrimex.cyvabex.helpers;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.login.LoginResult;

import io.reactivex.Observable;

public class HuaweiLoginHelper {

    private static class InstanceHolder {

        static final HuaweiLoginHelper instance;

        static {
            // Runs once in the holder's static initializer on the first getInstance call; a null
            // lookup result selects this base class.
            HuaweiLoginHelper huaweiLoginHelper = (HuaweiLoginHelper) JusHelper.getInstanceForName("com.zenrimex.cyvabex.huawei.JTHuaweiLoginHelper");
            instance = huaweiLoginHelper != null ? huaweiLoginHelper : new HuaweiLoginHelper();
        }
    }

    public boolean isSupport(Context context) {
        return false;
    }

    public Observable<LoginResult> login(FragmentActivity activity) {

        return Observable.error(new MtcException("Not implement"));
    }

    public Observable<LoginResult> login(Fragment fragment) {

        return Observable.error(new MtcException("Not implement"));
    }

    public static HuaweiLoginHelper getInstance() {
        return InstanceHolder.instance;
    }

    public void logout() {

    }

}
