package com.zenrimex.cyvabex.view;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.Request;

/**
 * Sends every drawable it receives to slot index of imageView, so several targets can fill one
 * MultipleImageView.
 */
public class MultipleImageTarget implements Target<Drawable> {

    private final MultipleImageView imageView;
    private final int index;
    private Request request;

    MultipleImageTarget(MultipleImageView imageView, int index) {
        this.imageView = imageView;
        this.index = index;
    }

    /**
     * This drawable is ignored, and the slot keeps whatever it showed before.
     */
    @Override
    public void onLoadStarted(Drawable placeholder) {
        // do nothing
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // A null drawable is skipped, leaving the slot unchanged.
        if (errorDrawable != null) {
            imageView.setDrawable(index, errorDrawable);
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        // The loaded drawable may be recycled once cleared, so the slot gives it up even for no placeholder.
        imageView.setDrawable(index, placeholder);
    }

    @Override
    public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
        // transition is not used, and the drawable is set straight away.
        imageView.setDrawable(index, resource);
    }

    /**
     * SizeReadyCallback callbacks are neither stored nor invoked.
     */
    @Override
    public void getSize(SizeReadyCallback cb) {

    }

    @Override
    public void removeCallback(SizeReadyCallback cb) {

    }

    @Override
    public void setRequest(Request request) {
        // The Request object is only stored for getRequest() to return. Nothing else here uses it.
        this.request = request;
    }

    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

}
