package com.evrodex.tvguideengine.data.show

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evrodex.tvguideengine.data.dbmodel.DBShow

/***
 * Access to the reminders (shows with a reminder) table of the database
 ****/
@Dao
interface ShowDAO {

    @Query("SELECT * FROM DBShow ORDER BY start_time_stamp")
    fun getAll(): LiveData<List<DBShow>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(show: DBShow)

    @Query("DELETE FROM DBShow WHERE id = :id")
    fun deleteById(id: String)
}
