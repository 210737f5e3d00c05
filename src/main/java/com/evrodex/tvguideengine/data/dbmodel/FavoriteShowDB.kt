/*
 * Stores a favorite show in the favoriteShows Room table, keyed by programmeId so that each show
 * is stored at most once. toFavoriteShow copies the reminder columns into a
 * FavoriteShow.RecurringReminder. insertionTimeStamp and modified stay in the database only. The
 * column names are fixed with their reminder prefixes, so renaming a property leaves the stored
 * column unchanged.
 */
package com.evrodex.tvguideengine.data.dbmodel

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.evrodex.tvguideengine.domain.domainmodel.FavoriteShow

/**
 * A favorite show with its recurring reminder; prior is the lead time in minutes
 */
@Entity(tableName = "favoriteShows")
data class FavoriteShowDB(
    @PrimaryKey
    var programmeId: String,
    var title: String,
    var previewUrl: String,
    var insertionTimeStamp: Long,
    @ColumnInfo(name = "reminderActive") var reminderActive: Boolean,
    @ColumnInfo(name = "reminderForRepeats") var remindForRepeats: Boolean,
    @ColumnInfo(name = "reminderRemindForChannels") var remindForChannels: List<String>,
    @ColumnInfo(name = "reminderPrior") var prior: Int,
    @ColumnInfo(name = "reminderScheduledShows") var scheduledShows: List<String>,
    @ColumnInfo(name = "reminderModified") var modified: Boolean = false
)

fun FavoriteShowDB.toFavoriteShow() = FavoriteShow(
    programmeId,
    title,
    previewUrl,
    FavoriteShow.RecurringReminder(
        enabled = reminderActive,
        includeRepeats = remindForRepeats,
        selectedChannels = remindForChannels,
        prior = prior,
        scheduledShows = scheduledShows
    )
)
