/*
 * Tells DiffUtil how two lists of Content rows relate: episodes match by their ids, headers by
 * title and other rows by kind alone. Only episodes are then compared for changed contents.
 */
package com.evrodex.tvguideengine.ui.showoccurrences

import androidx.recyclerview.widget.DiffUtil

class EpisodeDiffCallback : DiffUtil.ItemCallback<Content>() {
    override fun areItemsTheSame(oldItem: Content, newItem: Content): Boolean {
        if (oldItem is Content.MainContent && newItem is Content.MainContent) {
            // All three ids must agree; if any differs, control falls through to the final return
            // false.
            if (oldItem.episode.programmeId == newItem.episode.programmeId
                && oldItem.episode.episodeId == newItem.episode.episodeId
                && oldItem.episode.showId == newItem.episode.showId
            ) {
                return true
            }
        }

        // Any two menu rows count as the same item, even when includeRepeats differs.
        if (oldItem is Content.Menus && newItem is Content.Menus) {
            return true
        }

        if (oldItem is Content.Header && newItem is Content.Header) {
            return oldItem.title == newItem.title
        }

        if (oldItem is Content.NoContent && newItem is Content.NoContent) {
            return true
        }

        return false
    }

    override fun areContentsTheSame(oldItem: Content, newItem: Content): Boolean {
        if (oldItem is Content.MainContent && newItem is Content.MainContent) {
            return oldItem.episode == newItem.episode
        }
        // Every non-episode pair reports equal contents, so a Menus row whose includeRepeats
        // changed is not marked as changed.
        return true
    }
}
