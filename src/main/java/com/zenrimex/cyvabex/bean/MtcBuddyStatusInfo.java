package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

/**
 * The buddy status change that the engine reports; MessageManager parses it from the notification
 * and posts it on RxBus as it is.
 */
public class MtcBuddyStatusInfo extends ProGuardImpl {
}
