/*
 * Picks a label format by comparing calendar fields of now and the message time, and tells whether
 * two timestamps are close enough to share one label.
 */
package com.melmetor.wanchang.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Time labels of the chat list. */
object DateUtils {
    /** "HH:mm" today, "昨天 HH:mm" yesterday, "M月d日 HH:mm" this year, else with the year. */
    fun getTimestampString(date: Date): String {
        val now = Calendar.getInstance()
        val then = Calendar.getInstance().apply { time = date }
        // The day-of-year difference, used only within the same year; a future time gives a
        // negative value and falls through to the month-day form.
        val days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR)
        val pattern = when {
            // Checked first, so the last day of one year seen on the first day of the next gets
            // the full form, not 昨天.
            now.get(Calendar.YEAR) != then.get(Calendar.YEAR) -> "yyyy年M月d日 HH:mm"
            days == 0 -> "HH:mm"
            days == 1 -> "昨天 HH:mm"
            else -> "M月d日 HH:mm"
        }
        // The format runs in the device's time zone, the same one the Calendar fields came from.
        return SimpleDateFormat(pattern, Locale.CHINA).format(date)
    }

    /** Two messages less than 30 s apart share one time label. */
    fun isCloseEnough(t1: Long, t2: Long) = Math.abs(t1 - t2) < 30000
}
