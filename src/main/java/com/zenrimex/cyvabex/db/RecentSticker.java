package com.zenrimex.cyvabex.db;

import android.content.Context;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zenrimex.cyvabex.doodle.stickerlist.StickerManager;

import io.realm.RealmObject;

/**
 * A recently used doodle sticker: either an emoji (item type 1), kept as its text, or a sticker
 * (item type 2), kept by its name.
 */
public class RecentSticker extends RealmObject implements MultiItemEntity {
    private String emoji;
    private String name;

    public RecentSticker() {
    }

    @Override
    public int getItemType() {
        return emoji != null ? 1 : 2;
    }

    public String getEmoji() {
        return emoji;
    }

    /**
     * The drawable of the sticker, or 0 when the name matches none.
     */
    public int getResId(Context context) {
        return StickerManager.getStickerResId(context, name);
    }
}
