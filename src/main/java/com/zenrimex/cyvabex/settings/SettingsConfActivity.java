/*
 * Hosts a preference screen for conference defaults: microphone, camera, automatic link copying,
 * join and leave reminders, and low-performance mode. The activity only inserts
 * ConfSettingsFragment. The fragment loads the checkboxes from XML, seeds each one from ProHelper,
 * and writes every change to AccountSession through a single change listener. Turning the camera
 * on first requests the audio and camera permissions, and unchecks the box again unless both are
 * granted.
 */
package com.zenrimex.cyvabex.settings;

import android.Manifest;
import android.os.Bundle;

import androidx.preference.Preference;

import com.zenrimex.cyvabex.PermissionUtils;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.common.BasePreferenceFragment;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conference.ConfManager;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.account.AccountSession;
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent;
import com.cyvabex.R;
import com.cyvabex.view.CustomCheckBoxPreference;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.exceptions.Exceptions;

public class SettingsConfActivity extends BaseActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings_conf;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.conf_settings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so adding it only on
        // a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            // commitAllowingStateLoss lets the transaction go through even after state has been
            // saved, at the cost of leaving the change out of that saved state.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new ConfSettingsFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public String getLogTag() {
        return "SettingsConfActivity";
    }

    @Override
    public String getPageName() {
        return "confSettings";
    }

    @Override
    protected boolean isHomeUpEnabled() {
        return false;
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    public static class ConfSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

        /**
         * Kept as a field so revertCameraCheck can uncheck the box after the permission result
         * arrives.
         */
        private CustomCheckBoxPreference cameraPreference;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.conf_settings);

            // Each key must exist in conf_settings, because the result is cast and used without a
            // null check.
            CustomCheckBoxPreference openMicrophonePreference = (CustomCheckBoxPreference) findPreference("conf_settings_microphone");
            openMicrophonePreference.setChecked(ProHelper.getInstance().isConfOpenMicrophone());
            openMicrophonePreference.setOnPreferenceChangeListener(this);

            cameraPreference = (CustomCheckBoxPreference) findPreference("conf_settings_camera");
            cameraPreference.setChecked(ProHelper.getInstance().isConfOpenCamera());
            cameraPreference.setOnPreferenceChangeListener(this);

            CustomCheckBoxPreference autoCopyLinkPreference = (CustomCheckBoxPreference) findPreference("conf_settings_auto_copy_link");
            autoCopyLinkPreference.setChecked(ProHelper.getInstance().isConfAutoCopyLink());
            autoCopyLinkPreference.setOnPreferenceChangeListener(this);

            CustomCheckBoxPreference enterExitPreference = (CustomCheckBoxPreference) findPreference("conf_settings_enter_exit_remind");
            enterExitPreference.setChecked(ProHelper.getInstance().isConfEnterExitRemind());
            enterExitPreference.setOnPreferenceChangeListener(this);

            CustomCheckBoxPreference lowPerformancePreference = (CustomCheckBoxPreference) findPreference("conf_settings_low_performance");
            lowPerformancePreference.setChecked(ProHelper.getInstance().isConfLowPerformance());
            lowPerformancePreference.setOnPreferenceChangeListener(this);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Returning true at the end accepts every change immediately, so the camera box shows
            // as checked while the permission request is still pending.
            if ("conf_settings_microphone".equals(preference.getKey())) {
                AccountSession.putBoolean("conf_settings_microphone", (boolean) newValue);

            } else if ("conf_settings_camera".equals(preference.getKey())) {
                // Only the camera path is asynchronous. Turning it on stores true only after both
                // permissions are granted; turning it off stores false at once. The chain is
                // disposed when the fragment view is destroyed.
                Observable.just((boolean) newValue)
                        .flatMap(a -> requestCameraPermissions(a))
                        .doOnNext(a -> {
                            saveCameraSetting(a);
                        })
                        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                        .subscribe();

            } else if ("conf_settings_auto_copy_link".equals(preference.getKey())) {
                AccountSession.putBoolean("conf_settings_auto_copy_link", (boolean) newValue);
            } else if ("conf_settings_enter_exit_remind".equals(preference.getKey())) {
                AccountSession.putBoolean("conf_settings_enter_exit_remind", (boolean) newValue);
            } else if ("conf_settings_low_performance".equals(preference.getKey())) {
                AccountSession.putBoolean("conf_settings_low_performance", (boolean) newValue);
                // Low-performance mode is also applied to the current conference, if one exists,
                // so the running conference picks up the change.
                ConfInfo conf = ConfManager.getInstance().getCurrentConf();
                if (conf != null) {
                    conf.setLowPerformance((boolean) newValue);
                }
            }

            return true;
        }

        /**
         * For true, emits true only when both permissions are granted; a refusal unchecks the box
         * and emits nothing, so nothing is saved and the stored value stays as it was. For false,
         * emits false directly without asking for permissions.
         */
        private Observable<Boolean> requestCameraPermissions(Boolean a) {
            if (a) {
                // requestEach emits one result per permission, two here. A grant maps to true. A
                // plain denial maps to false. A denial with no rationale to show throws
                // MtcException(-106); onErrorResumeNext turns that into the permission dialog
                // followed by false. all then yields a single true only if both results are true,
                // so camera granted with audio denied gives false.
                return new RxPermissions(this).requestEach(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                        .flatMap(b -> {
                            if (b.granted) {
                                return Observable.just(true);
                            } else if (!b.shouldShowRequestPermissionRationale) {
                                // Handled by the permission dialog in onErrorResumeNext
                                throw Exceptions.propagate(new MtcException(-106));
                            }

                            // Denied
                            return Observable.just(false);
                        })
                        .all(b -> b).toObservable()
                        .onErrorResumeNext(err -> { return PermissionUtils.showPermissionDialog(getContext(), getString(R.string.permission_title), getString(R.string.permission_camera_microphone)).map(y -> false); })
                        .doOnNext(b -> {
                            // A false result unchecks the box, undoing the true that
                            // onPreferenceChange has already accepted.
                            revertCameraCheck(b);
                        })
                        .filter(b -> b);

            } else {
                return Observable.just(false);
            }
        }

        private void revertCameraCheck(Boolean a) {
            if (!a) {
                cameraPreference.setChecked(false);
            }
        }

        private void saveCameraSetting(Boolean a) {
            AccountSession.putBoolean("conf_settings_camera", a);
        }
    }
}
