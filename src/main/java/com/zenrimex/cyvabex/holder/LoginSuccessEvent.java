package com.zenrimex.cyvabex.holder;

/**
 * Posted when the client has logged in.
 */
public class LoginSuccessEvent {
}
