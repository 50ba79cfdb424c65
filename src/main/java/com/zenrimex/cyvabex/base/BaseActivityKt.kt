/*
 * Base activity that fixes data binding and the toolbar on and navigation off, then exposes the
 * parent's binding as a typed property.
 */
package com.zenrimex.cyvabex.base

import android.os.Bundle

import androidx.databinding.ViewDataBinding
import com.zenrimex.cyvabex.common.BaseActivity

 abstract class BaseActivityKt<T : ViewDataBinding> : BaseActivity<T>() {

    final override fun isBindingEnabled(): Boolean = true

    final override fun isToolbarEnabled(): Boolean = true

    final override fun isNavEnabled(): Boolean = false

    lateinit var binding: T

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // binding is lateinit, so reading it before this line runs throws.
        binding = viewDataBinding
    }
}
