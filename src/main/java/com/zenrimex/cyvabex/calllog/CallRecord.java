package com.zenrimex.cyvabex.calllog;

/**
 * An entry of the call history that a Person can be made from (Person.fromCallItem).
 */
public interface CallRecord {

    String getUri();

    String getUid();

    String getAvatarSmall();

    String getAvatarLarge();
}
