package com.zenrimex.cyvabex.ui.pick;

/**
 * Posted on the RxBus when the user chooses to invite to a group by link.
 */
public class LinkInviteEvent {
}
