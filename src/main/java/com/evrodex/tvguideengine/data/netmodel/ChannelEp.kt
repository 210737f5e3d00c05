package com.evrodex.tvguideengine.data.netmodel

import com.google.gson.annotations.SerializedName

/**
 * Class carrying all the fields for a Channel that comes with the network response
 */
data class ChannelEp(
    @SerializedName("name")
    var name: String?
)
