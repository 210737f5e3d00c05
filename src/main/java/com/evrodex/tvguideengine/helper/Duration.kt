package com.evrodex.tvguideengine.helper

/**
 * Formats an ISO 8601 period of a subscription ("P1M", "P3M", "P1Y", "P1W", "P7D")
 */
object Duration {

    // "1 month" or, with omitSingleCount, "month"; "3 months"
    fun format(isoPeriod: String, omitSingleCount: Boolean): String {
        val match = Regex("^P(\\d+)([DWMY])$").find(isoPeriod.trim().uppercase()) ?: return isoPeriod
        val count = match.groupValues[1].toInt()
        val unit = when (match.groupValues[2]) {
            "D" -> "day"
            "W" -> "week"
            "M" -> "month"
            else -> "year"
        }
        return when {
            count == 1 && omitSingleCount -> unit
            count == 1 -> "1 $unit"
            else -> "$count ${unit}s"
        }
    }
}
