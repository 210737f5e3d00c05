/*
 * Helpers that turn a Show's start and end timestamps, in epoch seconds, and its optional
 * additionalInfo into progress, live state and display strings. Progress and live checks read the
 * system clock on every call, so the same Show gives different results over time.
 */
@file:JvmName("ChannelKt")

package com.evrodex.tvguideengine.domain.domainmodel

import com.evrodex.tvguideengine.helper.getSEASON
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.apache.commons.lang3.StringUtils
import org.apache.commons.lang3.time.DurationFormatUtils

/**
 * Only 12 selects the 12-hour pattern; any other value gives H:mm.
 */
val pattern: (Int) -> String = { timeSystem: Int -> if (timeSystem == 12) "h:mm a" else "H:mm" }

fun getShowProgress(startTimestamp: Long, endTimestamp: Long): Int {
    val timestamp = System.currentTimeMillis() / 1000
    if (startTimestamp <= timestamp && endTimestamp >= timestamp) {
        // Example: start 100, end 200 and now 150 give 50f / 100 * 100 = 50 percent.
        return ((timestamp - startTimestamp).toFloat() / (endTimestamp - startTimestamp)
                * 100).toInt()
    } else if (timestamp <= endTimestamp) {
        return 0
    }
    return 100
}

fun getShowProgress(show: Show) = getShowProgress(show.startTimeStamp, show.endTimeStamp)

// 0 while the show is airing, -1 once it has ended, 1 before it starts
fun isShowLive(show: Show): Int {
    val timestamp = System.currentTimeMillis() / 1000
    if (show.startTimeStamp <= timestamp && show.endTimeStamp >= timestamp) {
        return 0
    } else if (timestamp > show.endTimeStamp) {
        return -1
    }
    return 1
}

fun getTimeIntervalString(show: Show, timeSystem: Int): String {
    var sdf = SimpleDateFormat(pattern(timeSystem), Locale.UK)
    // Timestamps are multiplied by 1000 because Date takes milliseconds.
    return (sdf.format(Date(show.startTimeStamp * 1000)) + " - " + sdf.format(Date(show.endTimeStamp * 1000))).lowercase(
        Locale.ROOT
    )
}

val Show.resolvedGenre: String?
    get() {
        var genre: String? = null
        // A genre from additionalInfo wins unless it is empty or the literal N/A; otherwise the
        // show's own genre has two raw keys rewritten and its first letter capitalized.
        if (additionalInfo != null && additionalInfo!!
                .genre != null && additionalInfo!!.genre!!.isNotEmpty() && additionalInfo!!.genre != "N/A"
        )
            genre = additionalInfo!!.genre
        else if (this.genre != null && this.genre!!.isNotEmpty()) {
            genre = StringUtils.capitalize(
                this.genre!!.replace("childrens", "Children")
                    .replace("current_affairs", "Current affairs")
            )
        }
        return genre
    }

val Show.resolvedSeason: String?
    get() {
        return if (season != null && season?.isNotEmpty() == true) season else link?.getSEASON()
    }

val Show.resolvedDuration: String?
    get() {
        return if (additionalInfo != null && additionalInfo!!
                .runtime != null && additionalInfo!!.runtime!!.isNotEmpty()
        ) additionalInfo!!.runtime else {
            val pattern = "H'h' m'm'"
            var duration =
                DurationFormatUtils.formatDuration((endTimeStamp - startTimeStamp) * 1000, pattern)
            // Example: 1800 seconds formats as 0h 30m and is stripped to 30m; 3600 gives 1h 0m and
            // is stripped to 1h.
            duration = duration.replace(Regex("^0+h "), "")
            duration = duration.replace(Regex(" 0+m"), "")
            duration
        }
    }

/**
 * Same inclusive bounds as the airing case of isShowLive.
 */
fun Show.isLive(): Boolean {
    val timestamp = System.currentTimeMillis() / 1000
    return startTimeStamp <= timestamp && endTimeStamp >= timestamp
}
