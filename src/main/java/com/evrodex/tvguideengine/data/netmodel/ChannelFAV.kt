/*
 * Carries a channel's name and id from the network, either possibly null.
 */
package com.evrodex.tvguideengine.data.netmodel

import com.google.gson.annotations.SerializedName

data class ChannelFAV(
    @SerializedName("name")
    var name: String?,
    @SerializedName("id")
    var id: String?
)
