package com.zenrimex.cyvabex.holder;

/**
 * Posted when a person's friend relation changed on the info screen.
 */
public class FriendRelationChangedEvent {
}
