/*
 * Carries the id of a sticker released over the delete icon; TouchSticker posts it on RxBus.
 */
package com.zenrimex.cyvabex.doodle.sticker;

public class StickerRemoveEvent {
    private int stickerId;

    StickerRemoveEvent(int stickerId) {
        this.stickerId = stickerId;
    }

    public int getStickerId() {
        return stickerId;
    }
}
