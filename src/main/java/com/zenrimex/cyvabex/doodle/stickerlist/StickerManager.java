/*
 * Maps sticker names to drawable resource ids and builds the sticker groups that the doodle pager
 * shows. Group data is parsed from an XML resource into a static field, which later calls return
 * without parsing again. Names ending in "v2" are looked up in that parsed data. Other names are
 * looked up in two parallel fixed arrays.
 */
package com.zenrimex.cyvabex.doodle.stickerlist;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.cyvabex.R;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The Class StickerManager.
 *
 */
public class StickerManager {

    /**
     * Parallel to stickerNames: index i of both arrays describes the same sticker, so both must
     * keep the same length and order.
     */
    private static final int[] stickerResIds = {
            R.drawable.sticker_cry, R.drawable.sticker_tongue, R.drawable.sticker_hearteyes, R.drawable.sticker_redlips,
            R.drawable.sticker_sunglass, R.drawable.sticker_rabbit, R.drawable.sticker_cat, R.drawable.sticker_pig,
            R.drawable.sticker_dog, R.drawable.sticker_grassonhead, R.drawable.sticker_superman, R.drawable.sticker_purpleman,
            R.drawable.sticker_blackman, R.drawable.sticker_armman, R.drawable.sticker_greenman
    };
    private static final String[] stickerNames = {
            "cry", "tongue", "heart_eyes", "red_lips",
            "sun_glass", "rabbit", "cat", "pig",
            "dog", "grass_on_head", "super_man", "purple_man",
            "black_man", "arm_man", "green_man"
    };

    /**
     * Filled by getGroups as soon as the root stickers tag is read, then returned as-is while it
     * is non-null.
     */
    private static List<StickerGroup> groups;

    /**
     * Gets the sticker resource id.
     *
     * @param context     the context
     * @param stickerName the sticker name
     * @return the sticker resource id
     */
    public static int getStickerResId(Context context, String stickerName) {
        // A null or empty name returns 0, the same value returned when no sticker matches.
        if (TextUtils.isEmpty(stickerName)) {
            return 0;
        }
        // Groups are loaded before the suffix check, so even a lookup by an older name can trigger
        // the XML parse.
        List<StickerGroup> groups = getGroups(context);
        // A name with the v2 suffix is matched against the parsed item names. If parsing returned
        // null, no array lookup happens and the method ends with 0.
        if (stickerName.endsWith("v2") && groups != null) {
            for (StickerGroup group : groups) {
                List<DoodleStickerItem> stickers = group.getStickers();
                // Groups and items are searched in file order. The first item with a matching name
                // wins, so a later duplicate is never reached.
                for (DoodleStickerItem sticker : stickers) {
                    if (stickerName.equals(sticker.getName())) {
                        return sticker.getResId();
                    }
                }
            }
        } else {
            // Older names use the fixed arrays. For example, "cat" is found at index 6 and returns
            // stickerResIds[6].
            for (int i = 0; i < stickerNames.length; i++) {
                if (stickerNames[i].equals(stickerName)) {
                    return stickerResIds[i];
                }
            }
        }
        return 0;
    }

    /**
     * Parses the sticker groups from the XML resource once and caches them.
     *
     * @param context the context
     * @return the sticker groups, or null if parsing failed
     */
    public static List<StickerGroup> getGroups(Context context) {
        if (groups != null) {
            return groups;
        }

        try {
            // The parser walks the resource as a flat stream of tags. The item, group and stickers
            // variables carry state from one event to the next, so tags must nest as stickers,
            // then group, then item, then field tags.
            XmlPullParser parser = context.getResources().getXml(R.xml.doodle_stickers);
            int event = parser.getEventType();
            DoodleStickerItem item = null;
            StickerGroup group = null;
            List<DoodleStickerItem> stickers = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if ("stickers".equals(parser.getName())) {
                            // The root tag creates the result list. Until it is seen, no group is
                            // added at a group end tag.
                            groups = com.google.common.collect.Lists.newArrayList();
                        } else if ("group".equals(parser.getName())) {
                            final String category = parser.getAttributeValue(null, "category");
                            // Emoji groups are built only on API 19 or later. Every other category
                            // is always built.
                            if (!"Emoji".equals(category) || AndroidVersion.isApi19OrLater()) {
                                stickers = com.google.common.collect.Lists.newArrayList();
                                group = new StickerGroup(category);
                                String groupTitle = parser.getAttributeValue(null, "title");
                                // The title attribute names a string resource, and it is turned
                                // into that resource's id. An unknown name gives 0.
                                group.setTitle(context.getResources().getIdentifier(groupTitle, "string", context.getPackageName()));
                                boolean needPremium = Boolean.parseBoolean(parser.getAttributeValue(null, "needPremium"));
                                // The XML flag counts only under isCyvaBexMode, or under
                                // isKidsMode while isForegroundSafe holds. For example,
                                // needPremium="true" with both modes off leaves the group
                                // unmarked.
                                group.setNeedPremium(needPremium && (App.isCyvaBexMode() || (App.isKidsMode() && App.isForegroundSafe(context))));
                            }
                        } else if ("item".equals(parser.getName())) {
                            if (group != null) {
                                // Each new item copies its group's category. No item is created
                                // until a group has been built.
                                item = new DoodleStickerItem(group.getCategory());
                            }
                        } else if ("resName".equals(parser.getName())) {
                            // nextText reads the element's text and leaves the parser on that
                            // element's end tag.
                            String resName = parser.nextText();
                            int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());

                            // An unknown drawable name gives 0 and is ignored, so resId keeps its
                            // default of 0.
                            if (item != null && resId > 0) {
                                item.setResId(resId);
                            }
                        } else if ("name".equals(parser.getName())) {
                            String name = parser.nextText();
                            if (item != null) {
                                item.setName(name);
                            }
                        } else if ("needPremium".equals(parser.getName())) {
                            if (item != null) {
                                // The item is marked by the element's presence alone; its text is
                                // never read. The flag is then decided by the same mode check used
                                // for groups.
                                item.setNeedPremium(App.isCyvaBexMode() || (App.isKidsMode() && App.isForegroundSafe(context)));
                            }
                        } else if ("unicode".equals(parser.getName())) {
                            String unicode = parser.nextText();
                            if (item != null) {
                                item.setUnicode(unicode);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("item".equals(parser.getName())) {
                            if (stickers != null) {
                                // The item is added at its end tag, after all its field tags have
                                // been applied.
                                stickers.add(item);
                            }
                        } else if ("group".equals(parser.getName()) && groups != null && group != null) {
                            // The group keeps the list built since its start tag, and the next
                            // group start makes a new list.
                            group.setStickers(stickers);
                            groups.add(group);
                        }
                        break;
                }
                event = parser.next();
            }
            return groups;
        } catch (XmlPullParserException e) {
            // On a parse or read error the stack trace is printed and the method falls through to
            // return null.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
