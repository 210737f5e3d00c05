/*
 * Converts network episode records into domain Episode objects, dropping any that lack required
 * fields or carry unparseable times. toEpisodes maps a list through toEpisode, which first checks
 * isResponseValid and then parses both time strings with stringToTimestamp; a failure at either
 * step yields null for that episode.
 */
@file:JvmName("ShowNextEpisodesResponseKt")

package com.evrodex.tvguideengine.data.netmodel

import com.evrodex.tvguideengine.domain.domainmodel.Episode
import com.evrodex.tvguideengine.helper.getSEASON

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

fun EpisodeNT.toEpisode() =
    if (this.isResponseValid()) {
        // Both non-null assertions hold because isResponseValid has already required startTime and
        // endTime.
        val startTime = stringToTimestamp(this.startTime!!)
        val endTime = stringToTimestamp(this.endTime!!)
        // A time string that fails to parse rejects the whole episode rather than keeping a
        // partial timestamp.
        if (startTime == null || endTime == null) {
            null
        } else {
            Episode(
                showId = this.showId!!,
                programmeId = this.programmeId,
                channelId = this.channelId!!,
                channelName = this.channel!!.name!!,
                image = null,
                continuationState = this.continuationState!!,
                episodeId = this.episodeId!!,
                // strips the "/<total>" suffix from the position in the series
                episodePositionInSeries = this.episodePositionInSeries?.replace(Regex("/\\d+"), "") ?: "",
                season = this.link?.getSEASON() ?: "",
                genre = this.genre!!,
                isNewSeries = this.isNewSeries!!,
                isRepeat = this.isRepeat!!,
                previewUrl = this.previewUrl!!,
                title = this.title!!,
                startTimestamp = startTime,
                endTimestamp = endTime
            )
        }
    } else {
        null
    }

/**
 * Keeps input order and omits each element whose conversion returned null, so an empty or
 * all-invalid list gives an empty result.
 */
fun List<EpisodeNT>.toEpisodes(): List<Episode> {
    val episodes = mutableListOf<Episode>()
    this.forEach { episodeNT ->
        val item = episodeNT.toEpisode()
        if (item != null) {
            episodes.add(item)
        }
    }
    return episodes
}

/**
 * Accepts either a T or a space between date and time by rewriting spaces to T, then reads the
 * fields as UTC with a literal trailing Z; returns epoch milliseconds, or null on any parse error.
 */
fun stringToTimestamp(timeString: String): Long? {
    return try {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.UK)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        sdf.parse(timeString.replace(" ", "T"))?.time
    } catch (t: Throwable) {
        null
    }
}

/**
 * Covers every field that toEpisode dereferences with !!; programmeId, episodePositionInSeries and
 * link are left out because toEpisode passes them on as they are or defaults them to an empty
 * string.
 */
private fun EpisodeNT.isResponseValid() =
    this.showId != null &&
            this.isNewSeries != null &&
            this.isRepeat != null &&
            this.channelId != null &&
            this.continuationState != null &&
            this.endTime != null &&
            this.episodeId != null &&
            this.genre != null &&
            this.previewUrl != null &&
            this.startTime != null &&
            this.title != null &&
            this.channel != null &&
            this.channel?.name != null
