/* Stand-in for the Vivo push SDK: the outcome of switching push on or off (0 = success). */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
