/*
 * Forwards one call log to several people. For each recipient, the log's type picks a sender,
 * which either passes the content straight on or builds a new outgoing call log addressed to that
 * recipient and hands it to MtcUserManager. Types without a case send nothing. After all
 * recipients are handled, one forward report is made when the log's uid is a system uid.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.analytics.ImTracker;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import java.util.Collection;

public class CallLogDispatcher {

    /**
     * The type is read again for each recipient but never changes, so every person gets the same
     * kind of message. An empty collection sends nothing but can still report.
     */
    public static void dispatchCalls(Collection<Person> persons, CallLog callLog) {
        for (Person person : persons) {
            switch (callLog.getType()) {
                case 2:
                    sendText(person, callLog);
                    break;
                case 5:
                    sendNameCard(person, callLog);
                    break;
                case 6:
                    sendPhoto(person, callLog);
                    break;
                case 8:
                    sendVideo(person, callLog);
                    break;
                case 12:
                    sendLink(person, callLog);
                    break;
                case 17:
                    sendVoice(person, callLog);
                    break;
                case 18:
                    sendLocation(person, callLog);
                    break;
                default:
                    break;
            }
        }
        // Runs once per call rather than per person, and runs whether or not any case matched.
        if (UserIdUtils.isSystemUid(callLog.getUid())) {
            ImTracker.reportImForward(callLog);
        }
    }

    private static void sendText(Person person, CallLog callLog) {
        MtcUserManager.sendText(person, callLog.getContent(), callLog.getUserData());
    }

    private static void sendPhoto(Person person, CallLog callLog) {
        // The outgoing copy takes the recipient's uid, uri and display name along with the
        // original content. Its type is fixed to 6, the same as the case that calls this. The
        // video, voice, link and location senders follow the same pattern with their own case
        // numbers.
        CallLog callLogOut = CallLog.createOutgoing(person.getUid(), person.getUri(), person.getDisplayName(), 6, callLog.getContent());
        MtcUserManager.sendNewPhoto(callLogOut);
    }

    private static void sendVideo(Person person, CallLog callLog) {
        CallLog callLogOut = CallLog.createOutgoing(person.getUid(), person.getUri(), person.getDisplayName(), 8, callLog.getContent());
        MtcUserManager.sendNewVideo(callLogOut);
    }

    private static void sendVoice(Person person, CallLog callLog) {
        CallLog callLogOut = CallLog.createOutgoing(person.getUid(), person.getUri(), person.getDisplayName(), 17, callLog.getContent());
        MtcUserManager.sendNewVoice(callLogOut);
    }

    private static void sendNameCard(Person person, CallLog callLog) {
        // The parsed person is passed first and the recipient second. Parsing is repeated for
        // every recipient.
        Person target = MtcUserManager.parseNameCardPerson(callLog.getContent());
        MtcUserManager.sendNameCard(target, person);
    }

    private static void sendLink(Person person, CallLog callLog) {
        CallLog callLogOut = CallLog.createOutgoing(person.getUid(), person.getUri(), person.getDisplayName(), 12, callLog.getContent());
        MtcUserManager.sendNewLink(callLogOut);
    }

    private static void sendLocation(Person person, CallLog callLog) {
        CallLog callLogOut = CallLog.createOutgoing(person.getUid(), person.getUri(), person.getDisplayName(), 18, callLog.getContent());
        MtcUserManager.sendNewLocation(callLogOut);
    }

}
