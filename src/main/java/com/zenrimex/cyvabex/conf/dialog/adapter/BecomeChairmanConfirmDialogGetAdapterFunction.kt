/*
 * Wraps ConfirmDialogGetAdapterFunction with two mutable flags, enabled and checked. The
 * constructor sets them, and plain getters and setters read or replace them later.
 */
package com.zenrimex.cyvabex.conf.dialog.adapter

import com.zenrimex.cyvabex.dialog.rx.ConfirmDialogGetAdapterFunction

open class BecomeChairmanConfirmDialogGetAdapterFunction(private var enabled: Boolean, private var checked: Boolean) : ConfirmDialogGetAdapterFunction() {
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setChecked(checked: Boolean) {
        this.checked = checked
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    fun isChecked(): Boolean {
        return checked
    }

}
