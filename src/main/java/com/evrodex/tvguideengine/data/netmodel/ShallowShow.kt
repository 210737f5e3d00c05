/*
 * Gson-mapped, serializable record of a show's id, title, image, channel name and channel logo;
 * several JSON keys differ from the property names.
 */
package com.evrodex.tvguideengine.data.netmodel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ShallowShow(
    @SerializedName("id")
    var id: String,
    @SerializedName("Title")
    var title: String,
    @SerializedName("Image")
    var image: String,
    @SerializedName("channelName")
    var channelName: String,
    @SerializedName("channelImage")
    var channelLogo: String
) : Serializable
