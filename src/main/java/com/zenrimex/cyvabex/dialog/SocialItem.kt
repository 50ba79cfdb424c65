package com.zenrimex.cyvabex.dialog

/**
 * One row of the social bottom sheet: the network's icon and its name.
 */
class SocialItem(val iconResId: Int, val title: String)
