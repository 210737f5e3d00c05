/*
 * Gson model of a backend answer whose channels key holds NetworkChannel entries.
 */
package com.evrodex.tvguideengine.data.netmodel

import com.evrodex.tvguideengine.domain.domainmodel.NetworkChannel
import com.google.gson.annotations.SerializedName

data class ListChannelsResponse(
    @SerializedName("channels") var channels: ArrayList<NetworkChannel>
)
