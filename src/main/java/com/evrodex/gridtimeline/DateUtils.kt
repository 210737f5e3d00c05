/*
 * Computes the Unix time in seconds of local midnight for a date.
 */
package com.evrodex.gridtimeline

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object DateUtils{

    fun getStartOfDayTimeStamp(date:Date):Long{
        val sdfOutput = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Formatting then re-parsing drops the time of day in the default zone; a null parse falls
        // back to the given instant.
        val dateStartOfDay = sdfOutput.parse(sdfOutput.format(date))
        return (dateStartOfDay?.time ?: date.time)/1000
    }
}
