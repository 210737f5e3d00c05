/*
 * Wraps the list of EpisodeNT items found under the JSON field result.
 */
package com.evrodex.tvguideengine.data.netmodel

data class ShowNextEpisodesResponse(
    var result: List<EpisodeNT>
)
