/* Stand-in for the Vivo push SDK: a notification message the stand-in never shows. */
package com.vivo.push.model;

public class UPSNotificationMessage {
}
