package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.analytics.ImTracker;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import java.util.Collection;

public class CallLogDispatcher {

    /**
     * Re-sends one call log to every person, choosing the path by the log's type; types not listed
     * here are skipped silently.
     */
    public static void dispatchCalls(Collection<Person> persons, CallLog callLog) {
        for (Person person : persons) {
            switch (callLog.getType()) {
                case 2:
                    startCall(person, callLog);
                    break;
                case 5:
                    retryCall(person, callLog);
                    break;
                case 6:
                    recordIncoming(person, callLog);
                    break;
                case 8:
                    recordOutgoing(person, callLog);
                    break;
                case 12:
                    recordVideo(person, callLog);
                    break;
                case 17:
                    recordMissed(person, callLog);
                    break;
                case 18:
                    recordDeclined(person, callLog);
                    break;
                default:
                    break;
            }
        }
        // Runs once after the loop, not once per person, so it still fires when persons is empty.
        if (UserIdUtils.isSystemUid(callLog.getUid())) {
            ImTracker.reportImForward(callLog);
        }
    }

    private static void startCall(Person person, CallLog callLog) {
        MtcUserManager.sendText(person, callLog.getContent(), callLog.getUserData());
    }

    private static void recordIncoming(Person person, CallLog callLog) {
        // A fresh outgoing log with the same type and content is built for each recipient; the
        // source log is only read.
        CallLog callLogOut = CallLog.createOutgoing(person.getUid(), person.getUri(), person.getDisplayName(), 6, callLog.getContent());
        MtcUserManager.sendNewPhoto(callLogOut);
    }

    private static void recordOutgoing(Person person, CallLog callLog) {
        CallLog callLogOut = CallLog.createOutgoing(person.getUid(), person.getUri(), person.getDisplayName(), 8, callLog.getContent());
        MtcUserManager.sendNewVideo(callLogOut);
    }

    private static void recordMissed(Person person, CallLog callLog) {
        CallLog callLogOut = CallLog.createOutgoing(person.getUid(), person.getUri(), person.getDisplayName(), 17, callLog.getContent());
        MtcUserManager.sendNewVoice(callLogOut);
    }

    private static void retryCall(Person person, CallLog callLog) {
        // The content is parsed again for every recipient, because each loop pass calls this
        // separately.
        Person target = MtcUserManager.parseNameCardPerson(callLog.getContent());
        MtcUserManager.sendNameCard(target, person);
    }

    private static void recordVideo(Person person, CallLog callLog) {
        CallLog callLogOut = CallLog.createOutgoing(person.getUid(), person.getUri(), person.getDisplayName(), 12, callLog.getContent());
        MtcUserManager.sendNewLink(callLogOut);
    }

    private static void recordDeclined(Person person, CallLog callLog) {
        CallLog callLogOut = CallLog.createOutgoing(person.getUid(), person.getUri(), person.getDisplayName(), 18, callLog.getContent());
        MtcUserManager.sendNewLocation(callLogOut);
    }

}
