/*
 * Reads the sticker catalogue from the bundled stickers XML resource into one list per group, and
 * builds the indicator items for the group tabs. It also turns sticker file names into drawable
 * resource names or download URLs. StickerPagerAdapter uses loadStickerGroups for its pages, and
 * StickerRecyclerAdapter uses stripExtension for its drawable lookup. Both the indicator path and
 * the item path decide premium with the same test: CyvaBex mode, or kids mode together with
 * App.isForegroundSafe.
 */
package com.zenrimex.cyvabex.im.sticker;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.config.ConfigManager;
import com.cyvabex.R;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StickerHelper {

    private static final List<Integer> indicatorIconIds = Lists.newArrayList(new Integer[]{});

    public static java.util.List<StickerIndicatorItem> buildIndicatorItems(Context context) {
        // buy is computed once per call. It applies only to the three named icon drawables, and
        // every other indicator gets premium false.
        boolean buy = App.isCyvaBexMode() || (App.isKidsMode() && App.isForegroundSafe(context));
        java.util.List<StickerIndicatorItem> stickerIndicatorItemList = Lists.newArrayList();
        // The index both picks the icon and marks index 0 as the initially selected tab, which
        // matches the starting selectedPosition of 0 in StickerIndicatorAdapter.
        for (int i = 0; i < indicatorIconIds.size(); i++) {
            stickerIndicatorItemList.add(new StickerIndicatorItem(indicatorIconIds.get(i), i == 0, (indicatorIconIds.get(i) == R.drawable.ic_stickers_panda
                    || indicatorIconIds.get(i) == R.drawable.ic_stickers_christmas || indicatorIconIds.get(i) == R.drawable.ic_stickers_catdog) && buy));
        }
        return stickerIndicatorItemList;
    }

    public static List<List<Sticker>> loadStickerGroups(Context context) {
        try {
            XmlPullParser xrp = context.getResources().getXml(R.xml.stickers);
            List<List<Sticker>> result = null;
            String group = null;
            List<Sticker> stickers = null;
            Sticker sticker = null;
            // Pull loop: each pass handles the current event, then advances with next() until
            // END_DOCUMENT.
            int eventType = xrp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("stickers".equals(xrp.getName())) {
                            // The result list exists only once a stickers root tag has been seen.
                            // Without that tag, groups are read but never added, and null is
                            // returned.
                            result = Lists.newArrayList();
                        } else if ("group".equals(xrp.getName())) {
                            stickers = Lists.newArrayList();
                            // The group name is taken from the first attribute by position,
                            // whatever that attribute is called. Every item up to the next group
                            // tag inherits it.
                            group = xrp.getAttributeValue(0);
                        } else if ("item".equals(xrp.getName())) {
                            sticker = new Sticker(group);
                        } else if ("text".equals(xrp.getName())) {
                            // The tag text is a string resource name resolved at runtime. If no
                            // resource has that name, getIdentifier returns 0 and the sticker text
                            // stays null.
                            String text = xrp.nextText();
                            int stringResId = context.getResources().getIdentifier(text,
                                    "string", context.getPackageName());
                            if (sticker != null && stringResId > 0) {
                                sticker.setText(context.getString(stringResId));
                            }
                        } else if ("fileName".equals(xrp.getName())) {
                            String text = xrp.nextText();
                            if (sticker != null) {
                                sticker.setFileName(text);
                            }
                        } else if ("needPremium".equals(xrp.getName())) {
                            // The tag's content is ignored. Only the tag's presence plus the
                            // current mode sets the flag, so the same item can be premium in one
                            // mode and not in another.
                            if (sticker != null) {
                                sticker.setNeedPremium((App.isCyvaBexMode()) || (App.isKidsMode() && App.isForegroundSafe(context)));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // An item is appended when its end tag closes. An item read before any
                        // group tag is dropped, because stickers is still null at that point.
                        if ("item".equals(xrp.getName())) {
                            if (stickers != null) {
                                // The stickers list is only replaced at the next group start tag.
                                // An item that sits after a group end but before the next group
                                // start therefore lands in the previous group's list.
                                stickers.add(sticker);
                            }
                        } else if ("group".equals(xrp.getName())) {
                            if (result != null) {
                                result.add(stickers);
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = xrp.next();
            }
            // Returns null on a parse or IO failure, through the fall-through below.
            return result;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Cuts at the last dot only: "cat.wave.png" gives "cat.wave". A name without a dot comes back
     * unchanged, and a null input throws.
     */
    public static String stripExtension(String str) {
        int index = str.lastIndexOf(".");
        return index == -1 ? str : str.substring(0, index);
    }

    /**
     * The configured template must contain the literal $stickerFileName placeholder, and every
     * occurrence is replaced. For example, template s/$stickerFileName with name a.json gives
     * s/a.json. A template without the placeholder, or an empty or null one, is returned as is.
     */
    public static String buildStickerUrl(String stickerFileName) {
        String stickerFormatUrl = ConfigManager.getInstance().getStickerFormatUrl();
        return !TextUtils.isEmpty(stickerFormatUrl) && stickerFormatUrl.contains("$stickerFileName") ?
                stickerFormatUrl.replace("$stickerFileName", stickerFileName) : stickerFormatUrl;
    }
}
