package com.zenrimex.cyvabex.ui.signup

import com.zenrimex.cyvabex.base.BaseNoToolbarNavActivity
import com.zenrimex.cyvabex.helpers.ProHelper

/**
 * Hosts the sign-up navigation graph; ProHelper.launchSignUp starts it for a result.
 */
class SignUpNavActivity : BaseNoToolbarNavActivity() {

    override fun getNavGraphId(): Int = ProHelper.getInstance().signUpGraphResId
}
