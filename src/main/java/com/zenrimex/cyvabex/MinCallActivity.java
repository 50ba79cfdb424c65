package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrimex.cyvabex.model.Person;
import com.cyvabex.ui.CallLauncher;

/**
 * The call screen that CallLauncher and the floating window route phone-number calls through:
 * the out-call screen, with the microphone (and phone) permission asked through
 * MinCallPermissions. The call goes on once the microphone is granted and ends if it is refused.
 */
public class MinCallActivity extends OutCallActivity {

    private static boolean visible;

    /**
     * Calls the person's phone number (call_type 1). From a context that is not an activity the
     * screen starts in a new task.
     */
    public static void launch(Context context, Person person, String scenario) {
        trackEntry(context, scenario);

        Intent intent = new Intent(context, MinCallActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("person", person);
        intent.putExtra("video", false);
        intent.putExtra("scenario", scenario);
        intent.putExtra("call_type", 1);
        context.startActivity(intent);
    }

    /**
     * Whether app calls (call_type 0) and group calls (2) are routed here too. This screen places
     * phone-number calls only, so they keep their own call screens.
     */
    public static boolean routesAllCalls() {
        return false;
    }

    /**
     * True between onStart and onStop of this screen.
     */
    public static boolean isVisible() {
        return visible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            // The end action of the call notification hangs up here.
            bindEndRequests();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        visible = false;
    }

    @Override
    void requestCallPermissions(String number) {
        MinCallPermissions.requestRecordAudio(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MinCallPermissions.onPermissionsResult(this, requestCode, grantResults);
    }

    void onRecordAudioGranted() {
        restoreAudio();
    }

    void onRecordAudioDenied() {
        onEndClicked();
    }

    /**
     * The settings dialog tells the user where to allow the microphone; the call ends.
     */
    void onRecordAudioNeverAskAgain() {
        Permissions.showMicrophoneRationale(this);
        onEndClicked();
    }

    /**
     * With the phone permission the number is called as a regular phone call instead.
     */
    void onCallPhoneGranted() {
        Person person = getIntent().getParcelableExtra("person");
        if (person != null && CallLauncher.dialNumber(this, person.getPhone())) {
            onEndClicked();
        }
    }

    void onCallPhoneNeverAskAgain() {
        Permissions.showCallRationale(this);
    }

    @Override
    public String getPageName() {
        return "MinCallActivity";
    }
}
