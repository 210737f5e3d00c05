/*
 * Checks how network episode rows become episodes. The test drops rows lacking an id, a title, a
 * channel name, a start time it can read or a repeat flag, one case each, and keeps the rest in
 * order. The first kept row also pins the season and episode numbers, the channel name and the
 * start time in epoch milliseconds.
 */
package com.evrodex.tvguideengine

import com.evrodex.tvguideengine.data.netmodel.ChannelEp
import com.evrodex.tvguideengine.data.netmodel.EpisodeNT
import com.evrodex.tvguideengine.data.netmodel.toEpisodes
import org.junit.Assert.assertEquals
import org.junit.Test

class EpisodeRulesTest {

    /**
     * Builds a row that survives the mapping, with one field overridable per case and the other
     * arguments fixed; its default start maps to 1893614400000 ms.
     */
    private fun row(id: String? = "a", title: String? = "The Detective", channel: ChannelEp? = ChannelEp("Evro Two"),
                    start: String? = "2030-01-02T20:00:00Z", repeat: Boolean? = false) =
        EpisodeNT(id, "p2003", "102", channel, "Continuing", "p2003-s4e3", "3/10", null, "drama",
            "https://tv.example.com/programmes/p2003/series-4/episode-3", false, repeat, "img", title,
            start, "2030-01-02T21:00:00Z")

    @Test
    fun incompleteRowsAreDroppedAndTheRestMapped() {
        val rows = listOf(row(), row(id = null), row(title = null), row(channel = ChannelEp(null)),
            row(start = "tomorrow evening"), row(repeat = null), row(id = "b", repeat = true))
        val episodes = rows.toEpisodes()
        assertEquals(listOf("a", "b"), episodes.map { it.showId })
        with(episodes[0]) {
            assertEquals("3", episodePositionInSeries)
            assertEquals("4", season)
            assertEquals("Evro Two", channelName)
            assertEquals(1893614400000L, startTimestamp)
        }
        assertEquals(true, episodes[1].isRepeat)
    }
}
