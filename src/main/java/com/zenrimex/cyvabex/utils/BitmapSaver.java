package com.zenrimex.cyvabex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.cyvabex.R;

import java.io.File;

/**
 * Saves a picture to the gallery, or hands a local picture file to another app.
 */
public class BitmapSaver {

    /**
     * With saveToLocal the picture at path (a file or a URL) is saved to the gallery; otherwise
     * the local file at path is offered to the apps that take an image, under the title name when
     * one is given.
     */
    public static void save(Context context, String path, boolean saveToLocal, String name) {
        if (saveToLocal) {
            FileUtil.save(context, path, true);
            return;
        }
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            ToastUtils.showToast(context, R.string.Save_failed);
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, TextUtils.isEmpty(name) ? null : name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
