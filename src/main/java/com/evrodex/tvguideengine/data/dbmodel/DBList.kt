package com.evrodex.tvguideengine.data.dbmodel

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * A custom list of channels made by the user
 */
@Entity(tableName = "DBList")
data class DBList(
    @PrimaryKey
    @ColumnInfo(name = "id") var id: String,
    @ColumnInfo(name = "name") var name: String,
    @ColumnInfo(name = "insertion_time") var insertionTime: Long,
    @ColumnInfo(name = "channel_names") var channelNames: ArrayList<ListableChannel>
) : Serializable
