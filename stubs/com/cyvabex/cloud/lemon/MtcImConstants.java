package com.cyvabex.cloud.lemon;

/**
 * Stand-in for a constants interface of the native SDK; the code only implements it and names
 * the notification and key strings itself.
 */
public interface MtcImConstants {
}
