/*
 * Declares the Room queries for the favoriteShows table, keyed in each query by programmeId.
 * Writes and per-show lookups are suspend calls. getAll is observable LiveData that Room re-emits
 * when the table changes, and getAllSync is a one-time snapshot.
 */
package com.evrodex.tvguideengine.data.favoriteshows

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.evrodex.tvguideengine.data.dbmodel.FavoriteShowDB

/***
 * Access to the favorite shows table of the database
 ****/
@Dao
interface FavoriteShowsDAO {

    /**
     * On a key conflict the existing row is kept and the new one is skipped, so re-adding a show
     * never resets its stored reminder settings.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun addShow(shows: Array< FavoriteShowDB>)

    @Delete
    suspend fun delete(show: FavoriteShowDB)

    @Query("DELETE FROM favoriteShows WHERE programmeId = :programmeId")
    suspend fun deleteById(programmeId: String)

    /**
     * Disabling also clears reminderForRepeats, but enableRecurringReminder only sets
     * reminderActive, so enabling again leaves repeats off.
     */
    @Query("UPDATE favoriteShows SET reminderActive = 0, reminderForRepeats = 0 WHERE programmeId = :programmeId")
    suspend fun disableRecurringReminder(programmeId: String)

    @Query("UPDATE favoriteShows SET reminderActive = 1 WHERE programmeId = :programmeId")
    suspend fun enableRecurringReminder(programmeId: String)

    @Query("UPDATE favoriteShows SET reminderActive = :enable, reminderForRepeats = :remindForRepeats, " +
            "reminderPrior = :prior, reminderRemindForChannels = :remindForChannels, " +
            "reminderScheduledShows = :scheduledShows, reminderModified = :modified" +
            " WHERE programmeId = :programmeId")
    /**
     * modified defaults to true, so every caller that omits it marks the reminder as modified.
     */
    suspend fun updateReminder(programmeId: String, enable: Boolean, remindForRepeats: Boolean, prior: Int,
                               remindForChannels: String, scheduledShows: String, modified: Boolean = true)

    @Query("SELECT * FROM favoriteShows")
    fun getAll(): LiveData< List< FavoriteShowDB>>

    @Query("SELECT * FROM favoriteShows")
    suspend fun getAllSync(): List< FavoriteShowDB>

    /**
     * Returns an empty list when no row matches.
     */
    @Query("SELECT * FROM favoriteShows where programmeId = :programmeId")
    suspend fun getShowById(programmeId: String): List< FavoriteShowDB>
}
