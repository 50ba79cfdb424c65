/*
 * Declares an empty class with no fields or methods, so it holds nothing.
 */
package com.zenrimex.cyvabex.conf.base;

public class ConfPlaceholder {
}
