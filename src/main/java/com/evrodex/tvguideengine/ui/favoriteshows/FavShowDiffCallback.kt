/*
 * Tells DiffUtil, through FavoriteShowAdapter's ListAdapter, which rows are the same item and
 * which need rebinding: shows match by programmeId, headers and footers by title.
 */
package com.evrodex.tvguideengine.ui.favoriteshows

import androidx.recyclerview.widget.DiffUtil

class FavShowDiffCallback : DiffUtil.ItemCallback<Content>() {
    override fun areItemsTheSame(oldItem: Content, newItem: Content): Boolean {
        // Rows of different kinds never match, so a header and a footer with one title count as
        // different items.
        return (oldItem is Content.MainContent && newItem is Content.MainContent &&
                oldItem.favoriteShow.programmeId == newItem.favoriteShow.programmeId) ||
                (oldItem is Content.Header && newItem is Content.Header &&
                        oldItem.title == newItem.title) ||
                (oldItem is Content.Footer && newItem is Content.Footer &&
                        oldItem.title == newItem.title)
    }

    override fun areContentsTheSame(oldItem: Content, newItem: Content): Boolean {
        if(oldItem is Content.MainContent && newItem is Content.MainContent){
            return oldItem.favoriteShow.previewUrl == newItem.favoriteShow.previewUrl &&
                    oldItem.favoriteShow.occurrence == newItem.favoriteShow.occurrence
        }else{
            // Matched headers or footers already share a title, so the same kind means nothing to
            // redraw.
            return oldItem::class == newItem::class
        }
    }

}
