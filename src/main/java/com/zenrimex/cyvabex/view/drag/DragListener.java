package com.zenrimex.cyvabex.view.drag;

/**
 * Told how a drag on a DragRelativeLayout goes. The preview screens name the same moments
 * differently, so each moment is reported under each of its names; all have empty defaults.
 */
public interface DragListener {

    /** The finger started dragging the content. */
    default void onDragStart() {
    }

    default void onDragBegin() {
    }

    /** The content follows the finger; progress runs from 0 (in place) to 1 (far enough to close). */
    default void onDragProgress(float progress) {
    }

    default void onProgressChanged(float progress) {
    }

    /** The background alpha for the current drag, 1 - progress. */
    default void onAlphaChanged(float alpha) {
    }

    /** Released too early: the content goes back. */
    default void onDragEnd() {
    }

    default void onDragReset() {
    }

    /** The content is back in place. */
    default void onDragCancel() {
    }

    default void onDragEndShow() {
    }

    default void onDragRestart() {
    }

    /** Released far enough: the content leaves. */
    default void onDragDismiss() {
    }

    default void onDragExit() {
    }

    /** The enter or exit animation to and from the origin rect started or ended. */
    default void onTransformStart() {
    }

    default void onTransformEnd() {
    }

    default void onExitStart() {
    }

    default void onExitEnd() {
    }
}
