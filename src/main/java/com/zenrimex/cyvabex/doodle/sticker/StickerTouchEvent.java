/*
 * Carries the down or up action TouchSticker posts on RxBus as a drag starts or ends.
 */
package com.zenrimex.cyvabex.doodle.sticker;

public class StickerTouchEvent {
    private int action;

    StickerTouchEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
