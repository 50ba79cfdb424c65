// Stand-in for PhotoView (com.github.chrisbanes:PhotoView, JitPack only, not served here):
// com.github.chrisbanes.photoview.OnScaleChangedListener, as the app calls it.
package com.github.chrisbanes.photoview;

public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
