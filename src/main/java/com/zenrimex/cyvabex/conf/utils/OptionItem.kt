package com.zenrimex.cyvabex.conf.utils

/**
 * One choice of an options sheet: its text (a string resource), the key it answers with when
 * chosen and the colour of its text.
 */
data class OptionItem(val textResId: Int, val key: Int, val textColor: Int)
