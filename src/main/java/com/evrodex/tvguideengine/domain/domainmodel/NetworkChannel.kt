/*
 * Gson-mapped model of one channel from a JSON listing: its name, logo and id, plus the
 * NetworkShow entries it carries.
 */
package com.evrodex.tvguideengine.domain.domainmodel

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class NetworkChannel (@SerializedName("name")var name: String?,
                           @SerializedName("logo")var logo: String?,
                           @SerializedName("id")var id: String?,
                           @SerializedName("shows")var shows:ArrayList<NetworkShow>)
