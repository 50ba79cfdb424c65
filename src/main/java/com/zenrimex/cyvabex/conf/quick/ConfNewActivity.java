/*
 * Screen for starting a new meeting, normal or large, with a video flag and a password limited to
 * ASCII letters and digits. Pressing start requests the microphone, plus the camera when video is
 * on, and turns a refusal into a CodedException. It then pairs the video flag with the password
 * read at click time, asks ConfManager to create the conference and closes the screen. start()
 * checks premium status for large meetings and shows an unlock dialog and purchase flow instead of
 * opening the screen directly.
 */
package com.zenrimex.cyvabex.conf.quick;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.analytics.PayTracker;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call.dialog.BasicConfirmDialogFragment;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.manager.GlobalManager;
import com.zenrimex.cyvabex.plus.PremiumDialog;
import com.zenrimex.cyvabex.plus.PremiumManager;
import com.zenrimex.cyvabex.plus.RxPurchaseHelper;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.AppLinkUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.cyvabex.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.exceptions.Exceptions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfNewActivity extends BaseActivity {

    @BindView(R.id.switch_video)
    Switch mVideoSwitch;

    @BindView(R.id.tv_start)
    TextView mTvStart;

    @BindView(R.id.et_password)
    EditText mEtPassword;

    private String title;

    /**
     * Read from the intent in onCreate; it picks the title and is passed to createConf.
     */
    private boolean largeMeeting;

    /**
     * Matches any character that is not an ASCII letter or digit.
     */
    private Pattern invalidCharPattern = Pattern.compile("[^a-zA-Z0-9]");

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_conf_new;
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "ConfNewActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both values must be set before super.onCreate, because getTitleText returns
        // title, which is null until this point.
        largeMeeting = getIntent() != null && getIntent().getBooleanExtra("extra_large_meeting", false);
        title = getString(largeMeeting ? R.string.Large_meeting : R.string.New_meeting);
        super.onCreate(savedInstanceState);
        ViewTintUtils.applyDefaultBackground(mTvStart);
        // setFilters replaces any filters the field had with this single one.
        mEtPassword.setFilters(new InputFilter[]{this::filterPassword});
    }

    /**
     * Follows the InputFilter contract: null keeps the inserted text as is, and any other return
     * value replaces it. Example: pasting "ab-1 2" drops "-" and the space and inserts "ab12";
     * typing "7" finds no match and returns null.
     */
    private CharSequence filterPassword(CharSequence source, int start, int end, Spanned dest,
                                        int dstart, int dend) {
        Matcher matcher = invalidCharPattern.matcher(source.subSequence(start, end));
        if (!matcher.find()) {
            return null;
        }
        return matcher.replaceAll("").trim();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.right_slide_out);
    }

    @OnClick(R.id.tv_start)
    void onStartMeetingBtnClicked() {
        if (GlobalManager.getInstance().hasActiveSession()) {
            return;
        }
        // The video flag and password are read now, before the asynchronous permission request,
        // and zipped into the stream as fixed values.
        boolean video = mVideoSwitch.isChecked();
        String password = mEtPassword.getText().toString();
        String[] permission = video ? new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA} : new String[]{Manifest.permission.RECORD_AUDIO};
        // RxPermissions emits one Boolean that is true only if every requested permission was
        // granted; checkPermissionResult maps it to the video flag, Pair::new adds the password,
        // then the meeting is created and the screen finishes. Errors reach showStartError, and
        // the stream then ends empty.
        bindLifecycle(new RxPermissions(this)
                .request(permission)
                .zipWith(Observable.just(video), ConfNewActivity::checkPermissionResult)
                .zipWith(Observable.just(password), Pair::new)
                .doOnNext(this::createMeeting)
                .doOnNext(this::onMeetingCreated)
                .doOnError(this::showStartError)
                .onErrorResumeNext(Observable.empty())
                .subscribe());
    }

    private static Boolean checkPermissionResult(Boolean result, Boolean video) throws Exception {
        if (!result) {
            // A refusal with video on yields -119 and otherwise -120, so the code reflects which
            // permissions were requested.
            throw Exceptions.propagate(new CodedException(video ? -119 : -120));
        }
        return video;
    }

    private void createMeeting(Pair<Boolean, String> pair) throws Exception {
        // The pair's first value is the video flag and the second is the password; largeMeeting
        // comes from the intent.
        ConfManager.getInstance().createConf(pair.getFirst(), null, null, null, largeMeeting, pair.getSecond());
    }

    private void onMeetingCreated(Pair<Boolean, String> pair) throws Exception {
        finish();
    }

    private void showStartError(Throwable throwable) throws Exception {
        // Every coded error is shown as a permission denial with its code; other errors produce no
        // message.
        if (throwable instanceof CodedException) {
            CodedException codedException = (CodedException) throwable;
            AppLinkUtils.showPermissionDenied(this, codedException.getCode());
        }
    }

    /**
     * Private, so callers go through start and the premium check runs first.
     */
    private static void launch(Activity activity, boolean largeMeeting) {
        Intent intent = new Intent(activity, ConfNewActivity.class);
        intent.putExtra("extra_large_meeting", largeMeeting);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.normal_slide);
    }

    public static void start(FragmentActivity fragmentActivity, final boolean largeMeeting) {
        // Only a large meeting for a non-premium user is gated; a normal meeting, or any meeting
        // for a premium user, opens directly.
        if (largeMeeting && !PremiumManager.isPremium(fragmentActivity)) {
            BasicConfirmDialogFragment.show(fragmentActivity, "DialogFragmentLargeMeetingUnlock",
                    BasicConfirmDialogFragment.createArguments("", fragmentActivity.getString(R.string.large_meeting_unlock_summary), fragmentActivity.getString(R.string.unlock), fragmentActivity.getString(R.string.not_now), true, false),
                    new BasicConfirmDialogFragment.Callback() {
                @Override
                public void onConfirm() {
                    // The purchase flow is registered against the hosting activity; only a true
                    // result passes the filter, and then the large-meeting screen opens.
                    RxDisposables.addDisposable(fragmentActivity, new RxPurchaseHelper<>(fragmentActivity, PremiumDialog.class, fragmentActivity.getSupportFragmentManager(), PremiumDialog.createArguments(2, PayTracker.joinKey("largeMeeting", "discover"))).requestPurchase()
                            .filter(unlocked -> isUnlocked(unlocked))
                            .doOnNext(aBoolean -> enableLargeMeeting(fragmentActivity, aBoolean))
                            .subscribe());
                }

                private boolean isUnlocked(Boolean unlocked) throws Exception {
                    return unlocked;
                }

                private void enableLargeMeeting(FragmentActivity fragmentActivity, Boolean aBoolean) throws Exception {
                    // Opens with largeMeeting set to true and ignores the Boolean, which the
                    // filter has already limited to true.
                    ConfNewActivity.launch(fragmentActivity, true);
                }

                @Override
                public void onDismissed() {
                }

                @Override
                public void onCancelled() {
                }
            });
        } else {
            launch(fragmentActivity, largeMeeting);
        }
    }
}
