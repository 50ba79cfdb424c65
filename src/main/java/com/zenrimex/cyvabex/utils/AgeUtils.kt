package com.zenrimex.cyvabex.utils

import java.util.Calendar

/**
 * Ages from birthdays, for the sign-up age rules.
 */
object AgeUtils {

    /**
     * The oldest age at which the kids app is recommended instead of signing up.
     */
    const val MAX_KIDS_AGE = 12

    /**
     * Full years from the birthday (epoch milliseconds) to today; 0 for a birthday in the future.
     */
    @JvmStatic
    fun ageOf(birthday: Long): Int {
        val born = Calendar.getInstance().apply { timeInMillis = birthday }
        val today = Calendar.getInstance()
        var age = today[Calendar.YEAR] - born[Calendar.YEAR]
        val beforeBirthday = today[Calendar.MONTH] < born[Calendar.MONTH] ||
            (today[Calendar.MONTH] == born[Calendar.MONTH] && today[Calendar.DAY_OF_MONTH] < born[Calendar.DAY_OF_MONTH])
        if (beforeBirthday) {
            age--
        }
        return maxOf(age, 0)
    }
}
