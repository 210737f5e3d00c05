/*
 * Converts list and enum fields to and from column values for Room: lists become JSON strings
 * through Gson, and account status becomes an integer code. Failed serialization falls back to the
 * text "[]" and failed parsing to an empty list, so a malformed column reads back as empty instead
 * of throwing. A top-level reified helper parses a JSON list of any element type in the same way.
 */
package com.evrodex.tvguideengine.data

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrodex.tvguideengine.data.billing.SubscriptionStatus
import com.evrodex.tvguideengine.data.dbmodel.ListableChannel
import com.evrodex.tvguideengine.domain.domainmodel.TimeInterval

class Converters {

    @TypeConverter
    fun fromList(channelNames: ArrayList<ListableChannel>): String {
        var result = "[]" //defaulting to an empty array
        try {
            result = Gson().toJson(channelNames).toString()
        } catch (e: Exception) {
        }
        return result
    }
    @TypeConverter
    fun toList(json: String): ArrayList<ListableChannel> {

        // The anonymous TypeToken subclass keeps the generic element type; without it Gson would
        // build generic maps instead of ListableChannel objects.
        val type = object : TypeToken<ArrayList<ListableChannel>>() {}.type
        return try {
            Gson().fromJson(json, type)
        } catch (e: Exception) {
            arrayListOf()
        }
    }

    @TypeConverter
    fun fromTimeIntervals(timeIntervals: List<TimeInterval>): String {
        var result = "[]" //defaulting to an empty array
        try {
            result = Gson().toJson(timeIntervals).toString()
        } catch (e: Exception) {
        }
        return result
    }

    @TypeConverter
    fun toTimeIntervals(json: String): List<TimeInterval> {

        // Same TypeToken approach as toList, so the elements are built as TimeInterval objects.
        val type = object : TypeToken<List<TimeInterval>>() {}.type
        return try {
            Gson().fromJson(json, type)
        } catch (e: Exception) {
            listOf()
        }
    }

    @TypeConverter
    fun fromStringList(list: List<String>): String {
        var result = "[]" //defaulting to an empty array
        try {
            result = Gson().toJson(list).toString()
        } catch (e: Exception) {
        }
        return result
    }

    @TypeConverter
    fun toStringList(json: String): List<String> {

        // Catching the exception turns malformed text, e.g. "[1,", into an empty list.
        val type = object : TypeToken<List<String>>() {}.type

        return try {
            Gson().fromJson(json, type)
        } catch (e: Exception) {
            listOf()
        }
    }

    @TypeConverter
    fun fromAccountStatus(accountStatus: SubscriptionStatus.AccountStatus): Int {
        // These codes 0 to 5 are what sits on disk, so reordering them changes the meaning of rows
        // already stored.
        return when(accountStatus){
            SubscriptionStatus.AccountStatus.Active -> 0
            SubscriptionStatus.AccountStatus.GracePeriod -> 1
            SubscriptionStatus.AccountStatus.Cancelled -> 2
            SubscriptionStatus.AccountStatus.Hold -> 3
            SubscriptionStatus.AccountStatus.Expired -> 4
            SubscriptionStatus.AccountStatus.FreeTrial -> 5
        }
    }

    @TypeConverter
    fun toAccountStatus(accountStatus: Int): SubscriptionStatus.AccountStatus {
        // Any code outside 0 to 4, e.g. 7, reads back as FreeTrial.
        return when(accountStatus){
            0 -> SubscriptionStatus.AccountStatus.Active
            1 -> SubscriptionStatus.AccountStatus.GracePeriod
            2 -> SubscriptionStatus.AccountStatus.Cancelled
            3 -> SubscriptionStatus.AccountStatus.Hold
            4 -> SubscriptionStatus.AccountStatus.Expired
            else -> SubscriptionStatus.AccountStatus.FreeTrial
        }
    }

}


    /**
     * Reified Output lets the TypeToken capture the real element type at each call site, so
     * toList<String> on ["a","b"] yields two strings; it is top-level and separate from the
     * class's toList.
     */
    inline fun <reified Output> toList(input: String): List<Output> {

        val type = object : TypeToken<List<Output>>() {}.type

        return try {
            Gson().fromJson(input, type)
        } catch (e: Exception) {
            listOf()
        }
    }
