/*
 * Describes one show listed under a category, with its airing intervals held as epoch seconds.
 * Every derived property and method reads only the first interval, so the list must not be empty
 * or an index exception is thrown.
 */
package com.evrodex.tvguideengine.domain.domainmodel

import com.evrodex.tvguideengine.helper.relativeDayName
import java.util.Date

data class CategoryDetailsShow(
        var ids: List<String>,
        var title: String,
        var channelName: String,
        var image: String,
        var genre: String,
        var programmeId: String?,
        var type: ShowType,
        var timeIntervals: List<TimeInterval>
) {

    val relativeDayName: String
        get() {
            // Seconds are scaled to milliseconds because Date takes epoch milliseconds.
            val date = Date(timeIntervals[0].startTimeStamp * 1000)
            return relativeDayName(date)
        }

    val hasMultipleTimeSpots: Boolean
        get() = timeIntervals.size > 1

    /**
     * True when the current time falls within the first interval, with both ends inclusive.
     */
    fun isShowLive(): Boolean {
        val startTime = timeIntervals[0].startTimeStamp
        val endTime = timeIntervals[0].endTimeStamp
        val nowSeconds = System.currentTimeMillis() / 1000
        return startTime <= nowSeconds && endTime >= nowSeconds
    }

    fun getShowProgress(): Int {
        val now = System.currentTimeMillis() / 1000
        // The value -1 is returned when the show is not currently airing.
        var progress = -1

        val startTime = timeIntervals[0].startTimeStamp
        val endTime = timeIntervals[0].endTimeStamp
        if (startTime <= now && endTime >= now) {
            // percentage of the first interval already elapsed
            val longProgress = (now - timeIntervals[0].startTimeStamp) * 100 / (timeIntervals[0].endTimeStamp - timeIntervals[0].startTimeStamp)
            progress = longProgress.toInt()
        }
        return progress
    }
}
