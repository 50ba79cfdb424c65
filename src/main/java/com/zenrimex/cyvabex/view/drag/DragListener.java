package com.zenrimex.cyvabex.view.drag;

/**
 * Told how a drag on a DragRelativeLayout goes. The preview screens name the same moments
 * differently, so each moment is reported under each of its names; all are empty here, and the
 * screens override the ones they need.
 */
public abstract class DragListener {

    /** The finger started dragging the content. */
    public void onDragStart() {
    }

    public void onDragBegin() {
    }

    /** The content follows the finger; progress runs from 0 (in place) to 1 (far enough to close). */
    public void onDragProgress(float progress) {
    }

    public void onProgressChanged(float progress) {
    }

    /** The background alpha for the current drag, 1 - progress. */
    public void onAlphaChanged(float alpha) {
    }

    /** Released too early: the content goes back. */
    public void onDragEnd() {
    }

    public void onDragReset() {
    }

    /** The content is back in place. */
    public void onDragCancel() {
    }

    public void onDragEndShow() {
    }

    public void onDragRestart() {
    }

    /** Released far enough: the content leaves. */
    public void onDragDismiss() {
    }

    public void onDragExit() {
    }

    /** The enter or exit animation to and from the origin rect started or ended. */
    public void onTransformStart() {
    }

    public void onTransformEnd() {
    }

    public void onExitStart() {
    }

    public void onExitEnd() {
    }
}
