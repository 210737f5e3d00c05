package com.evrodex.tvguideengine.domain.domainmodel

/**
 * Typed model representing a reminder that reminds of a show and all repeats of that show
 */
data class RecurringReminderInfo(
    var programmeId: String,
    var title: String,
    var imageUrl: String,
    var channels: List<String>,
    var selectedChannels: Set<String> = emptySet(),
    var includeRepeats: Boolean = true,
    var prior: Int = 0
)
