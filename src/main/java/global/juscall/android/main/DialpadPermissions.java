/*
 * Gates each kind of outgoing call on runtime permissions. When the permissions are already held,
 * the start method calls the fragment directly. Otherwise it saves the call as a pending action in
 * a static field and asks the fragment to request them, with request code 28 for voice by number,
 * 29 for a phone call, 30 for video and 31 for voice to a person. onPermissionResult, given those
 * request results, runs or drops the matching pending action and then clears it. The static fields
 * are shared by all fragment instances and hold one pending action per kind, so a newer request
 * replaces an older unanswered one.
 */
package global.juscall.android.main;

import com.zenrimex.cyvabex.model.Person;

import java.lang.ref.WeakReference;

final class DialpadPermissions {

    /**
     * Voice by number and voice to a person ask for the same permission under different codes, so
     * each result reaches its own pending slot.
     */
    private static final String[] audioPermissions = {"android.permission.RECORD_AUDIO"};
    private static final String[] callPermissions = {"android.permission.CALL_PHONE"};
    private static final String[] videoPermissions = {"android.permission.RECORD_AUDIO", "android.permission.CAMERA"};
    private static final String[] voicePermissions = {"android.permission.RECORD_AUDIO"};

    /**
     * Kept statically so a pending call survives until the result arrives; each action holds its
     * fragment only weakly.
     */
    private static permissions.dispatcher.GrantableRequest pendingVoiceCall;
    private static permissions.dispatcher.GrantableRequest pendingPhoneCall;
    private static permissions.dispatcher.GrantableRequest pendingVideoCall;
    private static permissions.dispatcher.GrantableRequest pendingVoiceCallPerson;

    static void startVoiceCall(DialpadFragment fragment, Person person) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(fragment.getActivity(), voicePermissions)) {
            fragment.voiceCallPerson(person);
        } else {
            pendingVoiceCallPerson = new VoicePersonAction(fragment, person);
            fragment.requestPermissions(voicePermissions, 31);
        }
    }

    static void startVideoCall(DialpadFragment fragment, Person person) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(fragment.getActivity(), videoPermissions)) {
            fragment.videoCallPerson(person);
        } else {
            pendingVideoCall = new VideoPersonAction(fragment, person);
            fragment.requestPermissions(videoPermissions, 30);
        }
    }

    static void startVoiceCallWithNumber(DialpadFragment fragment, String phoneNumber) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(fragment.getActivity(), audioPermissions)) {
            fragment.voiceCallNumber(phoneNumber);
        } else {
            pendingVoiceCall = new VoiceStringAction(fragment, phoneNumber);
            fragment.requestPermissions(audioPermissions, 28);
        }
    }

    static void startPhoneCall(DialpadFragment fragment, String phoneNumber) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(fragment.getActivity(), callPermissions)) {
            fragment.phoneCallNumber(phoneNumber);
        } else {
            pendingPhoneCall = new CallPhoneStringAction(fragment, phoneNumber);
            fragment.requestPermissions(callPermissions, 29);
        }
    }

    // Runs the pending action when granted, or reports a permanent denial
    static void onPermissionResult(DialpadFragment fragment, int requestCode, int[] grantResults) {
        // Unknown request codes fall through and leave every pending action untouched. For a known
        // code the slot is cleared whatever the outcome, so a result arriving later cannot replay
        // the call. A denial that still allows a rationale drops the call without notifying the
        // fragment.
        switch (requestCode) {
            case 28:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingVoiceCall != null) {
                        pendingVoiceCall.grant();
                    }
                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, audioPermissions)) {
                    fragment.onRecordAudioNeverAskAgain();
                }
                pendingVoiceCall = null;
                break;
            case 29:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingPhoneCall != null) {
                        pendingPhoneCall.grant();
                    }
                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, callPermissions)) {
                    fragment.onCallPhoneNeverAskAgain();
                }
                pendingPhoneCall = null;
                break;
            case 30:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingVideoCall != null) {
                        pendingVideoCall.grant();
                    }
                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, videoPermissions)) {
                    fragment.onVideoNeverAskAgain();
                }
                pendingVideoCall = null;
                break;
            case 31:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingVoiceCallPerson != null) {
                        pendingVoiceCallPerson.grant();
                    }
                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, voicePermissions)) {
                    fragment.onRecordAudioNeverAskAgain();
                }
                pendingVoiceCallPerson = null;
                break;
        }
    }

    /**
     * Holds the fragment through a WeakReference so a pending request does not keep a destroyed
     * fragment alive; grant does nothing once it has been collected.
     */
    private static final class CallPhoneStringAction implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<DialpadFragment> fragmentRef;
        private final String text;

        private CallPhoneStringAction(DialpadFragment fragment, String text) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.text = text;
        }

        @Override
        public void grant() {
            DialpadFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.phoneCallNumber(text);
        }
    }

    /**
     * Same pattern, replaying voiceCallNumber with the saved number.
     */
    private static final class VoiceStringAction implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<DialpadFragment> fragmentRef;
        private final String text;

        private VoiceStringAction(DialpadFragment fragment, String text) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.text = text;
        }

        @Override
        public void grant() {
            DialpadFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.voiceCallNumber(text);
        }
    }

    /**
     * Same pattern, replaying videoCallPerson with the saved person.
     */
    private static final class VideoPersonAction implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<DialpadFragment> fragmentRef;
        private final Person person;

        private VideoPersonAction(DialpadFragment fragment, Person person) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.person = person;
        }

        @Override
        public void grant() {
            DialpadFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.videoCallPerson(person);
        }
    }

    /**
     * Same pattern, replaying voiceCallPerson with the saved person.
     */
    private static final class VoicePersonAction implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<DialpadFragment> fragmentRef;
        private final Person person;

        private VoicePersonAction(DialpadFragment fragment, Person person) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.person = person;
        }

        @Override
        public void grant() {
            DialpadFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.voiceCallPerson(person);
        }
    }
}
