/*
 * Checks the Reminders screen. A reminder for the first show in tomorrow's "World Report"
 * schedule, fetched straight from the repository, is stored through NotificationHelper. The screen
 * must then list it with its lead time and day, open the show's details on tap, keep the reminder
 * after returning, and delete it through the row menu's confirmation dialog.
 */
package com.evrodex.tvguideengine

import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import com.evrodex.tvguideengine.AppDriver.app
import com.evrodex.tvguideengine.AppDriver.idle
import com.evrodex.tvguideengine.AppDriver.visibleText
import com.evrodex.tvguideengine.AppDriver.waitFor
import com.evrodex.tvguideengine.data.TvGuideRepository
import com.evrodex.tvguideengine.data.mapper.NullableInputListMapper
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.evrodex.tvguideengine.notification.NotificationHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

class RemindersScreenTest : AppTest() {

    @Test
    fun storedReminderIsListedOpensDetailsAndIsDeleted() {
        val activity = AppDriver.launchReturning().get()
        val schedule = TvGuideRepository.getInstance().fetchChannelSchedule(
            "World Report", LocalDate.now().plusDays(1).toString(),
            MyPreferenceManager.getProvider(app), MyPreferenceManager.getRegions(app)
        ).execute().body()!!
        // single requires the schedule to map to exactly one channel.
        val channel = NullableInputListMapper().map(schedule).single()
        val show = channel.shows.first()
        // Scheduled 600 s before the start with a prior of 10, which the list should show as "10m
        // before".
        NotificationHelper.scheduleNotification(show.startTimeStamp - 600, 10, show, channel, activity)

        AppDriver.openFromDrawer(activity, "Reminders")
        val root = activity.window.decorView
        waitFor("the stored reminder") { show.title in visibleText(root) }
        assertTrue("10m before" in visibleText(root))
        // The row carries a day-and-time line followed by the channel name on a new line.
        assertTrue(visibleText(root).any { it.startsWith("Tomorrow at ") && it.endsWith("\nWorld Report") })

        AppDriver.tap(root, show.title)
        waitFor("the show's details") { activity.supportActionBar?.title == "World Report" }
        assertEquals(R.id.nav_detail, activity.navController.currentDestination?.id)

        activity.onBackPressedDispatcher.onBackPressed()
        waitFor("the reminders again") { show.title in visibleText(root) }
        // Opening the details and coming back must leave the reminder scheduled.
        assertTrue(NotificationHelper.isReminderScheduled(show.paId, app))
        AppDriver.shown<ImageButton>(root).single { it.id == R.id.popupMenu }.performClick()
        idle()
        // The confirmation is taken as the last AlertDialog shown, and its positive button
        // confirms the delete.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the reminder gone") { "No reminders" in visibleText(root) }
        assertFalse(show.title in visibleText(root))
        assertFalse(NotificationHelper.isReminderScheduled(show.paId, app))
    }
}
