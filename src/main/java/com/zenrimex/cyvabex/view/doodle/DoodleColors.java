package com.zenrimex.cyvabex.view.doodle;

import com.cyvabex.R;

/**
 * The doodle pen colours as colour resource ids, one row per page of the colour picker. The
 * first row starts with white and black.
 */
public class DoodleColors {

    public static final int[][] COLORS = {
            {R.color.doodle_color_0_0, R.color.doodle_color_0_1, R.color.doodle_color_0_2,
                    R.color.doodle_color_0_3, R.color.doodle_color_0_4, R.color.doodle_color_0_5,
                    R.color.doodle_color_0_6, R.color.doodle_color_0_7, R.color.doodle_color_0_8},
            {R.color.doodle_color_1_0, R.color.doodle_color_1_1, R.color.doodle_color_1_2,
                    R.color.doodle_color_1_3, R.color.doodle_color_1_4, R.color.doodle_color_1_5,
                    R.color.doodle_color_1_6, R.color.doodle_color_1_7, R.color.doodle_color_1_8},
            {R.color.doodle_color_2_0, R.color.doodle_color_2_1, R.color.doodle_color_2_2,
                    R.color.doodle_color_2_3, R.color.doodle_color_2_4, R.color.doodle_color_2_5,
                    R.color.doodle_color_2_6, R.color.doodle_color_2_7, R.color.doodle_color_2_8},
    };
}
