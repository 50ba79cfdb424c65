/*
 * Navigation activity with the toolbar hidden and an empty title; its layout supplies the host
 * container, and subclasses choose the graph and start arguments.
 */
package com.zenrimex.cyvabex.base

import android.os.Bundle

import com.cyvabex.R
import com.cyvabex.databinding.ActivityNoToolbarNavBinding

 abstract class BaseNoToolbarNavActivity: BaseNavActivity<ActivityNoToolbarNavBinding>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_no_toolbar_nav
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Runs after super.onCreate so the layout and its host already exist.
        getNavController().setGraph(getNavGraphId(),getGraphArguments())
    }

    abstract fun getNavGraphId():Int

    open fun getGraphArguments():Bundle?{
        return null
    }

    override fun getToolbarTitle(): String  = ""

    override fun isToolbarVisible(): Boolean = false
}
