/*
 * Empty marker class with no fields of its own.
 */
package com.zenrimex.cyvabex.holder;

public class TickSignal {
}
