/*
 * Runs the screen shown before a quick meeting starts: it previews the camera, lets the user
 * toggle the microphone, the camera and the audio output, and passes the start tap to a subclass.
 * One id from ConfEngine, taken when the instance is built, ties audio routing and the camera
 * preview to this screen; both are claimed in onCreate and released in onDestroy. Button clicks
 * flow through RxBinding streams, and RxBus events for output changes and headset removal redraw
 * the speaker icon, all disposed on DESTROY. The preview starts only after the combined audio and
 * camera permission request is granted.
 */
package com.zenrimex.cyvabex.conf.quick;

import android.Manifest;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import com.cyvabex.ui.ThemeDrawables;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.PermissionUtils;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.conf.dialog.adapter.PopupAudioOutputAdapter;
import com.zenrimex.cyvabex.conf.dialog.adapter.PopupAudioOutputItem;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.holder.SizeCaptionHolder;
import com.zenrimex.cyvabex.holder.HeadsetRemovedEvent;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.manager.CallCameraManager;
import com.zenrimex.cyvabex.media.ConfEngine;
import com.zenrimex.cyvabex.manager.AndroidAudioManager;
import com.zenrimex.cyvabex.popup.ArrowListGetAdapterFunction;
import com.zenrimex.cyvabex.popup.ArrowPopup;
import com.zenrimex.cyvabex.popup.ArrowPopupBuilder;
import com.zenrimex.cyvabex.account.AccountSession;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.lifecycle.LifecycleEvent;
import com.cyvabex.ui.ColorUtils;
import com.zenrimex.cyvabex.utils.ColorUtils2;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.LayoutDirectionUtils;
import com.zenrimex.cyvabex.utils.AppLinkUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.MtcZmfVideoView;
import com.cyvabex.R;
import com.cyvabex.view.CircleButton;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Abstract base: subclasses supply the start action through onStartConf and can turn on saving of
 * the toggles through shouldSaveSettings.
 */
public abstract class BaseMeetingConfInitActivity extends BaseActivity {

    /**
     * Generated once per instance and passed to both the audio manager and the camera manager, so
     * onDestroy must release both with this same id.
     */
    private final int confId = ConfEngine.getInstance().generateId();

    @BindView(R.id.tv_start)
    TextView mTvStart;

    @BindView(R.id.mtc_zmf_video_view)
    MtcZmfVideoView mtcZmfVideoView;

    @BindView(R.id.avatar_view)
    AvatarView mAvatarView;

    @BindView(R.id.voice)
    CircleButton mVoice;

    @BindView(R.id.speaker)
    CircleButton mSpeaker;

    @BindView(R.id.camera)
    CircleButton mCamera;

    @BindView(R.id.camera_switch)
    ImageView mCameraSwitch;

    @BindView(R.id.zmf_bg_view)
    ImageView mZmfBgView;

    @BindView(R.id.bottom_view)
    ViewGroup mBottomView;

    /**
     * Assigned only in onCreateOptionsMenu, so it is null until the options menu has been built;
     * it is protected so subclasses can reach the query field.
     */
    protected AutoCompleteTextView searchInput;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_meeting_conf_init;
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bound view fields are used right after super.onCreate, so the base class must have
        // inflated the layout and bound the views by then.
        ViewCompat.setBackground(mTvStart, ThemeDrawables.createDefaultRaisedButton(this));
        ViewCompat.setBackground(mVoice, ColorUtils.createCircleBackground(this, DensityUtils.dpToPx(this, 26f)));
        ViewCompat.setBackground(mSpeaker, ColorUtils.createCircleBackground(this, DensityUtils.dpToPx(this, 26f)));
        ViewCompat.setBackground(mCamera, ColorUtils.createCircleBackground(this, DensityUtils.dpToPx(this, 26f)));
        // 自己
        JTProfileManager pManager = JTProfileManager.getInstance(this);
        String displayName = pManager.getDisplayName();
        // Shows the user's own avatar, labelled with the display name, or with the user name when
        // the display name is null or empty.
        mAvatarView.setAvatar(pManager.getUid(), pManager.getHdAvatarUrl(),
            TextUtils.isEmpty(displayName) ? pManager.getUserName() : displayName,
            ContextCompat.getColor(this, R.color.avatar_background),
            ProHelper.getInstance().getAvatarPlaceholderSmallResId());
        // 背景
        int color = ColorUtils2.getAttrColor(this, R.attr.themeColor);
        // Vertical gradient from the theme colour down to a darker shade of it, whose brightness
        // is 0.3 lower: a colour at 0.8 ends at 0.5.
        mZmfBgView.setImageDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
            color,
            ColorUtils.setBrightness(color, ColorUtils.getBrightness(color) - 0.3f)
        }));
        // 语音开关
        mVoice.setImageResource(R.drawable.ic_conf_microphone);
        // The initial microphone and camera states come from ProHelper, and each button's selected
        // flag is the on/off state that all later logic reads.
        mVoice.setSelected(ProHelper.getInstance().isConfOpenMicrophone());
        // 视频开关
        mCamera.setImageResource(R.drawable.ic_conf_camera);
        mCamera.setSelected(ProHelper.getInstance().isConfOpenCamera());
        // 摄像头预览
        mtcZmfVideoView.setRenderSource("JusCamera@", 0, -2);
        // Must run after the camera button's selected state is set, because the visibility of the
        // preview, avatar and switch button is derived from it.
        updateVideoVisibility();
        // 如果摄像头开启，检查权限
        if (mCamera.isSelected()) {
            // The preview is started only once permissions are granted, through startPreview. A
            // denial never starts it.
            requestAvPermissions()
                    .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                    .subscribe();
        }
        // 监听点击
        bindClickListeners();
        // Audio routing is started under confId, and onDestroy releases it with the same id.
        AndroidAudioManager.getInstance(App.getContext()).startRouting(confId, true);
        AndroidAudioManager.getInstance(BaseMeetingConfInitActivity.this).scheduleScoStart(true);
        // The event's height value is passed as the output type code, so it picks the icon through
        // the same switch as getAudioType.
        RxBus.getInstance().observeType(SizeCaptionHolder.class).doOnNext(this::onConfEvent)
            .compose(bindUntilEvent(LifecycleEvent.DESTROY))
            .subscribe();
        // After a headset is removed, the current output is read again from the audio manager
        // rather than from the event.
        RxBus.getInstance().observeType(HeadsetRemovedEvent.class).doOnNext(this::refreshSpeakerState)
            .compose(bindUntilEvent(LifecycleEvent.DESTROY))
            .subscribe();
        // Draws the icon once for the output that is active at start; later changes arrive through
        // the two subscriptions above.
        updateSpeakerIcon(AndroidAudioManager.getInstance(this).getAudioType());
    }

    private void onConfEvent(SizeCaptionHolder event) throws Exception {
        updateSpeakerIcon(event.getHeight());
    }

    private void refreshSpeakerState(HeadsetRemovedEvent event) throws Exception {
        updateSpeakerIcon(AndroidAudioManager.getInstance(this).getAudioType());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // search icon
        View searchIcon = searchView.findViewById(R.id.search_mag_icon);
        // The instanceof check skips tinting when the search icon is missing or is not an
        // ImageView.
        if (searchIcon instanceof ImageView) {
            ImageView imageView = (ImageView) searchIcon;
            imageView.setImageDrawable(DrawableUtils.tintDrawableCopy(imageView.getDrawable(),
                    ColorUtils2.getAttrColor(this, R.attr.themeColor)));
        }
        // search hint
        searchView.setQueryHint(getString(R.string.search_hint));
        // remove the search plate background
        ViewCompat.setBackground(searchView.findViewById(R.id.search_plate), null);
        // expand the search view; collapsing it finishes the activity
        searchMenuItem.expandActionView();
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                Toolbar toolbar = findViewById(R.id.toolbar);
                toolbar.setContentInsetStartWithNavigation(0);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Returning false keeps the search view expanded while the activity closes, so
                // collapsing it acts as leaving the screen.
                BaseMeetingConfInitActivity.this.finish();
                return false;
            }
        });
        // input color
        searchInput = searchView.findViewById(R.id.search_src_text);
        searchInput.setHintTextColor(ContextCompat.getColor(this, R.color.text_hint));
        searchInput.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        // input align
        if (LayoutDirectionUtils.isRtl()) {
            searchInput.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        return super.onCreateOptionsMenu(menu);
    }

    protected boolean isTranslucent() {
        // Default for the translucency hook; subclasses can override it.
        return false;
    }

    @Override
    public void onBackPressed() {
        finish();
        // Closes with the conf_init_exit animation and no enter animation for the screen
        // underneath.
        overridePendingTransition(0, R.anim.conf_init_exit);
    }

    @Override
    protected void onDestroy() {
        // The camera and the audio route are released under confId before the base class tears
        // down.
        stopPreview();
        AndroidAudioManager.getInstance(App.getContext()).release(confId);
        super.onDestroy();
    }

    private void updateVideoVisibility() {
        // With the camera on, the live preview and the switch button show; with it off, the
        // gradient background and the avatar cover the preview.
        mZmfBgView.setVisibility(mCamera.isSelected() ? View.GONE : View.VISIBLE);
        mCameraSwitch.setVisibility(mCamera.isSelected() ? View.VISIBLE : View.GONE);
        mAvatarView.setVisibility(mCamera.isSelected() ? View.GONE : View.VISIBLE);
    }

    private void bindClickListeners() {
        // throttleFirst passes the first tap and drops any further taps within 500 ms, so a rapid
        // burst switches the camera only once.
        com.jakewharton.rxbinding2.view.RxView.clicks(mCameraSwitch)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .doOnNext(o -> CallCameraManager.getInstance().switchCamera())
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe();
        com.jakewharton.rxbinding2.view.RxView.clicks(mCamera)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .map(o -> mCamera.isSelected())
                .flatMap(isSelected -> {
                    // Turning the camera off flips the button only if the preview release returns
                    // true; turning it on flips it only after both permissions are granted, by
                    // which point requestAvPermissions has already started the preview.
                    if (isSelected) {
                        return Observable.just(stopPreview());
                    } else {
                        return requestAvPermissions();
                    }
                })
                .filter(isTrue -> isTrue)
                .doOnNext(isTrue -> {
                    // The flag is flipped after the preview has changed, and visibility is then
                    // redrawn from the new flag.
                    mCamera.setSelected(!mCamera.isSelected());
                    updateVideoVisibility();
                    if (shouldSaveSettings()) {
                        AccountSession.putBoolean("conf_settings_camera", mCamera.isSelected());
                    }
                })
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe();
        // Start taps go to the subclass hook and are throttled like the camera buttons.
        com.jakewharton.rxbinding2.view.RxView.clicks(mTvStart)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .doOnNext(o -> onStartConf())
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe();
        // The microphone toggle is not throttled. Turning it off needs no permission, while
        // turning it on first asks for RECORD_AUDIO.
        com.jakewharton.rxbinding2.view.RxView.clicks(mVoice)
                .flatMap(o -> {
                    if (mVoice.isSelected()) {
                        return Observable.just(true);
                    }
                    return new com.tbruyelle.rxpermissions2.RxPermissions(BaseMeetingConfInitActivity.this)
                            .request(Manifest.permission.RECORD_AUDIO).map(granted -> {
                                if (!granted) {
                                    // A denial becomes an MtcException with code -120, which
                                    // doOnError turns into the permission-denied notice.
                                    throw io.reactivex.exceptions.Exceptions.propagate(new MtcException(-120));
                                }
                                return true;
                            })
                            .doOnError(throwable -> AppLinkUtils.showPermissionDenied(BaseMeetingConfInitActivity.this, -120))
                            .onErrorResumeNext(Observable.empty());
                })
                .doOnNext(isTrue -> {
                    mVoice.setSelected(!mVoice.isSelected());
                    if (shouldSaveSettings()) {
                        AccountSession.putBoolean("conf_settings_microphone", mVoice.isSelected());
                    }
                })
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe();
        com.jakewharton.rxbinding2.view.RxView.clicks(mSpeaker)
                .doOnNext(o -> {
                    // With extra devices connected, the user picks an output from a popup;
                    // otherwise the tap passes the inverse of isSpeakerphoneOn to
                    // scheduleScoStart.
                    if (AndroidAudioManager.getInstance(BaseMeetingConfInitActivity.this).hasConnectedDevices()) {
                        showAudioOutputMenu(mSpeaker);
                    } else {
                        AndroidAudioManager.getInstance(BaseMeetingConfInitActivity.this).scheduleScoStart(
                                !AndroidAudioManager.getInstance(BaseMeetingConfInitActivity.this).isSpeakerphoneOn());
                    }
                })
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe();
    }

    private void updateSpeakerIcon(int audioOutput) {
        // Maps output codes to icons: 0 receiver, 1 speaker, 2 headset, 3 bluetooth. Any other
        // code leaves the icon unchanged, and only the headset icon is set untinted.
        switch (audioOutput) {
            case 0:
                mSpeaker.setImageDrawable(
                        DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(this, R.drawable.ic_audio_output_receiver),
                                ContextCompat.getColor(this, R.color.conf_control_icon)));
                break;
            case 1:
                mSpeaker.setImageDrawable(
                        DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(this, R.drawable.ic_audio_output_speaker),
                                ContextCompat.getColor(this, R.color.conf_control_icon)));
                break;
            case 2:
                mSpeaker.setImageResource(R.drawable.ic_audio_output_headset);
                break;
            case 3:
                mSpeaker.setImageDrawable(
                        DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(this, R.drawable.ic_audio_output_bluetooth),
                                ContextCompat.getColor(this, R.color.conf_control_icon)));
                break;
        }
        // An open output popup is closed once no extra devices remain connected.
        if (!AndroidAudioManager.getInstance(this).hasConnectedDevices()) {
            dismissPopup();
        }
    }

    private void showAudioOutputMenu(View anchorView) {
        // Builds one row per output, skipping any output whose type code is not 0 to 3.
        List<PopupAudioOutputItem> items = com.google.common.collect.Lists.newArrayList();
        List<AndroidAudioManager.AudioInfo> outputs = AndroidAudioManager.getInstance(this).getAudioInfos();
        for (AndroidAudioManager.AudioInfo output : outputs) {
            String name;
            int resId;
            switch (output.getAudioType()) {
                case 0:
                    name = getString(R.string.audio_output_receiver);
                    resId = R.drawable.ic_audio_output_receiver;
                    break;
                case 1:
                    name = getString(R.string.audio_output_speaker);
                    resId = R.drawable.ic_audio_output_speaker;
                    break;
                case 2:
                    name = getString(R.string.audio_output_headset);
                    resId = R.drawable.ic_audio_output_headset;
                    break;
                case 3:
                    // Bluetooth rows show the device's own name instead of a fixed string.
                    name = output.getAudioName();
                    resId = R.drawable.ic_audio_output_bluetooth;
                    break;
                default:
                    continue;
            }
            PopupAudioOutputItem item = new PopupAudioOutputItem(
                    DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(this, resId),
                            ContextCompat.getColor(this, R.color.text_primary)),
                    name);
            items.add(item);
        }
        ArrowListGetAdapterFunction function = new ArrowListGetAdapterFunction() {
            @Override
            public RecyclerView.Adapter<?> createAdapter(ArrowPopup arrowPopup) {
                PopupAudioOutputAdapter adapter = new PopupAudioOutputAdapter(items);
                adapter.setOnItemClickListener(this::onOutputSelected);
                return adapter;
            }

            private void onOutputSelected(BaseQuickAdapter adapter, View view, int position) {
                AndroidAudioManager.AudioInfo item = outputs.get(position);
                // The choice is applied only while the manager still reports that output as
                // available; otherwise nothing changes and the popup stays open.
                if (AndroidAudioManager.getInstance(BaseMeetingConfInitActivity.this).isAudioAvailable(item.getAudioType(), item.getAudioAddress())) {
                    AndroidAudioManager.getInstance(BaseMeetingConfInitActivity.this)
                            .setAudio(item.getAudioType(), item.getAudioAddress(), item.getAudioName());
                    // Updated right away, not only when a later output event arrives.
                    updateSpeakerIcon(item.getAudioType());
                    dismissPopup();
                }
            }
        };
        // The builder emits the popup, which is stored so that dismissPopup can close it later.
        new ArrowPopupBuilder(anchorView, 0, 1,
                0, -DensityUtils.dpToPx(this, 4f), function)
                .doOnNext(this::setPopup).subscribe();
    }

    private void setPopup(ArrowPopup popup) throws Exception {
        this.popup = popup;
    }

    private void dismissPopup() {
        // The field is cleared after dismissing, so a second call does nothing.
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    private ArrowPopup popup;

    /**
     * 权限
     */
    private Observable<Boolean> requestAvPermissions() {
        // Requests the microphone and camera together and emits true only when both are granted,
        // starting the preview as a side effect. A denial without a rationale becomes MtcException
        // -106, which is caught and replaced by the permission settings dialog; the dialog's
        // result maps to false and is filtered out, so callers receive nothing.
        return new com.tbruyelle.rxpermissions2.RxPermissions(this)
                .requestEachCombined(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                .flatMap(permission -> {
                    // When permission.granted is false and permission.shouldShowRequestPermissionRationale is true, the stream ends empty
                    // with no dialog.
                    if (permission.granted) {
                        return Observable.just(true);
                    }
                    if (!permission.shouldShowRequestPermissionRationale) {
                        throw io.reactivex.exceptions.Exceptions.propagate(new MtcException(-106));
                    }
                    return Observable.empty();
                })
                .onErrorResumeNext(throwable -> {
                    return PermissionUtils.showPermissionDialog(BaseMeetingConfInitActivity.this,
                            getString(R.string.permission_title),
                            getString(R.string.permission_av_message))
                            .map(aBoolean -> false);
                })
                .filter(checked -> checked)
                .doOnNext(this::startPreview);
    }

    private void startPreview(boolean granted) throws Exception {
        // Starts the camera under confId with the facing the manager currently holds, so a camera
        // switched earlier keeps its side.
        CallCameraManager.getInstance().start(this, confId, 1, CallCameraManager.getInstance().getFacing());
    }

    protected boolean stopPreview() {
        // Returns the camera manager's release result, which the camera toggle uses to decide
        // whether to flip.
        return CallCameraManager.getInstance().release(confId);
    }

    /**
     * Does nothing here; subclasses start the meeting.
     */
    protected void onStartConf() {

    }

    protected boolean shouldSaveSettings() {
        // False by default, so the toggles are written to AccountSession only when a subclass
        // returns true.
        return false;
    }

}
