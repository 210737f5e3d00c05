/*
 * Models a favourite show with its optional next Occurrence and a RecurringReminder whose settings
 * default to off, with no channels, no scheduled shows and a prior of zero.
 */
package com.evrodex.tvguideengine.domain.domainmodel

/**
 * A show the user marked as favorite, with its next airing and its recurring reminder
 */
data class FavoriteShow(
    var programmeId: String,
    var title: String,
    var previewUrl: String,
    var reminder: RecurringReminder = RecurringReminder(),
    var occurrence: Occurrence? = null
) {

    /**
     * One airing of the show, with its channel name, picture and start and end times.
     */
    data class Occurrence(
        val channelName: String,
        val previewUrl: String,
        val startTimeMills: Long,
        val endTimeMillis: Long
    )

    class RecurringReminder(
        enabled: Boolean = false,
        includeRepeats: Boolean = false,
        selectedChannels: List<String> = emptyList(),
        excludedChannels: List<String> = emptyList(),
        var prior: Int = 0,
        var scheduledShows: List<String> = emptyList()
    ) {
        /**
         * The constructor's enabled, includeRepeats and selectedChannels are exposed as mutable
         * properties under these names.
         */
        var isActive = enabled
        var remindForRepeats = includeRepeats
        var remindForChannels = selectedChannels
    }
}
