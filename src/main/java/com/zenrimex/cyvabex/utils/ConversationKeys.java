/*
 * Builds string keys that tag an id with the kind of record it came from, as a prefix, a colon and
 * the id. Because each overload uses its own prefix, the same id from two sources gives two
 * different keys. A null id still yields a key such as "Person:null", since string concatenation
 * writes null as text.
 */
package com.zenrimex.cyvabex.utils;

import com.zenrimex.cyvabex.calllog.CallConversation;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.contact.ContactRecord;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.db.ContactProfile;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.facebook.FacebookFriend;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.realm.RecommendContact;

public class ConversationKeys {

    public static String conversationKey(CallConversation input) {
        return "CallConversation" + ":" + input.getUid();
    }
    
    public static String conversationKey(Conversation input) {
        return "Conversation" + ":" + input.getUid();
    }

    public static String conversationKey(ServerFriend input) {
        return "ServerFriend" + ":" + input.getUid();
    }

    /**
     * The prefix "ServerPeople" differs from the parameter's type name, so keys built elsewhere
     * for these records must use this prefix to match.
     */
    public static String conversationKey(ContactProfile input) {
        return "ServerPeople" + ":" + input.getId();
    }

    public static String conversationKey(FacebookFriend input) {
        return "FacebookFriend" + ":" + input.getFacebookId();
    }

    /**
     * The key uses the record's value rather than a uid, so two records with the same value share
     * one key.
     */
    public static String conversationKey(ContactRecord input) {
        return "Contact" + ":" + input.getValue();
    }

    public static String conversationKey(RecommendContact input) {
        return "RecommendContact" + ":" + input.getUid();
    }

    public static String conversationKey(ServerMember input) {
        return "ServerMember" + ":" + input.getMemberId();
    }

    public static String conversationKey(ConfParticipant input) {
        return "ConfParticipant" + ":" + input.getUid();
    }

    public static String conversationKey(Person input) {
        return "Person" + ":" + input.getUid();
    }

    /**
     * A bare string id is always treated as a group and gets the "Group" prefix.
     */
    public static String conversationKey(String conversationId) {
        return "Group" + ":" + conversationId;
    }
}
