package com.zenrimex.cyvabex.emojikeyboard;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji keyboard's pages: first the recently used emojis (type 9, filled later), then one
 * page per block of emoji code points, in the order of EmojiKeyboard's indicators.
 */
public class EmojiGroupProvider {

    /**
     * Code point ranges of the pages after the recent one, inclusive: faces, nature and food,
     * travel and places, symbols.
     */
    static final int[][] RANGES = {
            {0x1F600, 0x1F64F},
            {0x1F330, 0x1F37F},
            {0x1F680, 0x1F6C5},
            {0x2600, 0x26FF},
    };

    public static class EmojiGroup {
        public int type;
        public List<CharSequence> emojis;

        EmojiGroup(int type, List<CharSequence> emojis) {
            this.type = type;
            this.emojis = emojis;
        }
    }

    public static List<EmojiGroup> getEmojiGroups(Context context) {
        List<EmojiGroup> groups = new ArrayList<>();
        groups.add(new EmojiGroup(9, new ArrayList<>()));
        for (int i = 0; i < RANGES.length; i++) {
            List<CharSequence> emojis = new ArrayList<>();
            for (int codePoint = RANGES[i][0]; codePoint <= RANGES[i][1]; codePoint++) {
                emojis.add(new String(Character.toChars(codePoint)));
            }
            groups.add(new EmojiGroup(i, emojis));
        }
        return groups;
    }
}
