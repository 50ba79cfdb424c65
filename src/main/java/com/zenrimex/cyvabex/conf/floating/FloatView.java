/*
 * What FloatStateListener needs from a bubble: a context, a waiting display and a timer start.
 */
package com.zenrimex.cyvabex.conf.floating;

import android.content.Context;

interface FloatView {
    Context getContext();

    void showJoining();

    void showTime(long startTime);
}
