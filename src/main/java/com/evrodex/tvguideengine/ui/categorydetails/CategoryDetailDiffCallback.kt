/*
 * Tells DiffUtil whether two entries of a mixed list of CategoryDetailsShow rows and String
 * headers are the same entry, and whether a matched entry's contents changed.
 */
package com.evrodex.tvguideengine.ui.categorydetails

import androidx.recyclerview.widget.DiffUtil

import com.evrodex.tvguideengine.domain.domainmodel.CategoryDetailsShow

class CategoryDetailDiffCallback : DiffUtil.ItemCallback<Any>() {

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        // Entries of different classes never match. Shows match on title plus channel name,
        // strings match on equality, and any other class never matches.
        return if (oldItem::class == newItem::class) {
            if (oldItem is CategoryDetailsShow) {
                oldItem.title == (newItem as CategoryDetailsShow).title &&
                        oldItem.channelName == newItem.channelName
            } else oldItem is String && oldItem == newItem
        } else false
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        // DiffUtil only asks this for matched pairs, so a header string here already equals its
        // counterpart.
        return if (oldItem is CategoryDetailsShow) {
            oldItem == newItem as CategoryDetailsShow
        } else true
    }
}
