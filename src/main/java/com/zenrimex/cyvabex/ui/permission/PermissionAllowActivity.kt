/*
 * Shows the permission-allow navigation graph with no toolbar and an empty title, and hands the
 * starting intent's extras to the graph, so the manual-launch flag set by Launcher.launch reaches
 * it.
 */
package com.zenrimex.cyvabex.ui.permission

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zenrimex.cyvabex.base.BaseNoToolbarNavActivity
import com.cyvabex.R

class PermissionAllowActivity: BaseNoToolbarNavActivity() {

    override fun getNavGraphId(): Int = R.xml.permission_allow

    /**
     * The extras bundle is passed on whole; it is null only when the intent carries no extras,
     * which launch never produces.
     */
    override fun getGraphArguments(): Bundle? = intent.extras

    override fun isToolbarVisible() = false

    override fun getPageName(): String = "PermissionAllowActivity"

    override fun getToolbarTitle(): String = ""

    fun getNavRoute(): String = "permission"

    companion object Launcher {

        fun launch(context: Context, isManualLaunch: Boolean) {
            context.startActivity(
                Intent(context, PermissionAllowActivity::class.java)
                    .putExtra("extra_is_manual_launch", isManualLaunch)
            )
        }

    }
}
