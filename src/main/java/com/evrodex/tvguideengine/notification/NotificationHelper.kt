package com.evrodex.tvguideengine.notification

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.evrodex.tvguideengine.MyApplication
import com.evrodex.tvguideengine.data.AppDatabase
import com.evrodex.tvguideengine.data.mapper.DmToDbShowMapper
import com.evrodex.tvguideengine.domain.domainmodel.Channel
import com.evrodex.tvguideengine.domain.domainmodel.Show
import com.evrodex.tvguideengine.domain.domainmodel.bundleData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Schedules the reminder of a show with AlarmManager; ReminderReceiver posts it.
 * A reminder is known by the show's paId; one-off reminders are stored as DBShow.
 */
object NotificationHelper {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // triggerTimeSeconds: when to notify; prior: the lead time in minutes
    fun scheduleNotification(
        triggerTimeSeconds: Long,
        prior: Int,
        show: Show,
        channel: Channel,
        context: Context,
        saveReminder: Boolean = true
    ) {
        val appContext = context.applicationContext
        val intent = reminderIntent(appContext, show.paId)
        bundleData(intent, show, channel, prior)
        val pendingIntent = PendingIntent.getBroadcast(
            appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val triggerAtMillis = triggerTimeSeconds * 1000
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms() ->
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
            else -> alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
        }
        if (saveReminder) {
            val dbShow = DmToDbShowMapper(channel, prior).map(show)
            scope.launch { AppDatabase.getDatabase(appContext).showDao().insert(dbShow) }
        }
    }

    // cancels the reminder of the show with this paId and forgets it
    fun cancelIntent(id: String, context: Context): Job {
        val appContext = context.applicationContext
        scheduledReminder(id, appContext)?.let { pendingIntent ->
            (appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pendingIntent)
            pendingIntent.cancel()
        }
        return scope.launch { AppDatabase.getDatabase(appContext).showDao().deleteById(id) }
    }

    fun isReminderScheduled(id: String, context: Context): Boolean = scheduledReminder(id, context) != null

    // the alarm of the reminder with this paId, null if none is set
    private fun scheduledReminder(id: String, context: Context): PendingIntent? {
        val appContext = context.applicationContext
        return PendingIntent.getBroadcast(
            appContext, 0, reminderIntent(appContext, id), PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        )
    }

    // the system settings of the reminders notification channel
    fun openNotificationChannelManager(context: Context?) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).apply {
            putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            putExtra(Settings.EXTRA_CHANNEL_ID, (context.applicationContext as MyApplication).reminderChannelId)
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    // one alarm per reminder: the id is in the intent's data
    private fun reminderIntent(context: Context, id: String) =
        Intent(context, ReminderReceiver::class.java).setData(Uri.parse("reminder://show/" + Uri.encode(id)))
}
