/*
 * Formats the airing times of a show or of a single interval as display text. When timeSystem is
 * 12 it uses a 12-hour clock with AM/PM, and any other value gives a 24-hour clock.
 */
@file:JvmName("CategoryDetailsShowKt")

package com.evrodex.tvguideengine.domain.domainmodel

import com.evrodex.tvguideengine.helper.relativeDayName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun CategoryDetailsShow.getTimeIntervalString(timeSystem: Int): String {
    val timeIntervalString: String
    // Only a single interval is shown as a time range, and any other count, including zero, falls
    // back to the fixed label.
    if (timeIntervals.size == 1) {
        val timeSystemFormat = if (timeSystem == 12) "h:mm a" else "H:mm"
        val timeIntervalRaw = timeIntervals[0]
        // Locale.UK fixes the AM/PM markers whatever the device locale is.
        val mFormatter = SimpleDateFormat(timeSystemFormat, Locale.UK)
        val startTimeDate = Date(timeIntervalRaw.startTimeStamp * 1000)
        val endTimeDate = Date(timeIntervalRaw.endTimeStamp * 1000)
        timeIntervalString = mFormatter.format(startTimeDate) + " - " + mFormatter.format(endTimeDate)
    } else {
        timeIntervalString = "Multiple Air Times"
    }
    return timeIntervalString
}

fun TimeInterval.getTimeIntervalString(timeSystem: Int): String {
    val timeSystemFormat = if (timeSystem == 12) "h:mm a" else "H:mm"
    val mFormatter = SimpleDateFormat(timeSystemFormat, Locale.UK)
    val startTimeDate = Date(startTimeStamp * 1000)
    val endTimeDate = Date(endTimeStamp * 1000)
    // Prefixes the first three characters of the relative day name and a bullet, so the relative
    // day name must have at least three characters.
    return (relativeDayName(startTimeDate).subSequence(0, 3)
            .toString() + "  \u2022  "
            + mFormatter.format(startTimeDate) + " - "
            + mFormatter.format(endTimeDate))
}
