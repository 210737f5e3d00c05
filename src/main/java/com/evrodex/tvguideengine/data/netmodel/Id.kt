/*
 * Gson model that wraps a single id string and is Java Serializable.
 */
package com.evrodex.tvguideengine.data.netmodel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Id(
    @SerializedName("id") var id: String
) : Serializable
