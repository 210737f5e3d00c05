/*
 * Formats a Date as a UTC timestamp string.
 */
package com.evrodex.tvguideengine.helper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateHelper {

    // the backend's time format, in UTC
    fun toIsoString(date: Date): String {
        // A new SimpleDateFormat on every call, because that class is not thread-safe and must not
        // be shared.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.UK)
        // Without this the device time zone would be used, while the literal 'Z' would still claim
        // UTC.
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(date)
    }
}
