package com.evrodex.tvguideengine.domain.domainmodel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Typed representation of a PackageName information
 */
data class Package(
    @field:SerializedName("EpgChannel")
    var channelPosition: String,
    @SerializedName(value = "Package")
    var provider: String) : Serializable
