/*
 * Glide bitmap transformation that center-crops the loaded image to the requested size and then
 * paints it, through a shader, into a same-size bitmap from the pool with corners rounded by the
 * radius given to setRadius.
 */
package com.zenrimex.cyvabex.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class RoundedCornersTransformation extends BitmapTransformation {

    /**
     * Corner radius in pixels, used for both axes of drawRoundRect; it stays 0 until setRadius is
     * called, which gives square corners.
     */
    private float radius;

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCrop(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight));
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }

        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        final Paint paint = new Paint();
        // The shader maps source pixels one-to-one onto a rect of exactly the source size, so the
        // round rect acts as a mask over the whole image.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        return result;
    }

    public void setRadius(float r) {
        radius = r;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
