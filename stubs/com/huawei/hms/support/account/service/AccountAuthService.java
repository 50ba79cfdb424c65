/* Stand-in for the Huawei HMS Account Kit. No HUAWEI ID is ever signed in on this machine: a
   silent sign-in fails with status 2002 (sign-in required), and the sign-in screen is HMS Core's,
   which only resolves where its package is installed. Signing out always succeeds. */
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.client.Status;

public class AccountAuthService {

    public Task<AuthAccount> silentSignIn() {
        return Tasks.fromException(new ApiException(new Status(2002, "sign in required")));
    }

    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.signIn").setPackage("com.huawei.hwid");
    }

    public Task<Void> signOut() {
        return Tasks.fromResult(null);
    }
}
