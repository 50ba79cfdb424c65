package com.zenrimex.cyvabex.view.loadingbtn;

import android.content.Context;
import android.util.AttributeSet;

import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;

/**
 * The dialogs' and sheets' loading button; it loads as LoadingButton does.
 */
public class ProgressLoadingButton extends LoadingButton {

    public ProgressLoadingButton(Context context) {
        super(context);
    }

    public ProgressLoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
