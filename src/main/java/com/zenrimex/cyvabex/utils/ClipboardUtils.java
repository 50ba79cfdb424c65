/*
 * Copies plain text to the system clipboard and confirms the copy with a toast.
 */
package com.zenrimex.cyvabex.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.cyvabex.R;

public class ClipboardUtils {


    public static void copyToClipboard(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service, nothing is copied and no toast is shown.
        if (manager != null) {
            ClipData clipData = ClipData.newPlainText("text", text);
            manager.setPrimaryClip(clipData);
            ToastUtils.showToast(context, R.string.Copy_successfully);
        }
    }

}
