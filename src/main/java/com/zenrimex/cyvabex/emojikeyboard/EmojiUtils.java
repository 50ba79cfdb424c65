package com.zenrimex.cyvabex.emojikeyboard;

/**
 * Tells emoji text apart from plain text, for deleting a whole emoji at once.
 */
public class EmojiUtils {

    /**
     * True when the text is not empty and each of its code points lies in an emoji block, or is a
     * variation selector or zero-width joiner that goes with one.
     */
    public static boolean isEmoji(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            boolean emoji = codePoint >= 0x1F000 && codePoint <= 0x1FAFF
                    || codePoint >= 0x2600 && codePoint <= 0x27BF
                    || codePoint == 0xFE0F || codePoint == 0x200D;
            if (!emoji) {
                return false;
            }
            i += Character.charCount(codePoint);
        }
        return true;
    }
}
