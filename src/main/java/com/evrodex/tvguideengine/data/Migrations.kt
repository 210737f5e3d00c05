/*
 * Room schema migrations, step by step from version 1 to 5, each written as raw SQL that must end
 * with exactly the tables and columns the entity classes declare. Room chains them on an existing
 * database, so a version 2 install runs 2→3, 3→4 and 4→5 in that order. The first two steps only
 * create tables, 3→4 rebuilds CategoryShowDB and DBShow and drops their rows, and 4→5 extends
 * FavoriteShowDB and adds a subscriptions table.
 */
package com.evrodex.tvguideengine.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // IF NOT EXISTS lets the step pass when the table is already there; the text id is the
        // primary key, so a repeated id conflicts.
        database.execSQL("CREATE TABLE IF NOT EXISTS `DBList` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, " +
                "`insertion_time` INTEGER NOT NULL, `channel_names` TEXT NOT NULL, PRIMARY KEY(`id`))")
    }
}
val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `CategoryShowDB`" +
                " (`id` TEXT NOT NULL, " +
                "`ids` TEXT NOT NULL, " +
                "`title` TEXT NOT NULL, " +
                "`channelName` TEXT NOT NULL, " +
                "`image` TEXT NOT NULL, " +
                "`genre` TEXT NOT NULL, " +
                "`timeIntervals` TEXT NOT NULL, " +
                "PRIMARY KEY(`id`))")
    }
}

val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Dropping first discards version 3 rows but makes sure the new programmeId and
        // specialisation columns exist, which IF NOT EXISTS alone would skip.
        database.execSQL("DROP TABLE IF EXISTS `CategoryShowDB`")
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `CategoryShowDB`" +
                    " (`id` TEXT NOT NULL, " +
                    "`ids` TEXT NOT NULL, " +
                    "`title` TEXT NOT NULL, " +
                    "`channelName` TEXT NOT NULL, " +
                    "`image` TEXT NOT NULL, " +
                    "`programmeId` TEXT, " +
                    "`specialisation` TEXT NOT NULL, " +
                    "`genre` TEXT NOT NULL, " +
                    "`timeIntervals` TEXT NOT NULL, " +
                    "PRIMARY KEY(`id`))"
        )

        // FavoriteShowDB first appears here, keyed by programme_id, so there is one row per
        // programme.
        database.execSQL("CREATE TABLE IF NOT EXISTS `FavoriteShowDB` (`programme_id` TEXT NOT NULL, " +
                "`title` TEXT NOT NULL, `preview_url` TEXT NOT NULL, `insertion_time_stamp` INTEGER NOT NULL, " +
                "PRIMARY KEY(`programme_id`))"
        )

        // DBShow is dropped and recreated, so any cached show rows are lost.
        database.execSQL("DROP TABLE IF EXISTS `DBShow`")

        // The embedded newlines are plain whitespace to SQLite and do not change the schema.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `DBShow` \n(`id` TEXT NOT NULL, \n" +
                    "`show_id` TEXT NOT NULL, \n" +
                    "`title` TEXT NOT NULL, \n" +
                    "`description` TEXT NOT NULL, \n" +
                    "`image_url` TEXT NOT NULL, \n" +
                    "`start_time_stamp` INTEGER NOT NULL, \n" +
                    "`end_time_stamp` INTEGER NOT NULL, \n" +
                    "`channel_name` TEXT NOT NULL, \n" +
                    "`channel_logo_url` TEXT NOT NULL, \n" +
                    "`genre` TEXT NOT NULL, \n" +
                    "`specialization` TEXT NOT NULL, \n" +
                    "`start_time_mf` TEXT NOT NULL, \n" +
                    "`end_time_mf` TEXT NOT NULL, \n" +
                    "`prior` INTEGER NOT NULL, \n" +
                    "PRIMARY KEY(`id`))"
        )
    }
}

val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {

        // SQLite needs a default when adding a NOT NULL column, so existing favourites get 0 here.
        database.execSQL(
            "ALTER TABLE `FavoriteShowDB` ADD COLUMN " +
                    "`${"recurrent_reminder_enabled"}` INTEGER NOT NULL DEFAULT 0"
        )


        database.execSQL(
            "ALTER TABLE `FavoriteShowDB` ADD COLUMN " +
                    "`${"remind_for_repeats"}` INTEGER NOT NULL DEFAULT 0"
        )

        // Existing favourites get an empty default here, not a JSON array.
        database.execSQL(
            "ALTER TABLE `FavoriteShowDB` ADD COLUMN " +
                    "`${"remind_for_channels"}` TEXT NOT NULL DEFAULT " + "\"\""
        )

        database.execSQL(
            "ALTER TABLE `FavoriteShowDB` ADD COLUMN " +
                    "`${"prior"}` INTEGER NOT NULL DEFAULT 0"
        )


        database.execSQL(
            "ALTER TABLE `FavoriteShowDB` ADD COLUMN " +
                    "`${"scheduled_shows"}` TEXT NOT NULL DEFAULT " + "\"\""
        )

        // The interpolation yields a literal 0, like the other integer defaults.
        database.execSQL(
            "ALTER TABLE `FavoriteShowDB` ADD COLUMN " +
                    "`${"modified"}` INTEGER NOT NULL DEFAULT ${0}"
        )

        // Keyed by purchaseToken, where expiryTimeMillis is the only nullable column and
        // accountStatus stores integer codes like those Converters.fromAccountStatus produces.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `subscriptions` \n" +
                    "(`purchaseToken` TEXT NOT NULL,\n" +
                    "`orderId` TEXT NOT NULL,\n" +
                    "`sku` TEXT NOT NULL,\n" +
                    "`expiryTimeMillis` INTEGER,\n" +
                    "`accountStatus` INTEGER NOT NULL,\n" +
                    "PRIMARY KEY(`purchaseToken`))"
        )
    }
}
