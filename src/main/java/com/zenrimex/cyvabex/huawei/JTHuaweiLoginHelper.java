/*
 * Adapts the Huawei SDK to the HuaweiLoginHelper contract: support depends on
 * HuaweiSdkHelper.isAvailable, each login call starts a new HuaweiLoginTask from an activity or
 * fragment and returns its Observable of LoginResult, and logout signs out through the shared
 * HuaweiSdkHelper instance.
 */
package com.zenrimex.cyvabex.huawei;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrimex.cyvabex.helpers.HuaweiLoginHelper;
import com.zenrimex.cyvabex.login.LoginResult;

import io.reactivex.Observable;

public class JTHuaweiLoginHelper extends HuaweiLoginHelper {

    @Override
    public boolean isSupport(Context ctx) {
        return HuaweiSdkHelper.isAvailable(ctx);
    }

    @Override
    public Observable<LoginResult> login(FragmentActivity activity) {
        return new HuaweiLoginTask(activity).start();
    }

    @Override
    public Observable<LoginResult> login(Fragment fragment) {
        return new HuaweiLoginTask(fragment).start();
    }

    @Override
    public void logout() {
        HuaweiSdkHelper.getInstance().signOut();
    }

}
