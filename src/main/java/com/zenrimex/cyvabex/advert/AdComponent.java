package com.zenrimex.cyvabex.advert;

/**
 * The ad component that App hands out through getYComponent. Nothing reads from it yet, so it
 * holds no state.
 */
public class AdComponent {
}
