/*
 * Shows a password-setting screen as a toolbar-less navigation graph whose id comes from the
 * ProHelper singleton; Launcher.launch starts it with the caller's "from" tag as an intent extra.
 */
package com.zenrimex.cyvabex.ui.password

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.zenrimex.cyvabex.base.BaseNoToolbarNavActivity
import com.zenrimex.cyvabex.helpers.ProHelper

class SetPasswordActivity : BaseNoToolbarNavActivity() {

    override fun getNavGraphId() = ProHelper.getInstance().getSetPasswordGraphResId()

    /**
     * Copies that extra into the graph's start arguments; if the activity was started without it,
     * the value is null.
     */
    override fun getGraphArguments(): Bundle? = bundleOf(
        "arg_from" to intent.getStringExtra("arg_from")
    )

    override fun isToolbarVisible() = false

    override fun getPageName(): String = "SetPasswordActivity"

    fun getNavRoute(): String = "setPassword"

    companion object Launcher {
        fun launch(activity: Activity, from: String) {
            activity.startActivity(
                Intent()
                    .setClass(activity, SetPasswordActivity::class.java)
                    .putExtra("arg_from", from)
            )
        }
    }
}
