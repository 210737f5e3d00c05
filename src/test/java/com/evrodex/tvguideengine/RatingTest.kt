/*
 * Tests rating prompts. The first test launches repeatedly and finds the rate dialog by its
 * fragment tag. The second test seeds the "rating_manager" preferences and checks that a failed
 * review flow leaves the counters unchanged. The third test feeds Firebase in-app messages and
 * counts the logged analytics events. start launches and drains pending work, so any dialog
 * transaction has run before it returns.
 */
package com.evrodex.tvguideengine

import android.content.Context
import android.content.res.Configuration
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.evrodex.tvguideengine.AppDriver.app
import com.evrodex.tvguideengine.AppDriver.idle
import com.evrodex.tvguideengine.AppDriver.tap
import com.evrodex.tvguideengine.AppDriver.waitFor
import com.evrodex.twicedialog.dialog.TwiceRateDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.InAppMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class RatingTest : AppTest() {

    private fun start(): MainActivity {
        return AppDriver.launchReturning().get().also { idle() }
    }

    /**
     * Returns null when no fragment carries the rate dialog's tag.
     */
    private fun rateDialog(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentByTag(TwiceRateDialog.FRAGMENT_TAG) as DialogFragment?

    @Test
    fun theRatePromptComesOnTheSecondStartOutlivesARotationAndAGoodRatingOpensThePlayStore() {
        // There is no prompt on the first start; the next launch shows it.
        assertNull(rateDialog(start()))
        val rotated = AppDriver.launch().also { idle() }
        assertTrue(rateDialog(rotated.get())!!.isAdded)
        // After rotating to landscape, the recreated activity holds no prompt, and the following
        // start shows it again.
        rotated.configurationChange(Configuration(app.resources.configuration).apply {
            orientation = Configuration.ORIENTATION_LANDSCAPE
        })
        idle()
        assertNull(rateDialog(rotated.get()))
        val view = rateDialog(start())!!.requireView()
        assertEquals("App rating", view.findViewById<TextView>(com.evrodex.twicedialog.R.id.titleView).text)
        // A 4-star rating followed by "Rate it" must start an activity whose data is the store
        // page for this app's package name.
        view.findViewById<RatingBar>(com.evrodex.twicedialog.R.id.ratingBarView).rating = 4f
        tap(view, "Rate it")
        assertEquals("market://details?id=${app.packageName}", shadowOf(app).nextStartedActivity.dataString)
        // Once rated, a further start shows no prompt.
        assertNull(rateDialog(start()))
    }

    @Test
    fun theInAppReviewIsAskedOfAReturningUserAfterShowDetailsAndNotCountedWhenPlayCantShowIt() {
        val prefs = app.getSharedPreferences("rating_manager", Context.MODE_PRIVATE)
        // Seeds the first use to two days ago (2 × 86,400,000 ms) so this start counts as a
        // returning user.
        prefs.edit().putLong("first_use_time", System.currentTimeMillis() - 2 * 86_400_000L).commit()
        val activity = start()
        assertEquals(1, prefs.getInt("use_times", 0))
        // Waits for a channel row, then taps it by its text to open the show details.
        waitFor("Live Now") { AppDriver.shown<TextView>(activity.window.decorView).any { it.id == R.id.channelName } }
        AppDriver.shown<TextView>(activity.window.decorView).first { it.id == R.id.channelName }.let { tap(activity.window.decorView, it.text.toString()) }
        assertEquals(R.id.nav_detail, activity.navController.currentDestination?.id)
        // Going back from details is where the review flow runs. Here it logs a failure, and both
        // last_rating_time (default -1) and use_times must stay as they were.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(ShadowLog.getLogsForTag("RatingManager").any { it.msg.contains("problem with google flow") })
        assertEquals(-1L, prefs.getLong("last_rating_time", -1L))
        assertEquals(1, prefs.getInt("use_times", 0))
    }

    @Test
    fun inAppMessagesOfTheRatingCampaignAreCounted() {
        val analytics = FirebaseAnalytics.getInstance(app)
        val messaging = FirebaseInAppMessaging.getInstance()
        // A message whose dialog_type is not "rating" must log neither rating event.
        messaging.displayTestMessage(InAppMessage(mapOf("dialog_type" to "promo")), Action("https://tvguide.example/plans"))
        assertTrue(analytics.loggedEvents.none { it.name == "show_rate_dialog" || it.name == "rate_the_app" })

        messaging.displayTestMessage(InAppMessage(mapOf("dialog_type" to "rating")), Action("https://tvguide.example/rate"))
        assertEquals(1, analytics.loggedEvents.count { it.name == "show_rate_dialog" })
        val rated = analytics.loggedEvents.single { it.name == "rate_the_app" }.params!!
        // The version name and version code are compared as one pair, so either mismatch fails the
        // assertion.
        assertEquals("1.0" to "1", rated.getString("app_version_name") to rated.getString("app_version_code"))
    }
}
