/*
 * Callback receiving the keyboard height in pixels and whether it counts as shown.
 */
package com.zenrimex.cyvabex.utils.keyboard;

/**
 * 键盘高度变化监听/
 */
public interface KeyboardHeightListener {

    void onKeyboardHeightChanged(int keyboardHeight, boolean isShown);

}
