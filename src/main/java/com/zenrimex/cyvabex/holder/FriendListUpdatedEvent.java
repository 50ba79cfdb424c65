package com.zenrimex.cyvabex.holder;

/**
 * Posted (sticky) once the friend relations from the server are stored; lists of friends reload.
 */
public class FriendListUpdatedEvent {
}
