/*
 * Maps five stroke levels to pen widths and back: levels 0 to 4 give 4, 15, 26, 37 and 48, and any
 * other level gives 4.
 */
package com.zenrimex.cyvabex.doodle;

/**
 * 描边宽度，level <-> width
 */
public class StrokeWidths {

    public static int levelToWidth(int pauStrokeLevel) {
        int strokeWidth;
        switch (pauStrokeLevel) {
            case 1:
                strokeWidth = 15;
                break;
            case 2:
                strokeWidth = 26;
                break;
            case 3:
                strokeWidth = 37;
                break;
            case 4:
                strokeWidth = 48;
                break;
            case 0:
            default:
                strokeWidth = 4;
                break;
        }
        return strokeWidth;
    }

    /**
     * Rounds a width up to the nearest level: 20 gives level 2 (width 26), anything above 37 gives
     * 4, and 0 or negative widths give 0. Passing each listed width through levelToWidth and back
     * returns the same level.
     */
    public static int widthToLevel(int pauStrokeWidth) {
        int pauLevel;
        if (pauStrokeWidth <= 4) {
            pauLevel = 0;
        } else if (pauStrokeWidth <= 15) {
            pauLevel = 1;
        } else if (pauStrokeWidth <= 26) {
            pauLevel = 2;
        } else if (pauStrokeWidth <= 37) {
            pauLevel = 3;
        } else {
            pauLevel = 4;
        }
        return pauLevel;
    }
}
