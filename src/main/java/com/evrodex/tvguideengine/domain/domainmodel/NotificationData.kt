package com.evrodex.tvguideengine.domain.domainmodel

import java.io.Serializable

data class NotificationData(var channelName: String, var showId:String, var showTitle: String, var showGenre: String,
                            var showSpecialization: String, var paId:String, var showStartTime:Long, var showEndTime:Long,
                            var prior:Int): Serializable
