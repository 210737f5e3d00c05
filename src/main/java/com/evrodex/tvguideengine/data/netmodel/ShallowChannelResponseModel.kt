/*
 * Uses the database-layer ListableChannel type directly as the element of a network response.
 */
package com.evrodex.tvguideengine.data.netmodel

import com.evrodex.tvguideengine.data.dbmodel.ListableChannel

data class ShallowChannelResponseModel(
    var channels: List<ListableChannel>
)
