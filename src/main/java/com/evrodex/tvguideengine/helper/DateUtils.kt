package com.evrodex.tvguideengine.helper

import com.evrodex.tvguideengine.domain.domainmodel.pattern
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

// the local midnight that starts the day of date, in milliseconds
fun startOfDay(date: Date): Long {
    // Calendar.getInstance() uses the device's time zone, so midnight is local midnight.
    val calendar = Calendar.getInstance()
    calendar.time = date
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    return calendar.timeInMillis
}

// "Today", "Tomorrow", "Yesterday", the day name within the coming week, else the day name and date
fun relativeDayName(date: Date): String {
    // Rounding covers days of 23 or 25 hours at clock changes. For example, a 23-hour gap is 0.958
    // days, which rounds to 1, "Tomorrow".
    val days = ((startOfDay(date) - startOfDay(Date())).toDouble() / (24 * 3600 * 1000)).let { Math.round(it) }
    return when {
        days == 0L -> "Today"
        days == 1L -> "Tomorrow"
        days == -1L -> "Yesterday"
        // Dates more than six days ahead, or before yesterday, also get their date.
        days in 2..6 -> SimpleDateFormat("EEEE", Locale.UK).format(date)
        else -> SimpleDateFormat("EEEE, d MMMM", Locale.UK).format(date)
    }
}

fun Date.dayString(): String = SimpleDateFormat("d MMM yyyy", Locale.UK).format(this)

// this and endMillis are milliseconds
fun Long.getTimeIntervalString(endMillis: Long, timeSystem: Int): String {
    // Locale.UK keeps day and month names in English whatever the device locale; lowercase turns
    // any AM/PM marker into am/pm.
    val sdf = SimpleDateFormat(pattern(timeSystem), Locale.UK)
    return (sdf.format(Date(this)) + " - " + sdf.format(Date(endMillis))).lowercase(Locale.ROOT)
}

// this is milliseconds
fun Long.getTimeString(): String = SimpleDateFormat("EEE d MMM yyyy HH:mm", Locale.UK).format(Date(this))
