package com.evrodex.tvguideengine.data.dbmodel

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A show with a reminder set; time stamps are in seconds, prior is the lead time in minutes
 */
@Entity(tableName = "DBShow")
data class DBShow(
    @PrimaryKey
    @ColumnInfo(name = "id") var id: String,
    @ColumnInfo(name = "show_id") var showId: String,
    @ColumnInfo(name = "title") var title: String,
    @ColumnInfo(name = "description") var description: String,
    @ColumnInfo(name = "image_url") var imageUrl: String,
    @ColumnInfo(name = "start_time_stamp") var startTimeStamp: Long,
    @ColumnInfo(name = "end_time_stamp") var endTimeStamp: Long,
    @ColumnInfo(name = "channel_name") var channelName: String,
    @ColumnInfo(name = "channel_logo_url") var channelLogoUrl: String,
    @ColumnInfo(name = "genre") var genre: String,
    @ColumnInfo(name = "specialization") var specialisation: String,
    @ColumnInfo(name = "start_time_mf") var startTimeMF: String,
    @ColumnInfo(name = "end_time_mf") var endTimeMF: String,
    @ColumnInfo(name = "prior") var prior: Int
)
