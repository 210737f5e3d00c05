package com.evrodex.tvguideengine.domain.domainmodel

/**
 * An airing time; time stamps are in seconds
 */
data class TimeInterval(
    var startTimeStamp: Long,
    var endTimeStamp: Long
)
