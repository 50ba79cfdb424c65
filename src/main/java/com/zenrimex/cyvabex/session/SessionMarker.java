/*
 * Empty class with no fields or methods.
 */
package com.zenrimex.cyvabex.session;

public class SessionMarker {
}
