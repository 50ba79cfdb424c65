/*
 * Base activity for screens hosted by a NavHostFragment in the container view: the displayed
 * BaseFragment sees back presses first, and subclasses reach the NavController through the same
 * host.
 */
package com.zenrimex.cyvabex.base

import com.cyvabex.R

import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

 abstract class BaseNavActivity<T: ViewDataBinding>:BaseActivityKt<T>() {

    override fun onBackPressed() {
        val fragment = findPrimaryFragment()
        // the current fragment may consume the back press itself
        if (fragment is BaseFragment && fragment.onBackPressed()){
            return
        }
        super.onBackPressed()
    }

    private fun findPrimaryFragment():Fragment?{
        // The host's child manager marks the shown destination as primary; null when the container
        // is empty.
        return (supportFragmentManager.findFragmentById(R.id.container)
            ?.childFragmentManager)?.primaryNavigationFragment
    }

    fun getNavController(): NavController {
        // The cast fails if the container holds no NavHostFragment.
        return (supportFragmentManager.findFragmentById(R.id.container) as NavHostFragment).navController
    }
}
