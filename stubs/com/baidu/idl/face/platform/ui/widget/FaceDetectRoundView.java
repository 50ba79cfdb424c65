/* Stand-in for the Baidu face-liveness UI module: the round frame the face is shown in. */
package com.baidu.idl.face.platform.ui.widget;

import android.content.Context;
import android.view.View;

public class FaceDetectRoundView extends View {

    public FaceDetectRoundView(Context context) {
        super(context);
    }

    public void setColors(int backgroundColor, int borderColor, int processColor, int tipColor, int tipSecondColor) {
        setBackgroundColor(backgroundColor);
    }
}
