/*
 * Text view that shows a percentage and stores a call log id. Both setters ignore a value equal to
 * the current one, and progress starts at -1, so any first non-negative value is drawn.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CallLogProgressTextView extends AppCompatTextView {

    private int callLogId;
    private int progress = -1;

    public CallLogProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallLogId(int callLogId) {
        if (this.callLogId == callLogId) return;

        this.callLogId = callLogId;
    }

    public void setProgress(int progress) {
        if (this.progress == progress) return;

        this.progress = progress;

        setText(progress+"%");
    }
}
