/*
 * Declares the Room database over five entity tables and hands out one shared instance, built
 * lazily on first request. Callers take DAOs from the instance returned by getDatabase, Converters
 * map the list and enum columns, and the migrations carry older on-disk schemas up to version 5.
 */
package com.evrodex.tvguideengine.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.evrodex.tvguideengine.data.billing.SubscriptionStatus
import com.evrodex.tvguideengine.data.billing.SubscriptionStatusDao
import com.evrodex.tvguideengine.data.categoryshow.CategoryShowDAO
import com.evrodex.tvguideengine.data.customlists.ListDAO
import com.evrodex.tvguideengine.data.dbmodel.CategoryShowDB
import com.evrodex.tvguideengine.data.dbmodel.DBList
import com.evrodex.tvguideengine.data.dbmodel.DBShow
import com.evrodex.tvguideengine.data.dbmodel.FavoriteShowDB
import com.evrodex.tvguideengine.data.favoriteshows.FavoriteShowsDAO
import com.evrodex.tvguideengine.data.show.ShowDAO

/**
 * Version 5 must equal the end version of the last registered migration; raising it without adding
 * a matching Migration leaves Room unable to open existing databases.
 */
@Database(
    entities = [
        DBShow::class,
        DBList::class,
        CategoryShowDB::class, FavoriteShowDB::class, SubscriptionStatus::class
    ], version = 5
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun showDao(): ShowDAO
    abstract fun listDao(): ListDAO
    abstract fun categoryShow(): CategoryShowDAO
    abstract fun favoriteShow(): FavoriteShowsDAO
    abstract fun subscriptionStatus(): SubscriptionStatusDao

    companion object {
        /**
         * Volatile so a thread that skips the lock still sees a fully built instance.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            val tempInstance = INSTANCE
            if (tempInstance != null) {
                return tempInstance
            }
            synchronized(this) {
                // A second check inside the lock stops two threads that both saw null from
                // building two databases.
                INSTANCE?.let { return it }
                // The application context keeps the singleton from holding on to whichever
                // Activity or Service called first.
                val instance = Room.databaseBuilder(
                    context.applicationContext, AppDatabase::class.java,
                    "word_database"
                )
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5)
                    .build()
                INSTANCE = instance
                return instance
            }
        }
    }
}
