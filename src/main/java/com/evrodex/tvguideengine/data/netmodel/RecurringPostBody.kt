/*
 * Request body naming an id, a repeat flag and a channel list.
 */
package com.evrodex.tvguideengine.data.netmodel

data class RecurringPostBody(
    var id: String,
    var includeRepeat : Boolean,
    var channels : List<String>
)
