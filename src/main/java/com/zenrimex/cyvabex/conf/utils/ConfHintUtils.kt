package com.zenrimex.cyvabex.conf.utils

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/**
 * Hints of the meeting screens.
 */
class ConfHintUtils {
    companion object {
        /**
         * True when the app may not post notifications, so the user would miss what the meeting
         * tells them afterwards.
         */
        fun shouldShowTip(context: Context): Boolean {
            return !NotificationManagerCompat.from(context).areNotificationsEnabled()
        }
    }
}
