/*
 * Turns a recurring scheduling response into a scheduled reminder: it works out the alert time
 * from the show start and the favorite's lead minutes, logs it, then hands a Show and Channel
 * built from the response to the notification helper.
 */
package com.evrodex.tvguideengine.data.netmodel

import android.content.Context
import android.util.Log
import com.evrodex.tvguideengine.data.dbmodel.FavoriteShowDB
import com.evrodex.tvguideengine.domain.domainmodel.Channel
import com.evrodex.tvguideengine.domain.domainmodel.Show
import com.evrodex.tvguideengine.helper.DateHelper
import java.util.Date

/**
 * The !! makes this throw when startTimeMF cannot be parsed; with a 20:00 start and prior 10, the
 * reminder lands at 19:50.
 */
fun RecurringSchedulingInfoResponse.scheduleNotification(dbShow: FavoriteShowDB, context: Context) {
    // Reminder time in seconds: show start minus the lead time given in minutes
    val startTime = stringToTimestamp(startTimeMF)!! / 1000 - (dbShow.prior * 60)

    // Multiplies back to milliseconds for Date, so the log shows the reminder time, not the show
    // start.
    Log.d("RecurrentScheduler","Scheduling: $title at ${DateHelper.toIsoString(Date(startTime*1000))} progId: ${programmeId} channel: ${channel.name}")
    // Only the channel name is taken from the response's channel.
    com.evrodex.tvguideengine.notification.NotificationHelper.scheduleNotification(startTime,dbShow.prior,
        Show(
            showId = id,
            startTimeMF = startTimeMF,
            endTimeMF = endTimeMF,
            paId = paId,
            title = title,
            description = description,
            image = image,
            genre = genre,
            specialisation = specialization),Channel(channel.name, "null"),context,false)
}
