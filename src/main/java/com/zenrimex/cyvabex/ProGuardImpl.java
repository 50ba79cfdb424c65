/*
 * Declares an empty public class with no members.
 */
package com.zenrimex.cyvabex;

public class ProGuardImpl {
}
