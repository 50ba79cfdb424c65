package com.zenrimex.cyvabex.view;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.a.h;
import com.bumptech.glide.f.a.i;
import com.bumptech.glide.f.d;

/**
 * Sends every drawable it receives to slot index of imageView, so several targets can fill one
 * MultipleImageView.
 */
public class MultipleImageTarget implements i<Drawable> {

    private final MultipleImageView imageView;
    private final int index;
    private d request;

    MultipleImageTarget(MultipleImageView imageView, int index) {
        this.imageView = imageView;
        this.index = index;
    }

    /**
     * This drawable is ignored, and the slot keeps whatever it showed before.
     */
    @Override
    public void a(Drawable placeholder) {
        // do nothing
    }

    @Override
    public void b(Drawable errorDrawable) {
        // A null drawable is skipped, leaving the slot unchanged. The same holds in c.
        if (errorDrawable != null) {
            imageView.setDrawable(index, errorDrawable);
        }
    }

    @Override
    public void c(Drawable placeholder) {
        if (placeholder != null) {
            imageView.setDrawable(index, placeholder);
        }
    }

    @Override
    public void a(Drawable resource, com.bumptech.glide.f.b.b<? super Drawable> transition) {
        // transition is not used, and the drawable is set straight away.
        imageView.setDrawable(index, resource);
    }

    /**
     * h callbacks are neither stored nor invoked.
     */
    @Override
    public void a(h cb) {

    }

    @Override
    public void b(h cb) {

    }

    @Override
    public void a(d request) {
        // The d object is only stored for a() to return. Nothing else here uses it.
        this.request = request;
    }

    @Override
    public d a() {
        return request;
    }

    @Override
    public void c() {

    }

    @Override
    public void d() {

    }

    @Override
    public void e() {

    }

}
