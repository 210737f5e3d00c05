/*
 * Room queries over DBList. getAll and loadAllByNames return LiveData that Room refreshes whenever
 * the table changes, and getAll is ordered by insertion_time. insert replaces a row with the same
 * primary key, and both writes suspend.
 */
package com.evrodex.tvguideengine.data.customlists

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evrodex.tvguideengine.data.dbmodel.DBList

/***
 * Access to the custom channel lists table of the database
 ****/
@Dao
interface ListDAO {

    @Query("SELECT * FROM DBList ORDER BY insertion_time")
    fun getAll(): LiveData<List<DBList>>

    @Query("SELECT * FROM DBList WHERE name = :name")
    fun loadAllByNames(name: String): LiveData<List<DBList>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(list: DBList)

    @Delete
    suspend fun delete(list: DBList)
}
