/*
 * Contract for loading a game Bitmap by a string name.
 */
package com.zenrimex.cyvabex.call.game.engine;

import android.graphics.Bitmap;

/**
 * 游戏内加载Bitmap
 */
public interface BitmapLoader {
    Bitmap loadBitmap(String name);
}
