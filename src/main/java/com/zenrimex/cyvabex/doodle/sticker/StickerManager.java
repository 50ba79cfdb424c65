/*
 * Singleton that holds the placed stickers, reference-counted caches of decoded drawables and
 * rendered emoji, and the two lazily decoded delete icons. StickerView adds and removes stickers
 * here and redraws from getStickers, which re-sorts the list newest first on every call.
 * TouchSticker reads the delete rectangle and the vibration controls during a drag. Loads raise a
 * count and releases lower it; at zero the cache entry is dropped but not recycled. removeSticker
 * recycles a bitmap only at layer 0 when neither cache still holds it, and clear recycles every
 * sticker bitmap and empties all caches.
 */
package com.zenrimex.cyvabex.doodle.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import androidx.collection.SparseArrayCompat;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.cyvabex.R;
import com.cyvabex.ui.BitmapLoader;
import com.cyvabex.ui.BitmapUtil;
import com.cyvabex.ui.UiUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StickerManager {

    private List<TouchSticker> stickers;
    private Vibrator vibrator;
    private SparseArrayCompat<Bitmap> resourceBitmaps;
    private SparseArrayCompat<Integer> resourceRefCounts;
    private Map<String, Bitmap> emojiBitmaps;
    private Map<String, Integer> emojiRefCounts;
    private Bitmap deleteBitmap;
    private Bitmap deleteFocusBitmap;

    private StickerManager() {
        stickers = Lists.newArrayList();
        resourceBitmaps = new SparseArrayCompat<>();
        resourceRefCounts = new SparseArrayCompat<>();
        emojiBitmaps = Maps.newHashMap();
        emojiRefCounts = Maps.newHashMap();
    }

    /**
     * Stamping the current time makes the sticker sort first. There is no duplicate check, so
     * adding the same sticker twice lists it twice.
     */
    public void addSticker(TouchSticker sticker) {
        sticker.setTimestamp(System.currentTimeMillis());
        stickers.add(sticker);
    }

    /**
     * Sorts the live list in place and returns it, newest timestamp first with nulls last;
     * timestamps 100, 300, 200 become 300, 200, 100. Callers that paint from the end backwards
     * draw the newest on top.
     */
    public List<TouchSticker> getStickers() {
        Collections.sort(stickers, (l, r) -> {
            if (null == l && null == r) return 0;
            if (null == l) return 1;
            if (null == r) return -1;
            if (l.getTimestamp() > r.getTimestamp()) return -1;
            if (l.getTimestamp() < r.getTimestamp()) return 1;
            return 0;
        });
        return stickers;
    }

    /**
     * Keeps the stickers' existing timestamps rather than stamping new ones.
     */
    public void addStickers(List<TouchSticker> l) {
        stickers.addAll(l);
    }

    /**
     * Layer 0 means neither the canvas nor the focus view still counts the sticker, and the cache
     * checks stop recycling a bitmap another sticker may share. The resource id comes from the
     * stickerlist StickerManager, looked up by name.
     */
    public void removeSticker(TouchSticker sticker) {
        // 图层为0，且Bitmap既不在资源缓存也不在表情缓存中时回收
        if (sticker.getLayer() == 0 &&
                (!resourceBitmaps.containsKey(com.zenrimex.cyvabex.doodle.stickerlist.StickerManager.getStickerResId(App.getInstance(), sticker.getName())) &&
                        !emojiBitmaps.containsKey(sticker.getKey()))) {
            Bitmap bitmap = sticker.getBitmap();
            if (null != bitmap) {
                bitmap.recycle();
            }
        }
        stickers.remove(sticker);
    }

    /**
     * Recycles every sticker's bitmap, cached or not, then drops the caches, so any later load
     * decodes or renders a fresh bitmap.
     */
    public void clear() {
        for (TouchSticker sticker : stickers) {
            Bitmap bitmap = sticker.getBitmap();
            if (null != bitmap) {
                bitmap.recycle();
            }
        }
        stickers.clear();
        resourceBitmaps.clear();
        resourceRefCounts.clear();
        emojiBitmaps.clear();
        emojiRefCounts.clear();
        if (null != deleteBitmap) {
            deleteBitmap.recycle();
            deleteBitmap = null;
        }
        if (null != deleteFocusBitmap) {
            deleteFocusBitmap.recycle();
            deleteFocusBitmap = null;
        }
    }

    /**
     * The list is walked newest first, so the topmost sticker under the point wins. The point is
     * mapped into bitmap space through the inverse matrix. For a sticker moved by (100, 50), a
     * touch at (110, 60) maps to (10, 10), inside its bounds. Stickers with an id of 0 or below
     * are never hit.
     */
    public TouchSticker findStickerAt(float x, float y) {
        float[] tmp = new float[2];
        float[] origin = new float[] { x, y };
        for (TouchSticker sticker : getStickers()) {
            Matrix inverse = new Matrix();
            sticker.getMatrix().invert(inverse);
            inverse.mapPoints(tmp, origin);
            if (sticker.getStickerId() > 0 && sticker.getBounds().contains(tmp[0], tmp[1])) {
                return sticker;
            }
        }
        return null;
    }

    /**
     * Sorting first means that, when ids repeat, the newest match is returned.
     */
    public TouchSticker findStickerById(int id) {
        for (TouchSticker sticker : getStickers()) {
            if (id == sticker.getStickerId()) {
                return sticker;
            }
        }
        return null;
    }

    /**
     * Decoded on first use and kept until clear recycles it; the same applies to the focus variant
     * below.
     */
    public Bitmap getDeleteBitmap(Context context) {
        return deleteBitmap == null ? (deleteBitmap = BitmapLoader.decodeResource(context, context.getResources(), R.drawable.ic_doodle_sticker_delete)) : deleteBitmap;
    }

    public Bitmap getDeleteFocusBitmap(Context context) {
        return deleteFocusBitmap == null ? (deleteFocusBitmap = BitmapLoader.decodeResource(context, context.getResources(), R.drawable.ic_doodle_sticker_delete_focus)) : deleteFocusBitmap;
    }

    /**
     * Returns left, top, right, bottom of the delete icon in a square whose side is the screen's
     * long edge. On 1080x2340 with a 200px icon and 16dp as 48px: left 1070, top 2092, right 1270,
     * bottom 2292. On a compact screen, both top and bottom rise by (2340-1080)/2 = 630.
     */
    public float[] computeDeleteBounds(Context context) {
        DisplayMetrics dm = UiUtils.getDisplayMetrics(context);
        int screenH = Math.max(dm.widthPixels, dm.heightPixels);
        int screenW = Math.min(dm.widthPixels, dm.heightPixels);
        return new float[] {
                screenH / 2 - getDeleteBitmap(context).getWidth() / 2,
                screenH - getDeleteBitmap(context).getHeight() - DensityUtils.dpToPx(context, 16.0F) -
                (ViewUtils.isCompactScreen(context) ? (screenH - screenW) / 2.0F : 0.0F),
                screenH / 2 + getDeleteBitmap(context).getWidth() / 2,
                screenH - DensityUtils.dpToPx(context, 16.0F) - (ViewUtils.isCompactScreen(context) ? (screenH - screenW) / 2.0F : 0.0F),
        };
    }

    /**
     * Uses the application context, so TouchSticker can call it without a view.
     */
    public RectF getDeleteBounds() {
        float[] points = computeDeleteBounds(App.getInstance());
        return new RectF(points[0], points[1], points[2], points[3]);
    }

    /**
     * Vibrates only while no vibrator is held, so staying inside the delete zone buzzes once per
     * entry; stopVibrate clears the field so the next entry buzzes again.
     */
    public void startVibrate() {
        // 震动提示
        if (null == vibrator) {
            // Get instance of Vibrator from current Context
            vibrator = (Vibrator) App.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 50 milliseconds
            vibrator.vibrate(50);
        }
    }

    public void stopVibrate() {
        if (null != vibrator) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    /**
     * A hit raises the count and returns the shared bitmap, so two loads of one drawable give one
     * bitmap with a count of 2. If the bitmap is cached but its count is missing, the drawable is
     * decoded again and the entry replaced.
     */
    public Bitmap loadResourceBitmap(Context context, int drawable) {
        if (resourceBitmaps.containsKey(drawable)) {
            Integer count = resourceRefCounts.get(drawable);
            if (null != count) {
                resourceRefCounts.put(drawable, ++count);
                return resourceBitmaps.get(drawable);
            }
        }
        Bitmap bitmap = BitmapLoader.decodeResource(context, context.getResources(), drawable);
        resourceRefCounts.put(drawable, 1);
        resourceBitmaps.put(drawable, bitmap);
        return bitmap;
    }

    /**
     * An unknown id is ignored. At zero the bitmap entry is removed without recycling, so the next
     * load decodes afresh and starts the count at 1.
     */
    public void releaseResourceBitmap(int drawable) {
        Integer count = resourceRefCounts.get(drawable);
        if (null == count) {
            return;
        }
        resourceRefCounts.put(drawable, --count);
        if (count == 0) {
            resourceBitmaps.remove(drawable);
        }
    }

    /**
     * Same counting as loadResourceBitmap, keyed by the emoji string, rendering on a miss.
     */
    public Bitmap loadEmojiBitmap(Context context, String emoji) {
        if (emojiBitmaps.containsKey(emoji)) {
            Integer count = emojiRefCounts.get(emoji);
            if (null != count) {
                emojiRefCounts.put(emoji, ++count);
                return emojiBitmaps.get(emoji);
            }
        }
        Bitmap bitmap = renderEmoji(context, emoji);
        emojiRefCounts.put(emoji, 1);
        emojiBitmaps.put(emoji, bitmap);
        return bitmap;
    }

    /**
     * Mirrors releaseResourceBitmap for emoji keys.
     */
    public void releaseEmojiBitmap(String emoji) {
        Integer count = emojiRefCounts.get(emoji);
        if (null == count) {
            return;
        }
        emojiRefCounts.put(emoji, --count);
        if (count == 0) {
            emojiBitmaps.remove(emoji);
        }
    }

    /**
     * The bitmap is sized to the glyph's text bounds. The baseline at height minus bottom puts the
     * glyph's top at y 0; with bounds top -80 and bottom 20, the height is 100 and the baseline is
     * 80.
     */
    private Bitmap renderEmoji(Context context, String emoji) {
        Paint p = new Paint();
        p.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.doodle_sticker_emoji_max_text_size));
        Rect bounds = new Rect();
        p.getTextBounds(emoji, 0, emoji.length(), bounds);
        Bitmap bitmap = BitmapUtil.createBitmapSafely(bounds.width(), bounds.height());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(emoji, 0, bounds.height() - bounds.bottom, p);
        return bitmap;
    }

    public static StickerManager getInstance() {
        return ManagerHolder.INSTANCE;
    }

    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class ManagerHolder {
        private static final StickerManager INSTANCE = new StickerManager();
    }
}
