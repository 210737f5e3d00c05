/*
 * Tests reminders. On a channel's schedule, the reminder button opens a lead-time dialog. The
 * choice is stored as a row in the DBShow table and scheduled as an alarm, a second tap cancels
 * both, and a fired alarm posts a notification on the reminder channel. remind performs the
 * tap-and-choose step, and reminders polls the table because it is written on another thread. The
 * second test checks that shows already started or ended get no reminder, no alarm and no dialog.
 */
package com.evrodex.tvguideengine

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.evrodex.tvguideengine.AppDriver.app
import com.evrodex.tvguideengine.AppDriver.idleFor
import com.evrodex.tvguideengine.data.AppDatabase
import com.evrodex.tvguideengine.domain.domainmodel.Channel
import com.evrodex.tvguideengine.domain.domainmodel.Show
import com.evrodex.tvguideengine.ui.showdetails.ReminderLogic
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@Config(qualifiers = "w411dp-h1400dp")
class ReminderTest : AppTest() {

    /**
     * A getter, so each use takes a fresh shadow of the system AlarmManager.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    @Test
    fun aReminderIsScheduledStoredCancelledAndPostedOnTheRemindersChannel() {
        val activity = openChannel("101")
        // Tomorrow's tab is used so the chosen show has not started yet.
        activity.findViewById<TabLayout>(R.id.dayTabLayout).getTabAt(1)!!.select()
        lateinit var row: View
        // Polls until some shown list has a first child with a reminder button, and keeps that
        // child as the row.
        AppDriver.waitFor("tomorrow's schedule", 60_000) {
            idleFor(1000)
            AppDriver.shown<RecyclerView>(activity.findViewById(R.id.dayViewPager)).firstNotNullOfOrNull { list ->
                list.getChildAt(0)?.takeIf { it.findViewById<View>(R.id.reminderButton) != null }
            }?.also { row = it } != null
        }
        val title = row.findViewById<TextView>(R.id.showTitle).text.toString()
        val button = row.findViewById<View>(R.id.reminderButton)

        remind(button, 2) // "10 minutes before"
        assertEquals("You will get notified 10 minutes before", ShadowToast.getTextOfLatestToast())
        assertTrue(button.isActivated)
        val stored = reminders { it.size == 1 }.single()
        assertEquals(title, stored.title)
        assertEquals(10, stored.prior)
        // start is in seconds. The 10-minute lead subtracts 600 s, and the product converts to
        // milliseconds: start 1,000,000 gives (1,000,000 − 600) × 1000 = 999,400,000.
        assertEquals((stored.start - 600) * 1000, alarms.scheduledAlarms.single().triggerAtTime)

        button.performClick() // a second tap cancels
        AppDriver.idle()
        assertEquals("Reminder canceled for this show", ShadowToast.getTextOfLatestToast())
        assertFalse(button.isActivated)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        // Waits until the cancelled reminder's row is gone from the table.
        reminders { it.isEmpty() }

        remind(button, 0) // "When show starts"
        val alarm = alarms.scheduledAlarms.single()
        // With "When show starts" there is no lead, so the trigger is exactly start × 1000.
        assertEquals(reminders { it.size == 1 }.single().start * 1000, alarm.triggerAtTime)
        alarms.fireAlarm(alarm)
        AppDriver.idle()
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(app.reminderChannelId, notification.channelId)
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Starting now on Evro One", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Once the alarm fires, the reminder's row is removed.
        reminders { it.isEmpty() }
    }

    @Test
    fun aShowThatHasStartedOrEndedGetsNoReminder() {
        val activity = openChannel("101")
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // Kept so the identity check below can prove that no new dialog, such as a lead-time
        // picker, was opened.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(menu.findItem(R.id.action_reminder).isVisible)
        menu.performIdentifierAction(R.id.action_reminder, 0) // the show on air now
        assertEquals("This show has already started", ShadowToast.getTextOfLatestToast())

        val now = System.currentTimeMillis() / 1000
        val ended = Show(paId = "ended", title = "Old news", startTimeStamp = now - 7200, endTimeStamp = now - 3600)
        // Calls the reminder logic directly with a throwaway View and a show that ran from two
        // hours ago to one hour ago, timed in seconds.
        ReminderLogic.reminderLogic(activity, View(activity), ended, Channel(name = "Evro One", id = "101"))
        assertEquals("This show has already ended", ShadowToast.getTextOfLatestToast())
        AppDriver.idle()
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
        assertTrue(reminders { true }.isEmpty())
    }

    /**
     * One DBShow row: start is the show's start in seconds, and prior is the lead time in minutes.
     */
    private class Stored(val title: String, val start: Long, val prior: Int)

    /**
     * Launches straight into a channel through the channelId extra and waits until its name is in
     * the toolbar, then idles so the schedule can settle.
     */
    private fun openChannel(id: String): MainActivity {
        val activity = AppDriver.launchReturning { putExtra("channelId", id) }.get()
        AppDriver.waitFor("the channel", 60_000) { activity.findViewById<Toolbar>(R.id.toolbar).title == "Evro One" }
        idleFor(1000)
        return activity
    }

    // taps the reminder button and picks the lead time at [choice] in the dialog that asks it
    private fun remind(button: View, choice: Int) {
        button.performClick()
        AppDriver.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // Clicks the list item at position choice, so the index picks the option by its place in
        // the dialog's list.
        dialog.listView.performItemClick(null, choice, choice.toLong())
        AppDriver.idle()
    }

    // the stored reminders, once they satisfy [ready] (the database is written on another thread)
    private fun reminders(ready: (List<Stored>) -> Boolean): List<Stored> {
        lateinit var rows: List<Stored>
        AppDriver.waitFor("the stored reminders", 60_000) {
            // Each poll re-runs the query. use closes the cursor, and generateSequence stops at
            // the first false moveToNext, so rows always comes from the attempt that satisfied
            // ready.
            rows = AppDatabase.getDatabase(app).openHelper.readableDatabase
                .query("SELECT title, start_time_stamp, prior FROM DBShow").use { cursor ->
                    generateSequence { if (cursor.moveToNext()) Stored(cursor.getString(0), cursor.getLong(1), cursor.getInt(2)) else null }.toList()
                }
            ready(rows)
        }
        return rows
    }
}
