package com.zenrimex.cyvabex.conf.utils

/**
 * One row of a conference single-choice list: its text as a string resource and the colour value
 * the text is drawn in.
 */
data class ConfSingleChoiceItem(val textResId: Int, val textColor: Int)
