/*
 * A custom-list channel that Gson maps from the id, name and logo keys, and that is Java
 * Serializable.
 */
package com.evrodex.tvguideengine.data.dbmodel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ListableChannel(
    @SerializedName("id") var id: String,
    @SerializedName("name") var name: String,
    @SerializedName("logo") var logo: String
) : Serializable
