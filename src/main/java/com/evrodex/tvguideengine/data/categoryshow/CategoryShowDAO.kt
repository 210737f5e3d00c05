/*
 * Room data access for the category_show table, with reads by genre or for all rows, each either
 * observed through LiveData or fetched once by a suspend call, plus bulk insert and deletion by
 * row, genre or id.
 */
package com.evrodex.tvguideengine.data.categoryshow

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evrodex.tvguideengine.data.dbmodel.CategoryShowDB
import com.evrodex.tvguideengine.data.dbmodel.DBShow

@Dao
interface CategoryShowDAO {
    @Query("SELECT * FROM category_show")
    fun getAll(): LiveData<List<CategoryShowDB>>

    @Query("SELECT * FROM category_show WHERE genre = :genre")
    fun getByGenre(genre: String): LiveData<List<CategoryShowDB>>

    /**
     * REPLACE overwrites any existing row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(shows: List<CategoryShowDB>)

    @Query("SELECT * FROM category_show WHERE genre = :genre")
    suspend fun getByGenreSync(genre: String): List<CategoryShowDB>

    @Query("SELECT * FROM category_show")
    suspend fun getAllSync(): List<CategoryShowDB>

    @Delete
    suspend fun delete(show: DBShow)

    @Query("DELETE FROM category_show WHERE genre = :genre")
    suspend fun deleteByGenre(genre: String)

    @Query("DELETE FROM category_show WHERE id = :id")
    suspend fun deleteById(id: String)
}
