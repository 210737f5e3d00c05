/*
 * Room data access for the subscriptions table, offering LiveData or suspend reads and blocking or
 * suspend writes; the update helpers replace all rows by clearing the table, then inserting the
 * given list.
 */
package com.evrodex.tvguideengine.data.billing

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface SubscriptionStatusDao {
    @Insert
    suspend fun insertAll(comments: List<SubscriptionStatus>)

    @Query("SELECT * FROM subscriptions")
    fun getAllAsync(): LiveData<List<SubscriptionStatus>>

    @Query("SELECT * FROM subscriptions")
    suspend fun getAll(): List<SubscriptionStatus>

    @Query("DELETE FROM subscriptions")
    fun deleteAllAsync()

    @Query("DELETE FROM subscriptions")
    suspend fun deleteAll()

    fun updateSubscriptionsSync(newSubscriptions: List<SubscriptionStatus>) {
        deleteAllAsync()
        insertAllAsync(newSubscriptions)
    }

    suspend fun updateSubscriptions(newSubscriptions: List<SubscriptionStatus>) {
        deleteAllAsync()
        insertAllAsync(newSubscriptions)
    }

    /**
     * Default insert conflict handling aborts, so a list with two entries sharing a purchaseToken
     * throws.
     */
    @Insert
    fun insertAllAsync(comments: List<SubscriptionStatus>)
}
