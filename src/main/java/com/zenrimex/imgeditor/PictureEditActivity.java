/*
 * onCreate decodes the picture into a mutable ARGB_8888 copy and hands it to EditView. EditView
 * shows it scaled to fit and maps each touch back to picture coordinates, so strokes are painted
 * into the bitmap itself rather than onto the screen. Saving therefore compresses that same
 * bitmap; no separate stroke layer is kept.
 */
package com.zenrimex.imgeditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picture editor: shows the picture given as the Uri extra "image_uri", lets the user draw on it
 * with a finger, and on Done writes the result as JPEG to the path extra "image_save_path" and
 * finishes with RESULT_OK. Back, or a picture that can't be read or written, finishes with
 * RESULT_CANCELED.
 */
public class PictureEditActivity extends Activity {

    private static final int MENU_DONE = 1;

    private EditView editView;
    private String savePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are required. If either is missing, the activity ends before any view is
        // set.
        Uri imageUri = getIntent().getParcelableExtra("image_uri");
        savePath = getIntent().getStringExtra("image_save_path");
        Bitmap picture = imageUri == null ? null : decode(imageUri);
        if (picture == null || savePath == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        editView = new EditView(this, picture);
        setContentView(editView);
    }

    private Bitmap decode(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap decoded = in == null ? null : BitmapFactory.decodeStream(in);
            // BitmapFactory may return an immutable bitmap, and the Canvas that EditView draws
            // strokes into needs a mutable one.
            return decoded == null ? null : decoded.copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception e) {
            // Any failure opening or reading the Uri counts as an unreadable picture, which
            // cancels the editor.
            return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_DONE, Menu.NONE, android.R.string.ok)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DONE) {
            File file = new File(savePath);
            File parent = file.getParentFile();
            // The mkdirs result is not checked; if the directories are not created, the
            // FileOutputStream fails and the save counts as failed.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            boolean saved;
            try (OutputStream out = new FileOutputStream(file)) {
                // Quality is 90 of 100. compress returning false also leads to RESULT_CANCELED.
                saved = editView.picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                saved = false;
            }
            // The caller can tell a failed write only through RESULT_CANCELED, the same result
            // Back gives.
            setResult(saved ? RESULT_OK : RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the picture fitted to the view and draws the finger's strokes into the picture itself.
     */
    private static class EditView extends View {
        /**
         * This is the mutable bitmap being edited; the activity compresses this field on Done.
         */
        private final Bitmap picture;
        private final Canvas pictureCanvas;
        private final Matrix toView = new Matrix();
        private final Matrix toPicture = new Matrix();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        EditView(Context context, Bitmap picture) {
            super(context);
            this.picture = picture;
            // Strokes drawn on this canvas change the picture's pixels directly.
            this.pictureCanvas = new Canvas(picture);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // The stroke width is 1% of the picture's longer side, in picture pixels, so it keeps
            // the same share of the picture on any screen; a 4000x3000 picture gets a 40 px
            // stroke.
            paint.setStrokeWidth(Math.max(picture.getWidth(), picture.getHeight()) / 100f);
            setBackgroundColor(Color.BLACK);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fit-centre: taking the smaller ratio keeps the whole picture visible. A 1080x1920
            // view and a 4000x3000 picture give scale 0.27: a 1080x810 image offset 555 px down.
            float scale = Math.min((float) w / picture.getWidth(), (float) h / picture.getHeight());
            toView.setScale(scale, scale);
            toView.postTranslate((w - picture.getWidth() * scale) / 2f, (h - picture.getHeight() * scale) / 2f);
            // toPicture is the inverse, which onTouchEvent uses to turn screen touches into
            // picture coordinates. Until the first onSizeChanged, both matrices are identity.
            toView.invert(toPicture);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(picture, toView, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] point = {event.getX(), event.getY()};
            // The touch is mapped into picture pixels in place. Touches outside the shown picture
            // map outside the bitmap, where drawing is clipped.
            toPicture.mapPoints(point);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    path.reset();
                    path.moveTo(point[0], point[1]);
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(point[0], point[1]);
                    // Each move draws only the segment since the last point and then restarts the
                    // path there, so the path never grows and earlier segments are not drawn
                    // again.
                    pictureCanvas.drawPath(path, paint);
                    path.reset();
                    path.moveTo(point[0], point[1]);
                    invalidate();
                    break;
                default:
                    break;
            }
            // Returning true for every event, including the default case, keeps the gesture's
            // later events coming to this view.
            return true;
        }
    }
}
