/*
 * Maps a fixed set of string keys to drawable resource ids and decodes each bitmap on first
 * request. Decoded bitmaps are kept in a per-instance cache, so later requests for the same key
 * return the same Bitmap object. The constructor fills the key table, and loadBitmap consults it
 * through getResourceId. Unknown keys, or a decode that yields null, produce null; nothing is
 * cached then, so the next call tries the decode again.
 */
package com.zenrimex.cyvabex.call.game.flappy;

import android.content.Context;
import android.graphics.Bitmap;

import com.zenrimex.cyvabex.call.game.engine.BitmapLoader;
import com.cyvabex.R;
import com.cyvabex.ui.BitmapUtils;

import java.util.HashMap;

public class BitmapResourceProvider implements BitmapLoader {
    private final HashMap<String, Integer> resourceIds = new HashMap<>();
    /**
     * Filled only by loadBitmap and keyed by the same names as resourceIds; it holds only
     * successfully decoded bitmaps.
     */
    private final HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    private final Context context;

    public BitmapResourceProvider(Context context) {
        this.context = context;
        resourceIds.put("santa_red", R.drawable.santa_red);
        resourceIds.put("santa_blue", R.drawable.santa_blue);
        resourceIds.put("column_body_red", R.drawable.column_body_red);
        resourceIds.put("column_body_blue", R.drawable.column_body_blue);
        resourceIds.put("column_cap_bottom_red", R.drawable.column_cap_bottom_red);
        resourceIds.put("column_cap_bottom_blue", R.drawable.column_cap_bottom_blue);
        resourceIds.put("column_cap_top_red", R.drawable.column_cap_top_red);
        resourceIds.put("column_cap_top_blue", R.drawable.column_cap_top_blue);
        resourceIds.put("propeller_1", R.drawable.propeller_1);
        resourceIds.put("propeller_2", R.drawable.propeller_2);
        resourceIds.put("propeller_3", R.drawable.propeller_3);
        resourceIds.put("propeller_4", R.drawable.propeller_4);
        resourceIds.put("propeller_5", R.drawable.propeller_5);
        resourceIds.put("propeller_6", R.drawable.propeller_6);
        resourceIds.put("ground_long_shot", R.drawable.ground_long_shot);
        resourceIds.put("ground_close_shot", R.drawable.ground_close_shot);
    }

    @Override
    public Bitmap loadBitmap(String name) {
        int id = getResourceId(name);
        // A 0 from getResourceId means the name is not in the table, so unknown names return null
        // before any cache lookup or decode.
        if (id > 0) {
            Bitmap bitmap = bitmapCache.get(name);
            if (bitmap == null) {
                bitmap = BitmapUtils.decodeResource(context, context.getResources(), id);
                if (bitmap != null) {
                    bitmapCache.put(name, bitmap);
                }
            }
            return bitmap;
        }
        return null;
    }

    /**
     * Returns 0 instead of null for a missing key, so loadBitmap can test a primitive int.
     */
    private int getResourceId(String name) {
        Integer id = resourceIds.get(name);
        if (id != null) {
            return id;
        }

        return 0;
    }
}
