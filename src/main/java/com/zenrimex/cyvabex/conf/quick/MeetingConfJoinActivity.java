/*
 * Lets the user type a meeting number and join that meeting. Each edit of the search field runs
 * onTextChanged. It rewrites the text through MeetingNumberUtils.format, puts the cursor back in a
 * sensible place, and enables the start button only while MeetingNumberUtils.isValid accepts the
 * text; joinEnabled carries that state between edits. Pressing start reaches onStartConf, which
 * asks for the microphone and, when the camera toggle is selected, the camera. It then builds a
 * quick-join ConfQuery from the formatted number, stops the preview, joins and closes the page. A
 * refused permission or other MtcException is shown to the user, and the stream then ends quietly.
 */
package com.zenrimex.cyvabex.conf.quick;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.zenrimex.cyvabex.conf.bean.ConfQuery;
import com.zenrimex.cyvabex.conf.utils.MeetingNumberUtils;
import com.zenrimex.cyvabex.conference.ConfEngine;
import com.zenrimex.cyvabex.conference.ConfManager;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.rx.lifecycle.LifecycleEvent;
import com.zenrimex.cyvabex.utils.AppLinkUtils;
import com.cyvabex.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.exceptions.Exceptions;

public class MeetingConfJoinActivity extends BaseMeetingConfInitActivity implements TextWatcher {

    /**
     * Last result of MeetingNumberUtils.isValid on the field text; each edit compares against it
     * so the button is only touched when validity flips.
     */
    private boolean joinEnabled;
    /**
     * True while onTextChanged writes its own formatted text back, because setText fires this
     * watcher again and would otherwise recurse.
     */
    private boolean isUpdatingText;

    /**
     * Opens this page from a fragment, using the app's enter and exit animations.
     */
    public static void launch(Fragment fragment) {
        fragment.startActivity(new Intent(fragment.getContext(), MeetingConfJoinActivity.class));
        fragment.requireActivity().overridePendingTransition(R.anim.activity_enter,
                R.anim.activity_exit);
    }

    @Override
    public String getLogTag() {
        return "MeetingConfJoinActivity";
    }

    @Override
    public String getPageName() {
        return "joinMeeting";
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.join_meeting_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTvStart.setText(R.string.join_meeting);
        updateStartButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // The field accepts digits only, at most 12 of them; 12 is also the bound used when
        // clamping the cursor in onTextChanged.
        searchInput.addTextChangedListener(this);
        searchInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        searchInput.setHint(R.string.meeting_number_hint);
        searchInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        return result;
    }

    @Override
    protected void onDestroy() {
        // Detaches the watcher registered in onCreateOptionsMenu before the base class tears the
        // page down.
        searchInput.removeTextChangedListener(this);
        super.onDestroy();
    }

    /**
     * joinEnabled starts false, so the button is disabled until a valid number is typed.
     */
    private void updateStartButton() {
        mTvStart.setEnabled(joinEnabled);
    }

    @Override
    protected void onStartConf() {
        super.onStartConf();
        // Nothing more happens while a conference is already in progress.
        if (ConfEngine.getInstance().isInConf(false)) return;

        // Chain: microphone permission, then camera permission only if mCamera is selected, zipped
        // with a quick-join ConfQuery. On success it stops the preview, joins with the voice
        // toggle state and finishes the activity.
        new RxPermissions(this)
            .request(Manifest.permission.RECORD_AUDIO)
            .map(b -> {
                // b is true only when RECORD_AUDIO was granted; a refusal becomes
                // MtcException(-120), which the error handler below routes to
                // showPermissionDenied.
                if (!b) {
                    throw Exceptions.propagate(new MtcException(-120));
                }
                return true;
            })
            .flatMap(b -> !mCamera.isSelected() ? Observable.just(true)
                : new RxPermissions(this).request(Manifest.permission.CAMERA)
                    .map(c -> {
                        // Reached only when the camera toggle is selected; refusing the camera
                        // becomes MtcException(-119).
                        if (!c) {
                            throw Exceptions.propagate(new MtcException(-119));
                        }
                        return true;
                    }))
            .zipWith(Observable.just(getNormalizedNumber())
                .map(number -> new ConfQuery().setSubject(number)
                    .setVideo(mCamera.isSelected()).setQuickJoin(true)),
                    (b, query) -> query)
                .doOnNext(query -> stopPreview())
                .doOnNext(query -> ConfManager.getInstance().joinConf(query, mVoice.isSelected()))
                .doOnNext(query -> finish()).doOnError(e -> {
                    // After this handler runs, onErrorResumeNext turns the error into an empty
                    // completion, so the bare subscribe() never receives it. bindUntilEvent
                    // disposes the whole chain when the activity is destroyed.
                    if (e instanceof MtcException) {
                        // The two permission codes thrown above open the permission-denied prompt,
                        // and any other MtcException code goes to showConfError; errors of other
                        // types are not shown at all.
                        switch (((MtcException) e).getCode()) {
                            case -119:
                            case -120:
                                AppLinkUtils.showPermissionDenied(this, ((MtcException) e).getCode());
                                break;
                            default:
                                AppLinkUtils.showConfError((Context) MeetingConfJoinActivity.this,
                                        ((MtcException) e).getCode());
                                break;
                        }
                    }
                }).onErrorResumeNext(Observable.empty())
                .compose(bindUntilEvent(LifecycleEvent.DESTROY)).subscribe();
    }

    /**
     * Formats the raw field text the same way onTextChanged does, so the joined subject matches
     * what is on screen. It is read when onStartConf builds the chain, not when permissions come
     * back.
     */
    private String getNormalizedNumber() {
        return MeetingNumberUtils.format(searchInput.getText().toString());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s == null) return;

        // Ignores the callback fired by this method's own setText below.
        if (isUpdatingText) return;
        String numberText = MeetingNumberUtils.format(s);

        // Length change caused by formatting, positive when characters were added. Example: typing
        // a fourth digit after "123" (start 3, before 0, count 1) where format returns 5
        // characters gives diff 1 and a target of 3 + 1 + 1 = 5, clamped to the length 5.
        int diff = numberText.length() - s.length();

        if (!TextUtils.equals(numberText, s)) {
            int newPosition = start + count + diff;

            // The cursor is clamped to 12, then to the text end, then to 0; only a position
            // strictly inside the text is adjusted for deletions.
            if (diff != 0) {
                if (newPosition > 12) {
                    newPosition = 12;
                } else if (newPosition >= numberText.length()) {
                    newPosition = numberText.length();
                } else if (newPosition < 0) {
                    newPosition = 0;
                } else {
                    // For a deletion (before > 0), diff is undone when the change lands on a '-'
                    // and formatting lengthened the text, or lands elsewhere and formatting
                    // shortened it. Either way the cursor ends at start + count, where the user
                    // deleted.
                    if (start < numberText.length() && numberText.charAt(start) == '-') {
                        if (before > 0 && diff > 0) {
                            newPosition -= diff;
                        }
                    } else {
                        if (before > 0 && diff < 0) {
                            newPosition -= diff;
                        }
                    }
                }
            }

            // setSelection comes after setText so the cursor is placed in the new text; the flag
            // is cleared right after so later user edits are handled again.
            isUpdatingText = true;
            searchInput.setText(numberText);
            searchInput.setSelection(newPosition);
            isUpdatingText = false;
        }

        // Validity is checked on the field's current text, which is the formatted text if it was
        // rewritten above.
        boolean nowJoinEnabled = MeetingNumberUtils.isValid(searchInput.getText().toString());
        boolean updateVisibility = joinEnabled != nowJoinEnabled;
        joinEnabled = nowJoinEnabled;
        if (updateVisibility) {
            updateStartButton();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
}
