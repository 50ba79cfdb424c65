package com.zenrimex.cyvabex.conf.member.util

import android.content.Context
import com.cyvabex.R
import com.zenrimex.cyvabex.conf.member.ConfMemberLog
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Texts of the meeting membership screens, and the one rule for who counts as a member.
 */
object ConfMemberFormatter {

    private const val DAYS_PER_MONTH = 30

    /**
     * A member is a loaded, valid record whose expiry lies ahead.
     */
    fun isConfMember(log: ConfMemberLog?): Boolean {
        return log != null && log.isValid && log.expireTime > System.currentTimeMillis()
    }

    /**
     * Server texts may be missing; they show as empty.
     */
    fun formatText(text: String?): String {
        return text?.trim() ?: ""
    }

    fun formatProductName(productName: String?): String {
        return formatText(productName)
    }

    /**
     * Day and time of a server timestamp in ms, in the device's format.
     */
    fun formatDate(time: Long): String {
        return SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT).format(Date(time))
    }

    /**
     * A SKU's duration in days: whole months as months, anything else as days.
     */
    fun formatSkuTime(context: Context, skuTime: Long): String {
        if (skuTime > 0 && skuTime % DAYS_PER_MONTH == 0L) {
            val months = skuTime / DAYS_PER_MONTH
            return "$months " + context.getString(if (months == 1L) R.string.Month else R.string.Months)
        }
        return context.getString(R.string.conf_member_sku_days, skuTime)
    }

    /**
     * The membership line of the member card: product and expiry for a member, the offer to become
     * one otherwise.
     */
    fun getMemberInfo(context: Context, log: ConfMemberLog?): String {
        if (!isConfMember(log)) {
            return context.getString(R.string.conf_member_purchase_btn)
        }
        return formatProductName(log!!.productName) + " " + context.getString(R.string.expire_date,
                SimpleDateFormat.getDateInstance().format(Date(log.expireTime)))
    }
}
