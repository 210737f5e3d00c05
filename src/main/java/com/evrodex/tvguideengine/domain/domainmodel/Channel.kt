/*
 * Serializable channel record that carries its show list and exposes the first two shows as the
 * current and upcoming show.
 */
package com.evrodex.tvguideengine.domain.domainmodel

import java.io.Serializable

data class Channel(
    var name: String = "",
    var logo: String = "",
    var id: String = "",
    var pos: Long = -1,
    var watchNow: String? = null,
    var shows: ArrayList<Show> = ArrayList(),
    var providers: ArrayList<String> = ArrayList(),
    var packages: ArrayList<Package>? = null,
    var primaryColor: String? = null
) : Serializable {

    companion object {
        const val KEY_SHARED_PREF_RECENT = "channel_recent"
        const val KEY_SHARED_PREF_POSITIONS = "channel_positions"
    }

    /**
     * Index 0 is read as the current show, and upcomingShow reads index 1; a missing entry yields
     * a new default Show, never null.
     */
    val currentShow: Show
        get() = if (shows.size > 0) shows[0] else Show()

    val upcomingShow: Show
        get() = if (shows.size > 1) shows[1] else Show()

}
