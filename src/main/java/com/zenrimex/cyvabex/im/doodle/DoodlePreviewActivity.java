/*
 * Full-screen doodle editor whose result is a saved image plus a JSON file of drawing actions.
 * onCreate shifts the controls below the status bar, keeps send disabled, and picks a random brush
 * color. It forwards every DoodleLayout event to a DoodleManager, enabling send after drawing or
 * adding an item and disabling it on reset or clear. onSend takes the layout's cached bitmap,
 * writes the JPEG and the actions on the IO scheduler, then returns both paths and the canvas
 * length with RESULT_OK and finishes. The layout is released on destroy.
 */
package com.zenrimex.cyvabex.im.doodle;

import com.zenrimex.cyvabex.utils.ToastUtils;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.doodle.DoodleItem;
import com.zenrimex.cyvabex.doodle.DoodleLayout;
import com.zenrimex.cyvabex.doodle.DoodleListener;
import com.zenrimex.cyvabex.doodle.DoodleManager;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.lifecycle.LifecycleEvent;
import com.zenrimex.cyvabex.utils.FileUtil;
import com.zenrimex.cyvabex.utils.StatusBarUtils;
import com.zenrimex.cyvabex.utils.FileNameUtils;
import com.zenrimex.cyvabex.utils.ToastUtils2;
import com.zenrimex.cyvabex.view.doodle.DoodleColors;
import com.cyvabex.R;
import com.cyvabex.ui.ColorUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Random;

import org.json.JSONArray;

public class DoodlePreviewActivity extends BaseActivity {
    @BindView(R.id.view_operate)
    ViewGroup viewOperate;

    @BindView(R.id.iv_send)
    ImageView ivSend;

    @BindView(R.id.doodle_layout)
    DoodleLayout doodleLayout;

    private DoodleManager doodleManager;

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_doodle_preview;
    }

    @Override
    public String getLogTag() {
        return "DoodlePreviewActivity";
    }

    @Override
    public String getPageName() {
        return "doodlePreview";
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Operate
        ViewGroup.MarginLayoutParams operateLp = (ViewGroup.MarginLayoutParams) viewOperate.getLayoutParams();
        // Offsets the controls by the status bar height so they sit below it on this full-screen
        // page.
        operateLp.topMargin = StatusBarUtils.getStatusBarHeight(this);
        viewOperate.setLayoutParams(operateLp);
        // Send button
        ViewCompat.setBackground(ivSend, ColorUtils.createButtonBackground(this));
        // Stays disabled until onDrawEnd or onItemAdded, so an empty canvas cannot be sent.
        ivSend.setEnabled(false);
        // Random doodle color; theme 0 never uses its first two colors
        int colorTheme = new Random().nextInt(2);
        int colorThemeChild = new Random().nextInt(9);
        // For example (0, 1) becomes (1, 1) while (0, 5) stays; the column is never changed, so
        // row 1 is indexed with every value 0 to 8.
        if (colorTheme == 0) {
            if (colorThemeChild < 2) {
                colorTheme = 1;
            }
        }
        doodleManager = new DoodleManager(this, -1);
        // Doodle
        doodleLayout.setDoodleColor(ContextCompat.getColor(this,
                DoodleColors.COLORS[colorTheme][colorThemeChild]));
        // Each callback hands the event to doodleManager; onDrawEnd and onItemAdded enable
        // sending, while onReset and onClear disable it again.
        doodleLayout.setDoodleListener(new DoodleListener() {
            @Override
            public void onDrawStart() {
                doodleManager.startDraw();
            }

            @Override
            public void onInit(int color, int width, float canvasLength, int canvasWidth) {
                doodleManager.init(color, width, canvasLength, canvasWidth);
            }

            @Override
            public void onTransform(float lineSpeed, float lineLength, Matrix matrix) {
                doodleManager.transform(lineSpeed, lineLength, matrix);
            }

            @Override
            public void onDrawEnd() {
                ivSend.setEnabled(true);
                doodleManager.endDraw();
            }

            @Override
            public void onItemAdded(DoodleItem item) {
                ivSend.setEnabled(true);
                doodleManager.addItem(item);
            }

            @Override
            public void onReset() {
                ivSend.setEnabled(false);
                doodleManager.reset();
            }

            @Override
            public void onClear() {
                ivSend.setEnabled(false);
                doodleManager.clear();
            }

            @Override
            public void onRestore(JSONArray jsonArray) {
                doodleManager.restore(jsonArray);
            }

            @Override
            public JSONArray getActions() {
                // The layout reads the action list back from the manager that records it.
                return doodleManager.getActions();
            }

            @Override
            public void onSave(String doodleBitmapPath, String doodleJsonPath, boolean hasCleanScreen) {
                doodleManager.save(doodleBitmapPath, doodleJsonPath, hasCleanScreen);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the layout's resources after the base class has handled its own teardown.
        doodleLayout.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-lays out the canvas for the new configuration.
        doodleLayout.updateLayout();
    }

    @OnClick(R.id.iv_close)
    void onClose() {
        finish();
    }

    @OnClick(R.id.iv_send)
    void onSend() {
        // Bitmap capture runs on the calling thread, file writes on IO, and the result and finish
        // on the main thread; the chain is disposed on DESTROY.
        Observable.just(doodleLayout)
                .map(doodleLayout -> {
                    Bitmap bitmap = doodleLayout.getDoodleCachedBitmap();
                    if (bitmap != null) {
                        return bitmap;
                    }
                    // A missing bitmap becomes an MtcException wrapped by Exceptions.propagate,
                    // which ends in the failure toast.
                    throw Exceptions.propagate(new MtcException("get doodle bitmap failed"));
                })
                .observeOn(Schedulers.io())
                .map(bitmap -> {
                    // Named by the current time in milliseconds plus ".jpg"; the bitmap is
                    // recycled after saving and is not used again in this chain.
                    String bitmapPath = FileUtil.saveBitmap(FileNameUtils.createFilePath(this, "", System.currentTimeMillis() + ".jpg"), bitmap);
                    bitmap.recycle();
                    return bitmapPath;
                })
                .zipWith(Observable.just(FileNameUtils.createJsonPath(this)), (imagePath, jsonPath) -> {
                    doodleManager.saveActions(new File(jsonPath));
                    return new Pair<>(imagePath, jsonPath);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(pairPaths -> {
                    // The caller receives both file paths and the canvas length from this layout.
                    return new Intent()
                            .putExtra("extra_image_path", pairPaths.getFirst())
                            .putExtra("extra_json_path", pairPaths.getSecond())
                            .putExtra("extra_canvas_length", doodleLayout.getCanvasLength());
                })
                .doOnNext(intent -> {
                    setResult(RESULT_OK, intent);
                })
                .doOnNext(intent -> {
                    finish();
                })
                .doOnError(throwable -> {
                    ToastUtils.showToast(this, R.string.doodle_send_failed);
                })
                .onErrorResumeNext(Observable.empty())
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe();
    }
}
