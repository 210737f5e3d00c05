package com.evrodex.tvguideengine.data.dbmodel

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.evrodex.tvguideengine.domain.domainmodel.TimeInterval

/**
 * A cached show of a category (genre); ids are the ids of its airings
 */
@Entity(tableName = "category_show")
data class CategoryShowDB(
    @PrimaryKey
    var id: String,
    var ids: List<String>,
    var title: String,
    var channelName: String,
    var image: String,
    var programmeId: String?,
    var specialisation: String,
    var genre: String,
    var timeIntervals: List<TimeInterval>
)
