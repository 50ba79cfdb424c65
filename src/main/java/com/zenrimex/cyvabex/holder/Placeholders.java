/*
 * Groups two empty nested marker classes that carry no data.
 */
package com.zenrimex.cyvabex.holder;

public class Placeholders {

    public static class PrimaryPlaceholder {
    }

    public static class SecondaryPlaceholder {
    }
}
