/*
 * Hosts the real-name authentication navigation graph in a navigation activity without a toolbar,
 * and supplies its log tag and the page name "certification".
 */
package com.zenrimex.cyvabex.authentication

import android.content.Context
import com.zenrimex.cyvabex.base.BaseActivity
import com.zenrimex.cyvabex.base.BaseNoToolbarNavActivity
import com.cyvabex.jusc.R

class RealNameAuthenticationNavActivity : BaseNoToolbarNavActivity() {
    override fun getNavGraphId(): Int {
        // The graph id refers to an R.xml resource rather than an R.navigation one.
        return R.xml.nav_real_name_authentication
    }

    override fun getLogTag(): String {
        return "RealNameAuthenticationNavActivity"
    }

    override fun getPageName(): String {
        return "certification"
    }

    companion object {

        /**
         * Launches through BaseActivity.openActivity with only a Context. No extras are passed.
         */
        fun start(context: Context) {
            BaseActivity.openActivity(context, RealNameAuthenticationNavActivity::class.java)
        }
    }
}
