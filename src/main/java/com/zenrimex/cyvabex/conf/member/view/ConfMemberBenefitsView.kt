/*
 * Shows the membership line as plain text; the constructor defaults let it be inflated from a
 * layout or built in code.
 */
package com.zenrimex.cyvabex.conf.member.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The membership line under the member card of ConfMemberActivity.
 */
class ConfMemberBenefitsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                       defStyleAttr: Int = android.R.attr.textViewStyle)
    : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Each call replaces the whole text.
     */
    fun setMemberInfo(memberInfo: CharSequence) {
        text = memberInfo
    }
}
