/*
 * Lets the user crop one picked image and returns the result to the caller. start passes a
 * MediaBean and optional CropParams. onCreate measures the image, works out the crop output size
 * and loads the image into the CropImageView. Tapping Done saves the crop to the crop output path,
 * and onBitmapSaved returns the same MediaBean with its thumb URI pointing at that file, under
 * RESULT_OK.
 */
package com.zenrimex.cyvabex.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.view.CropImageView;
import com.cyvabex.R;
import com.cyvabex.ui.BitmapUtil;
import com.cyvabex.ui.UiUtils;

import java.io.File;

public class ImageCropActivity extends BaseActivity implements CropImageView.OnBitmapSaveCompleteListener {
    @BindView(R.id.cv_crop_image)
    CropImageView cropImageView;

    /**
     * The picked image; its display URI is the crop source, and the same object goes back in the
     * result.
     */
    private MediaBean media;

    /**
     * Output size in pixels. A 0 here after the params are read means the side is derived from the
     * image itself.
     */
    private int cropWidth;
    private int cropHeight;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_image_crop;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.image);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cropImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        cropImageView.setOnBitmapSaveCompleteListener(this);
        media = getIntent().getParcelableExtra("media");
        int[] size = BitmapUtil.getUriImageSize(this, media.getDisplayUri());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The sample size is chosen so the image fits the screen, and here it feeds only the
        // default crop size. For a 4000 × 3000 image with a sample size of 4, the defaults become
        // 1000 × 750.
        options.inSampleSize = BitmapUtil.calculateInSampleSize(size[0], size[1],
                UiUtils.getScreenWidth(this), UiUtils.getScreenHeight(this));
        options.inJustDecodeBounds = false;

        // The params extra may be absent, and a side left at 0 inside it also falls back to the
        // image-based size.
        CropParams params = getIntent().getParcelableExtra("params");
        if (params != null) {
            cropWidth = params.getWidth();
            cropHeight = params.getHeight();
        }

        if (cropWidth == 0) {
            cropWidth = size[0] / options.inSampleSize;
        }

        if (cropHeight == 0) {
            cropHeight = size[1] / options.inSampleSize;
        }

        ImageLoader2.loadUri(media.getDisplayUri(), MediaAdapter.thumbnailSize, MediaAdapter.thumbnailSize, cropImageView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_done) {
            // Writes the crop at cropWidth × cropHeight to the crop output file; success is
            // reported through onBitmapSaved.
            cropImageView.saveCroppedBitmap(new File(UiUtils.getCropOutputPath(this)), cropWidth, cropHeight, true);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBitmapSaved(File file) {
        Intent data = new Intent();
        // The value returned by setThumbUri is what goes into the result under the media key.
        data.putExtra("media", media.setThumbUri(Uri.fromFile(file)));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBitmapSaveFailed(File file) {
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener so a save that completes after destroy does not call back into
        // this activity.
        cropImageView.setOnBitmapSaveCompleteListener(null);
        super.onDestroy();
    }

    @Override
    public String getLogTag() {
        return "ImageCropActivity";
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    /**
     * Started for a result, so the caller gets requestCode back in onActivityResult, together with
     * the media extra on success.
     */
    public static void start(Activity activity, int requestCode, MediaBean media, CropParams params) {
        Intent intent = new Intent();
        intent.setClass(activity, ImageCropActivity.class);
        intent.putExtra("media", media);
        intent.putExtra("params", params);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Requested crop output size in pixels, built with chained setters. A side left at 0 makes
     * ImageCropActivity use the downsampled image's side instead.
     */
    public static class CropParams implements Parcelable {
        int width;
        int height;

        public int getWidth() {
            return width;
        }

        public CropParams setWidth(int width) {
            this.width = width;
            return this;
        }

        public int getHeight() {
            return height;
        }

        public CropParams setHeight(int height) {
            this.height = height;
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The read order in the Parcel constructor must match this write order.
            dest.writeInt(this.width);
            dest.writeInt(this.height);
        }

        public CropParams() {
        }

        protected CropParams(Parcel in) {
            this.width = in.readInt();
            this.height = in.readInt();
        }

        public static final Parcelable.Creator<CropParams> CREATOR = new Parcelable.Creator<CropParams>() {
            @Override
            public CropParams createFromParcel(Parcel source) {
                return new CropParams(source);
            }

            @Override
            public CropParams[] newArray(int size) {
                return new CropParams[size];
            }
        };

    }
}
