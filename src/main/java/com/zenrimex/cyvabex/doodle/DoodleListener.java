package com.zenrimex.cyvabex.doodle;

import android.graphics.Matrix;

import org.json.JSONArray;

/**
 * Told what happens on a chat doodle, so that it can be recorded and sent. The drawing screen
 * and the message row listen to different moments, so every moment but getActions has an empty
 * default; getActions gives the recorded actions of the doodle.
 */
public interface DoodleListener {

    default void onInit(int color, int width, float canvasLength, int canvasWidth) {
    }

    default void onDrawStart() {
    }

    default void onDrawMove(float posX, float posY, Matrix drawingCacheScaleMatrix) {
    }

    default void onTransform(float lineSpeed, float lineLength, Matrix matrix) {
    }

    default void onDrawEnd() {
    }

    default void onItemAdded(DoodleItem item) {
    }

    default void onItemTransformed(int size, int alpha, float rotation, int doodleItemId) {
    }

    default void onStickerAdded(String doodleItemId, String packageId, boolean isVip) {
    }

    default void onImageAdded(String url, String packageId) {
    }

    default void onUndo() {
    }

    default void onReset() {
    }

    default void onClear() {
    }

    default void onRestore(JSONArray jsonArray) {
    }

    default void onActionsRestored(JSONArray jsonArray) {
    }

    default void onSave(String doodleBitmapPath, String doodleJsonPath, boolean hasCleanScreen) {
    }

    JSONArray getActions();
}
