/*
 * Passes the reported uid as the JSON object {"defendant": uid}, together with the caller's source
 * tag, to the bridge web view on the report URL.
 */
package com.zenrimex.cyvabex.utils

import android.content.Context
import com.zenrimex.cyvabex.base.BaseWebViewActivity
import com.zenrimex.cyvabex.ui.web.BridgeWebViewActivity
import org.json.JSONObject

/**
 * Opens the report page for a user.
 */
object ReportUtils {

    fun report(context: Context?, uid: String, from: String) {
        val json = JSONObject().put("defendant", uid)
        BridgeWebViewActivity.start(context, context, BaseWebViewActivity.REPORT_URL, from, 0, json.toString())
    }
}
