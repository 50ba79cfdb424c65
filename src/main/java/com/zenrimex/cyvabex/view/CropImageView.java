/*
 * imageMatrix is the shared state: fitImage sets it, and drags and pinches post-multiply it.
 * cropBitmap then reads a copy to map the frame onto the output. The frame is recomputed on every
 * size change. The fitted flag makes each new image or size fit exactly once, so the user's moves
 * and scales survive otherwise. saveCroppedBitmap draws the crop on the calling thread, compresses
 * it on a new thread, and reports the result through mainHandler.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Shows an image under a square crop frame in the middle of the view. The image can be moved
 * with one finger and scaled with two. saveCroppedBitmap writes the part of the image inside the
 * frame to a file at the asked size and tells the listener how it went, on the main thread.
 */
public class CropImageView extends AppCompatImageView {

    public interface OnBitmapSaveCompleteListener {
        void onBitmapSaved(File file);

        void onBitmapSaveFailed(File file);
    }

    private final Matrix imageMatrix = new Matrix();
    private final RectF frame = new RectF();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final ScaleGestureDetector scaleDetector;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnBitmapSaveCompleteListener listener;
    private float lastX;
    private float lastY;
    /**
     * Set by fitImage and cleared by a new drawable or size, so only those two events refit the
     * image.
     */
    private boolean fitted;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(Color.argb(160, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the focus point keeps the spot between the fingers still; a factor
                // of 1.1 enlarges the image by 10 percent for that event.
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    public void setOnBitmapSaveCompleteListener(OnBitmapSaveCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitted = false;
        // The super constructor may set the image before the frame exists; onSizeChanged fits it.
        if (frame != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 1080x1920 view, for example, gets an 864-pixel square from (108, 528) to (972, 1392).
        float side = Math.min(w, h) * 0.8f;
        frame.set((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
        fitted = false;
        fitImage();
    }

    /**
     * Scales the image so that it covers the frame and centres it there.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (fitted || drawable == null || frame.isEmpty()
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The larger ratio makes the image cover the frame both ways. A 2000x1000 image in an 864
        // frame takes scale 0.864, becomes 1728x864 and is shifted by (540-864, 960-432) = (-324,
        // 528).
        float scale = Math.max(frame.width() / drawable.getIntrinsicWidth(),
                frame.height() / drawable.getIntrinsicHeight());
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(frame.centerX() - drawable.getIntrinsicWidth() * scale / 2f,
                frame.centerY() - drawable.getIntrinsicHeight() * scale / 2f);
        setImageMatrix(imageMatrix);
        fitted = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress is current when the move branch
        // checks it.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // lastX and lastY are updated on every move, even during a pinch, so the next drag
                // step is measured from the latest position.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(imageMatrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view after ACTION_DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        maskPath.reset();
        // With EVEN_ODD filling, the region covered by both rectangles stays empty, so only the
        // area outside the frame is dimmed.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        maskPath.addRect(frame, Path.Direction.CW);
        canvas.drawPath(maskPath, maskPaint);
        canvas.drawRect(frame, framePaint);
    }

    /**
     * Writes the framed part of the image to file, scaled to width x height (a size of 0 keeps the
     * framed size): the whole rectangle as JPEG when rectangle is true, else the circle inside it
     * as PNG with the corners left transparent.
     */
    public void saveCroppedBitmap(final File file, int width, int height, final boolean rectangle) {
        // The bitmap is drawn on the calling thread because it reads the view's drawable and
        // matrix; only compressing and writing run on the new thread.
        final Bitmap cropped = cropBitmap(width, height, rectangle);
        if (cropped == null) {
            notifyResult(file, false);
            return;
        }
        new Thread(() -> {
            boolean saved = false;
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                // JPEG has no alpha channel, which is why the circle mode writes PNG to keep its
                // transparent corners; the quality of 90 matters only for JPEG.
                saved = cropped.compress(rectangle ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
            } catch (Exception e) {
                saved = false;
            }
            // Recycled whether or not the write succeeded, since the bitmap is no longer needed.
            cropped.recycle();
            notifyResult(file, saved);
        }, "CropImageView.save").start();
    }

    private Bitmap cropBitmap(int width, int height, boolean rectangle) {
        Drawable drawable = getDrawable();
        if (drawable == null || frame.isEmpty()) {
            return null;
        }
        // A width of 0 or less keeps the frame's own width, for example 864.
        int outWidth = width > 0 ? width : Math.round(frame.width());
        int outHeight = height > 0 ? height : Math.round(frame.height());
        Bitmap out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        if (!rectangle) {
            Path circle = new Path();
            circle.addOval(new RectF(0, 0, outWidth, outHeight), Path.Direction.CW);
            // A new ARGB_8888 bitmap starts transparent, so clipping to the oval leaves the
            // corners outside the circle empty.
            canvas.clipPath(circle);
        }
        // The copy leaves the view's matrix untouched. The frame's top-left corner is moved to the
        // origin, then the frame is scaled to the output: an 864 frame saved at 200 pixels scales
        // by about 0.2315.
        Matrix matrix = new Matrix(imageMatrix);
        matrix.postTranslate(-frame.left, -frame.top);
        matrix.postScale(outWidth / frame.width(), outHeight / frame.height());
        canvas.concat(matrix);
        drawable.draw(canvas);
        return out;
    }

    private void notifyResult(final File file, final boolean saved) {
        mainHandler.post(() -> {
            // The listener is read when the message runs on the main thread; if none is set, the
            // result is dropped.
            if (listener == null) {
                return;
            }
            if (saved) {
                listener.onBitmapSaved(file);
            } else {
                listener.onBitmapSaveFailed(file);
            }
        });
    }
}
