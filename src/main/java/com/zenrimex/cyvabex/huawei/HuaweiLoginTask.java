package com.zenrimex.cyvabex.huawei;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.login.LoginResult;
import com.cyvabex.ui.UiUtils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * One HUAWEI ID sign-in as a LoginResult ("huawei" and the access token). A silent sign-in is
 * tried first; when it fails the sign-in screen is shown through a headless fragment. A cancelled
 * sign-in fails with MtcException(-138), a device without the sign-in screen with
 * MtcException(1), any other failure with the HMS status code.
 */
public class HuaweiLoginTask {

    private static final String TAG = "RxHuaweiLogin";

    private final FragmentActivity activity;
    private final FragmentManager fragmentManager;

    public HuaweiLoginTask(FragmentActivity activity) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    public HuaweiLoginTask(Fragment fragment) {
        this.activity = fragment.requireActivity();
        this.fragmentManager = fragment.getChildFragmentManager();
    }

    public Observable<LoginResult> start() {
        PublishSubject<LoginResult> subject = PublishSubject.create();
        AccountAuthService service = HuaweiSdkHelper.getInstance().getService(activity);
        service.silentSignIn()
                .addOnSuccessListener(account -> publish(subject, account))
                .addOnFailureListener(e -> signInWithScreen(subject, service.getSignInIntent()));
        return subject;
    }

    private void signInWithScreen(PublishSubject<LoginResult> subject, Intent intent) {
        if (!UiUtils.canResolveIntent(activity, intent)) {
            subject.onError(new MtcException(1, "HUAWEI ID sign-in unavailable"));
            return;
        }
        ResultFragment fragment = (ResultFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        fragment.subject = subject;
        fragment.startActivityForResult(intent, ResultFragment.REQUEST_CODE);
    }

    private static void publish(PublishSubject<LoginResult> subject, AuthAccount account) {
        subject.onNext(new LoginResult("huawei", account.getAccessToken()));
        subject.onComplete();
    }

    /**
     * Receives the result of the sign-in screen for the subject of the sign-in in progress.
     */
    public static class ResultFragment extends Fragment {

        static final int REQUEST_CODE = 8888;

        PublishSubject<LoginResult> subject;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_CODE || subject == null) {
                return;
            }
            final PublishSubject<LoginResult> current = subject;
            subject = null;
            if (resultCode != Activity.RESULT_OK) {
                current.onError(new MtcException(-138, "HUAWEI ID sign-in cancelled"));
                return;
            }
            AccountAuthManager.parseAuthResultFromIntent(data)
                    .addOnSuccessListener(account -> publish(current, account))
                    .addOnFailureListener(e -> current.onError(e instanceof ApiException
                            ? new MtcException(((ApiException) e).getStatusCode(), e.getMessage())
                            : new MtcException(e)));
        }
    }
}
