package com.zenrimex.cyvabex.im;

import android.content.Context;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;

import java.util.List;

/**
 * Sends a copy of a message to other chats.
 */
public class MessageForwarder {

    /**
     * Texts are sent again as texts; photos and videos keep their uploaded content, so nothing is
     * uploaded twice. Other types are not forwarded.
     */
    public static void forward(Context context, List<Person> persons, CallLog callLog) {
        if (persons == null || callLog == null) {
            return;
        }
        for (Person person : persons) {
            if (callLog.getType() == 2) {
                MtcUserManager.sendText(person, callLog.getContent(), "");
            } else if (callLog.getType() == 6) {
                MtcUserManager.sendNewPhoto(copyFor(person, callLog));
            } else if (callLog.getType() == 8) {
                MtcUserManager.sendNewVideo(copyFor(person, callLog));
            }
        }
    }

    private static CallLog copyFor(Person person, CallLog callLog) {
        return CallLog.createOutgoing(person.getUid(), person.getUri(), person.getDisplayName(),
                callLog.getType(), callLog.getContent());
    }
}
