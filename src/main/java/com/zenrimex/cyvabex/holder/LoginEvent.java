package com.zenrimex.cyvabex.holder;

/**
 * Posted on RxBus by the kids VIP page once the account has logged in (engine state 16).
 */
public class LoginEvent {
}
