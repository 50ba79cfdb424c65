package com.zenrimex.cyvabex.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

/**
 * Starting activities that may not exist on the device.
 */
object IntentUtils {

    /**
     * Starts the intent's activity; false when none can handle it or it may not be started. Outside
     * an activity the intent gets FLAG_ACTIVITY_NEW_TASK. A null intent starts nothing.
     */
    @JvmStatic
    fun startActivitySafely(context: Context, intent: Intent?): Boolean {
        if (intent == null) {
            return false
        }
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        } catch (e: SecurityException) {
            false
        }
    }
}
