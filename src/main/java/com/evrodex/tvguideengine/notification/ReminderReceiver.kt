/*
 * Handles the reminder alarm: it rebuilds the show data from the intent extras and posts a
 * high-priority notification that opens the app's launch activity. The notification id and the
 * content PendingIntent's request code are both the paId's hashCode, so a later reminder for the
 * same show replaces the earlier one. After posting, it cancels the alarm and deletes the stored
 * reminder through NotificationHelper.cancelIntent. goAsync keeps the broadcast alive until that
 * job completes.
 */
package com.evrodex.tvguideengine.notification

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.preference.PreferenceManager
import com.evrodex.tvguideengine.MyApplication
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.domain.domainmodel.unBundleData

/**
 * Posts the reminder of a show when its alarm goes off, then forgets the reminder
 */
class ReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // If unBundleData throws NullPointerException, the receiver returns at once: nothing is
        // posted and the stored reminder is left in place.
        val data = try {
            unBundleData(intent)
        } catch (e: NullPointerException) {
            return
        }
        val app = context.applicationContext as MyApplication

        // For example, prior 10 on a channel named X gives "Starts in 10 minutes on X"; a prior of
        // zero or less gives the "Starting now" text.
        val text = if (data.prior > 0) "Starts in ${data.prior} minutes on ${data.channelName}"
        else "Starting now on ${data.channelName}"

        val openApp = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // If the package has no launch intent, the notification is posted without a tap action.
        val contentIntent = openApp?.let {
            PendingIntent.getActivity(context, data.paId.hashCode(), it,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        val builder = NotificationCompat.Builder(context, app.reminderChannelId)
            .setSmallIcon(R.drawable.ic_reminder)
            .setContentTitle(data.showTitle)
            .setContentText(text)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
        contentIntent?.let { builder.setContentIntent(it) }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // before notification channels the sound and vibration come from the settings
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val sound = prefs.getString("sound", "default")
            builder.setSound(if (sound == null || sound == "default")
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) else Uri.parse(sound))
            // The pattern waits 0 ms, vibrates for 300, pauses for 200 and vibrates for 300 again.
            if (prefs.getBoolean("vibration", true)) builder.setVibrate(longArrayOf(0, 300, 200, 300))
        }

        try {
            // A SecurityException here is swallowed, and the reminder is still cancelled below.
            NotificationManagerCompat.from(context).notify(data.paId.hashCode(), builder.build())
        } catch (e: SecurityException) {
            // notifications not permitted
        }

        // The broadcast is held open until the database delete in cancelIntent finishes, and
        // finish() runs in the completion handler.
        val pendingResult: PendingResult? = goAsync()
        NotificationHelper.cancelIntent(data.paId, context).invokeOnCompletion { pendingResult?.finish() }
    }
}
