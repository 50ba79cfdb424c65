/*
 * A login navigation activity without a toolbar: it reports its log tag and page name, and takes
 * its navigation graph from ProHelper's loginGraphResId.
 */
package com.zenrimex.cyvabex.ui.login

import com.zenrimex.cyvabex.base.BaseNoToolbarNavActivity
import com.zenrimex.cyvabex.helpers.ProHelper

class LoginNavActivity : BaseNoToolbarNavActivity() {
    override fun getLogTag(): String = "LoginNavActivity"

    override fun getPageName(): String = "login"

    fun isLoginFlow(): Boolean = true

    override fun getNavGraphId(): Int = ProHelper.getInstance().loginGraphResId
    override fun isToolbarVisible(): Boolean {
        return false
    }
}
