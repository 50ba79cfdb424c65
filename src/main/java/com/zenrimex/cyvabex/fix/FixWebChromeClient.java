/*
 * WebChromeClient that uses the app launcher icon, decoded through BitmapLoader, as the video
 * poster whenever the platform default is null. Otherwise it returns the base poster, calling the
 * base method a second time to get it.
 */
package com.zenrimex.cyvabex.fix;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;

import com.cyvabex.R;
import com.cyvabex.ui.BitmapLoader;

public class FixWebChromeClient extends WebChromeClient {

    private Context context;

    public FixWebChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        if (super.getDefaultVideoPoster() == null) {
            return BitmapLoader.decodeResource(context, context.getResources(), R.drawable.ic_launcher);
        }
        return super.getDefaultVideoPoster();
    }

}
