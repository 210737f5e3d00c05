/*
 * Carries the details of one show notification through an Intent. The Show and Channel overload of
 * bundleData builds a NotificationData and hands it to the second overload, which writes each
 * field as an extra under a fixed string key. unBundleData reads the same keys back into a new
 * NotificationData. The keys on both sides must stay identical, because reading asserts that every
 * string extra is present.
 */
package com.evrodex.tvguideengine.domain.domainmodel

import android.content.Intent
import java.io.Serializable

data class NotificationData(var channelName: String, var showId:String, var showTitle: String, var showGenre: String,
                            var showSpecialization: String, var paId:String, var showStartTime:Long, var showEndTime:Long,
                            var prior:Int): Serializable

/**
 * Notification data helper for notification intents
 */


fun bundleData(intent: Intent, show: Show, channel: Channel, prior: Int) =
    bundleData(
        intent, NotificationData(
            channel.name,
            show.showId,
            show.title,
            show.genre,
            show.specialisation,
            show.paId,
            show.startTimeStamp,
            show.endTimeStamp,
            prior
        )
    )


fun bundleData(intent: Intent, notificationData: NotificationData) {
    intent.run {
        putExtra("channel_name", notificationData.channelName)
        putExtra("show_id", notificationData.showId)
        putExtra("show_title", notificationData.showTitle)
        putExtra("show_genre", notificationData.showGenre)
        putExtra("show_spec", notificationData.showSpecialization)
        putExtra("pa_id", notificationData.paId)
        putExtra("show_start_time", notificationData.showStartTime)
        putExtra("show_end_time", notificationData.showEndTime)
        putExtra("prior", notificationData.prior)
    }
}

fun unBundleData(intent: Intent): NotificationData {
    // Each string extra is asserted non-null, so an Intent that lacks any of these six keys throws
    // a NullPointerException here.
    val channelName = intent.getStringExtra("channel_name")!!
    val showId = intent.getStringExtra("show_id")!!
    val showTitle = intent.getStringExtra("show_title")!!
    val showGenre = intent.getStringExtra("show_genre")!!
    val showSpec = intent.getStringExtra("show_spec")!!
    val paId = intent.getStringExtra("pa_id")!!
    // Missing numeric extras fall back to 0 rather than failing, so a start time of 0 cannot be
    // told apart from an extra that was never set.
    val showStartTime = intent.getLongExtra("show_start_time", 0L)
    val showEndTime = intent.getLongExtra("show_end_time", 0L)
    val prior = intent.getIntExtra("prior", 0)
    return NotificationData(
        channelName,
        showId,
        showTitle,
        showGenre,
        showSpec,
        paId,
        showStartTime,
        showEndTime,
        prior
    )
}
