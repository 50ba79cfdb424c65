/*
 * Pairs a Product with the current profile's uid, relation type and id plus this app's package
 * name.
 */
package com.zenrimex.cyvabex.purchase

import com.zenrimex.cyvabex.App
import com.zenrimex.cyvabex.profile.JTProfileManager

class H5PayInfo(
    val product: Product
) {
    /**
     * These profile values are read once, when the object is built.
     */
    val uid: String = JTProfileManager.getInstance().uid
    val relationType: String = JTProfileManager.getInstance().idTypeX
    val relationId: String = JTProfileManager.getInstance().id
    val packageName: String = App.getInstance().packageName
}
