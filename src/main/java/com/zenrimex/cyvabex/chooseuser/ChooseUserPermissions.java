/*
 * Gates ChooseUserActivity's call, share and contacts actions behind Android runtime permissions.
 * Each request method checks the permissions and either runs the activity method at once or asks
 * the system, using a fixed request code. Actions that carry a Person or a list are parked in
 * static GrantableRequest fields, since the system answer arrives later through a separate
 * callback. The activity must pass that answer to handlePermissionResult with the same code. That
 * method then replays or drops the parked action and clears its field, so each kind holds at most
 * one pending action at a time.
 */
package com.zenrimex.cyvabex.chooseuser;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.zenrimex.cyvabex.model.Person;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import permissions.dispatcher.PermissionUtils;

/**
 * Each request runs its action at once when PermissionUtils.hasSelfPermissions reports the permissions held. Otherwise it
 * asks for them, and handlePermissionResult runs the action for the matching request code. The
 * codes 16 to 25 must stay distinct from each other and from any other request codes the activity
 * uses.
 */
final class ChooseUserPermissions {
    /**
     * Each code pairs with one permission array and one case below: for example 21 goes with
     * STORAGE_PERSON_PERMISSIONS and pendingFirstPersonAction, and 23 with
     * STORAGE_SELECTED_PERMISSIONS and pendingSecondPersonAction.
     */
    private static final int REQUEST_CODE_AV_CALL = 16;
    private static final int REQUEST_CODE_VOICE_CALL = 17;
    private static final int REQUEST_CODE_VIDEO_CALL = 18;
    private static final int REQUEST_CODE_VIDEO_CALL_FALLBACK = 19;
    private static final int REQUEST_CODE_CONTACTS = 20;
    private static final int REQUEST_CODE_STORAGE = 21;
    private static final int REQUEST_CODE_STORAGE_SELECTED = 22;
    private static final int REQUEST_CODE_STORAGE_RECENTS = 23;
    private static final int REQUEST_CODE_STORAGE_RECENTS_SELECTED = 24;
    private static final int REQUEST_CODE_CALL_PERSON = 25;

    /**
     * Several arrays hold the same permissions but are kept separate. Each request passes its own
     * array both to the grant check and to the rationale check in handlePermissionResult.
     */
    private static final String[] CALL_PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    private static final String[] VOICE_CALL_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    private static final String[] VIDEO_CALL_PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    private static final String[] VIDEO_CALL_PERMISSIONS_FALLBACK = {Manifest.permission.RECORD_AUDIO};
    private static final String[] CONTACTS_PERMISSIONS = {Manifest.permission.READ_CONTACTS};
    private static final String[] STORAGE_PERSON_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] STORAGE_LIST_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] STORAGE_SELECTED_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] STORAGE_RECENTS_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] PERSON_CALL_PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    /**
     * These are static class fields, so they outlive any one activity instance. A new request of
     * the same kind overwrites an older one that has not yet been answered.
     */
    private static permissions.dispatcher.GrantableRequest pendingCallPersonAction;

    private static permissions.dispatcher.GrantableRequest pendingFirstPersonAction;
    private static permissions.dispatcher.GrantableRequest pendingFirstListAction;
    private static permissions.dispatcher.GrantableRequest pendingSecondPersonAction;
    private static permissions.dispatcher.GrantableRequest pendingSecondListAction;

    /**
     * Requires both RECORD_AUDIO and CAMERA and reports through onAvCallGranted. It runs
     * synchronously when both are already held, otherwise the result comes back under code 16.
     */
    static void requestVoiceCall(ChooseUserActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, CALL_PERMISSIONS)) {
            activity.onAvCallGranted();
        } else {
            ActivityCompat.requestPermissions(activity, CALL_PERMISSIONS, REQUEST_CODE_AV_CALL);
        }
    }

    /**
     * Needs only RECORD_AUDIO, so a missing camera permission does not block this path.
     */
    static void requestAudioCall(ChooseUserActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, VOICE_CALL_PERMISSIONS)) {
            activity.onVoiceCallGranted();
        } else {
            ActivityCompat.requestPermissions(activity, VOICE_CALL_PERMISSIONS, REQUEST_CODE_VOICE_CALL);
        }
    }

    /**
     * Asks for microphone and camera together. The request is granted only if both are granted.
     */
    static void requestVideoCall(ChooseUserActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, VIDEO_CALL_PERMISSIONS)) {
            activity.onVideoCallGranted();
        } else {
            ActivityCompat.requestPermissions(activity, VIDEO_CALL_PERMISSIONS, REQUEST_CODE_VIDEO_CALL);
        }
    }

    /**
     * Asks for the microphone alone. On a permanent denial the result handler reports it through
     * onMicrophoneNeverAskAgain, not onCameraNeverAskAgain.
     */
    static void requestVideoCallFallback(ChooseUserActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, VIDEO_CALL_PERMISSIONS_FALLBACK)) {
            activity.onVideoCallFallbackGranted();
        } else {
            ActivityCompat.requestPermissions(activity, VIDEO_CALL_PERMISSIONS_FALLBACK, REQUEST_CODE_VIDEO_CALL_FALLBACK);
        }
    }

    /**
     * Unlike the four requests above, this one must remember its Person, because the grant
     * callback receives only a request code and results.
     */
    static void requestPersonCall(ChooseUserActivity activity, Person person) {
        String[] permissions = PERSON_CALL_PERMISSIONS;
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.videoCallPerson(person);
        } else {
            // The parked action is stored before the system request is made, so it is already in
            // place whenever the result is delivered.
            pendingCallPersonAction = new PendingCallPersonAction(activity, person);
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_CALL_PERSON);
        }
    }

    static void requestStorageForPerson(ChooseUserActivity activity, Person person) {
        String[] permissions = STORAGE_PERSON_PERMISSIONS;
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.shareFromOtherAppTo(person);
        } else {
            pendingFirstPersonAction = new PendingFirstPersonAction(activity, person);
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_STORAGE);
        }
    }

    /**
     * The list reference itself is parked, not copied, so changes made to it before the result
     * arrives are seen when the action replays.
     */
    static void requestListAction(ChooseUserActivity activity, ArrayList<Person> persons) {
        String[] permissions = STORAGE_LIST_PERMISSIONS;
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.shareFromOtherAppToEach(persons);
        } else {
            pendingFirstListAction = new PendingFirstListAction(activity, persons);
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_STORAGE_SELECTED);
        }
    }

    /**
     * Shares to one person under code 23. It is kept apart from requestStorageForPerson, which
     * calls shareFromOtherAppTo under code 21.
     */
    static void requestPersonAction(ChooseUserActivity activity, Person person) {
        String[] permissions = STORAGE_SELECTED_PERMISSIONS;
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.shareTo(person);
        } else {
            pendingSecondPersonAction = new PendingSecondPersonAction(activity, person);
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_STORAGE_RECENTS);
        }
    }

    /**
     * The list counterpart of requestPersonAction, replaying shareToEach under code 24.
     */
    static void requestBatchAction(ChooseUserActivity activity, ArrayList<Person> persons) {
        String[] permissions = STORAGE_RECENTS_PERMISSIONS;
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.shareToEach(persons);
        } else {
            pendingSecondListAction = new PendingSecondListAction(activity, persons);
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_STORAGE_RECENTS_SELECTED);
        }
    }

    /**
     * Parks nothing, since onContactsGranted takes no argument. Only this request has a separate
     * denied callback, handled in the result switch.
     */
    static void requestContacts(ChooseUserActivity activity) {
        String[] permissions = CONTACTS_PERMISSIONS;
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.onContactsGranted();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_CONTACTS);
        }
    }

    /**
     * Codes not listed here fall to default and are ignored. On denial, a second PermissionUtils.shouldShowRequestPermissionRationale check
     * with the same array decides whether the follow-up call runs. For every case except contacts,
     * a denial that passes that check does nothing.
     */
    static void handlePermissionResult(ChooseUserActivity activity, int requestCode, int[] grantResults) {
        // verifyPermissions is true only when every entry in grantResults is granted. A partial
        // grant, such as audio granted but camera refused, therefore takes the denial branch.
        switch (requestCode) {
            case REQUEST_CODE_AV_CALL:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onAvCallGranted();
                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, CALL_PERMISSIONS)) {
                    activity.onCameraNeverAskAgain();
                }
                break;
            case REQUEST_CODE_VOICE_CALL:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onVoiceCallGranted();
                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, VOICE_CALL_PERMISSIONS)) {
                    activity.onMicrophoneNeverAskAgain();
                }
                break;
            case REQUEST_CODE_VIDEO_CALL:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onVideoCallGranted();
                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, VIDEO_CALL_PERMISSIONS)) {
                    activity.onCameraNeverAskAgain();
                }
                break;
            case REQUEST_CODE_VIDEO_CALL_FALLBACK:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onVideoCallFallbackGranted();
                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, VIDEO_CALL_PERMISSIONS_FALLBACK)) {
                    activity.onMicrophoneNeverAskAgain();
                }
                break;
            case REQUEST_CODE_STORAGE:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    // The null check covers a result for this code arriving with no action parked,
                    // which would otherwise throw.
                    if (pendingFirstPersonAction != null) {
                        pendingFirstPersonAction.grant();
                    }
                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERSON_PERMISSIONS)) {
                    activity.onStorageNeverAskAgain();
                }
                // Cleared after every result, granted or denied, so a later result with the same
                // code cannot replay a stale action and the parked Person is released.
                pendingFirstPersonAction = null;
                break;
            case REQUEST_CODE_STORAGE_SELECTED:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingFirstListAction != null) {
                        pendingFirstListAction.grant();
                    }
                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_LIST_PERMISSIONS)) {
                    activity.onStorageNeverAskAgain();
                }
                pendingFirstListAction = null;
                break;
            case REQUEST_CODE_STORAGE_RECENTS:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingSecondPersonAction != null) {
                        pendingSecondPersonAction.grant();
                    }
                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_SELECTED_PERMISSIONS)) {
                    activity.onStorageNeverAskAgain();
                }
                pendingSecondPersonAction = null;
                break;
            case REQUEST_CODE_STORAGE_RECENTS_SELECTED:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingSecondListAction != null) {
                        pendingSecondListAction.grant();
                    }
                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_RECENTS_PERMISSIONS)) {
                    activity.onStorageNeverAskAgain();
                }
                pendingSecondListAction = null;
                break;
            // The per-person call reuses the camera never-ask-again callback, matching the generic
            // video call path.
            case REQUEST_CODE_CALL_PERSON:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallPersonAction != null) {
                        pendingCallPersonAction.grant();
                    }
                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, PERSON_CALL_PERMISSIONS)) {
                    activity.onCameraNeverAskAgain();
                }
                pendingCallPersonAction = null;
                break;
            // Only the contacts case has three outcomes: granted, permanently denied, or denied
            // with a rationale still allowed, which goes to onContactsDenied.
            case REQUEST_CODE_CONTACTS:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onContactsGranted();
                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, CONTACTS_PERMISSIONS)) {
                    activity.onContactsNeverAskAgain();
                } else {
                    activity.onContactsDenied();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity weakly, so the static pending field does not keep a destroyed activity
     * alive. If the activity has been collected, grant returns without acting and the call is
     * lost.
     */
    private static final class PendingCallPersonAction implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<ChooseUserActivity> activityRef;
        private final Person pendingPerson;

        private PendingCallPersonAction(ChooseUserActivity activity, Person person) {
            activityRef = new WeakReference<>(activity);
            pendingPerson = person;
        }

        @Override
        public void grant() {
            ChooseUserActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The Person captured at request time is used, not whatever the activity holds now.
            activity.videoCallPerson(pendingPerson);
        }
    }

    /**
     * Replays shareFromOtherAppTo for the Person parked by requestStorageForPerson. It does
     * nothing if the activity is gone.
     */
    private static final class PendingFirstPersonAction implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<ChooseUserActivity> activityRef;
        private final Person pendingPerson;

        private PendingFirstPersonAction(ChooseUserActivity activity, Person person) {
            activityRef = new WeakReference<>(activity);
            pendingPerson = person;
        }

        @Override
        public void grant() {
            ChooseUserActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.shareFromOtherAppTo(pendingPerson);
        }
    }

    /**
     * Replays shareFromOtherAppToEach with the list parked by requestListAction, subject to the
     * same weak-reference check.
     */
    private static final class PendingFirstListAction implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<ChooseUserActivity> activityRef;
        private final ArrayList<Person> pendingList;

        private PendingFirstListAction(ChooseUserActivity activity, ArrayList<Person> list) {
            activityRef = new WeakReference<>(activity);
            pendingList = list;
        }

        @Override
        public void grant() {
            ChooseUserActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.shareFromOtherAppToEach(pendingList);
        }
    }

    /**
     * Replays shareTo for the Person parked by requestPersonAction once storage is granted under
     * code 23.
     */
    private static final class PendingSecondPersonAction implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<ChooseUserActivity> activityRef;
        private final Person pendingPerson;

        private PendingSecondPersonAction(ChooseUserActivity activity, Person person) {
            activityRef = new WeakReference<>(activity);
            pendingPerson = person;
        }

        @Override
        public void grant() {
            ChooseUserActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.shareTo(pendingPerson);
        }
    }

    /**
     * Replays shareToEach with the list parked by requestBatchAction under code 24, and silently
     * skips it if the activity was collected.
     */
    private static final class PendingSecondListAction implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<ChooseUserActivity> activityRef;
        private final ArrayList<Person> pendingList;

        private PendingSecondListAction(ChooseUserActivity activity, ArrayList<Person> list) {
            activityRef = new WeakReference<>(activity);
            pendingList = list;
        }

        @Override
        public void grant() {
            ChooseUserActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.shareToEach(pendingList);
        }
    }


}
