/*
 * Tests the Settings screen. dialogRoot returns the decor view of the latest dialog, so tap can
 * pick an option inside it. The tests change the time format, home tab and dark theme and check
 * where each is kept. They also check the links to the reminder channel's settings, the privacy
 * page and the developer menu, and that a dark-theme user is asked about the theme once at launch.
 */
package com.evrodex.tvguideengine

import android.provider.Settings
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import com.evrodex.tvguideengine.AppDriver.app
import com.evrodex.tvguideengine.AppDriver.idle
import com.evrodex.tvguideengine.AppDriver.tap
import com.evrodex.tvguideengine.AppDriver.visibleText
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.evrodex.tvguideengine.helper.defaultSystemTheme
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@Config(qualifiers = "w411dp-h1200dp")
class SettingsTest : AppTest() {

    /**
     * The latest dialog must have a window; !! throws otherwise.
     */
    private fun dialogRoot() = ShadowDialog.getLatestDialog().window!!.decorView

    @Test
    fun timeFormatHomeTabAndThemeAreChangedAndKept() {
        val activity = AppDriver.openSettings()
        val root = activity.window.decorView
        tap(root, "Time format")
        tap(dialogRoot(), "24 hour")
        assertTrue("24 hour" in visibleText(root))
        assertEquals(24, MyPreferenceManager.retrieveTimeSystem(app))
        assertTrue(FirebaseAnalytics.getInstance(app).loggedEvents.any { it.name == "change_time_format" })

        tap(root, "Home tab")
        tap(dialogRoot(), "Favorites")
        assertEquals("Change will apply on restart", ShadowToast.getTextOfLatestToast())
        // The toast says the home tab applies on restart, so the check uses a new launch, which
        // must open on Favorites.
        assertEquals(R.id.nav_favorites, AppDriver.launch().get().navController.currentDestination?.id)

        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // Turning on the dark theme must set the night mode and record it in both preference
        // stores.
        tap(root, "Dark theme")
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertTrue(prefs.getBoolean("enable_dark_mode", false))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, MyPreferenceManager.getDarkModePref(app))
    }

    @Test
    fun settingsOpenTheNotificationChannelThePrivacyPolicyAndTheDeveloperMenu() {
        val activity = AppDriver.openSettings()
        val root = activity.window.decorView
        val texts = visibleText(root)
        assertTrue("Manage notifications" in texts)
        // Only the link to the system's channel settings is shown; the individual reminder
        // controls are absent.
        assertFalse(listOf("Reminder notifications", "Sound", "Vibration").any { it in texts })
        tap(root, "Manage notifications")
        val channelSettings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channelSettings.action)
        assertEquals(app.reminderChannelId, channelSettings.getStringExtra(Settings.EXTRA_CHANNEL_ID))

        tap(root, "Privacy policy")
        // Exactly one WebView must be shown, and it must have loaded the privacy_url string.
        val page = AppDriver.shown<WebView>(root).single()
        assertEquals(app.getString(R.string.privacy_url), shadowOf(page).lastLoadedUrl)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()

        tap(root, "Developer menu")
        tap(root, "Premium congratulation dialog")
        assertTrue("Congratulations !" in visibleText(dialogRoot()))
    }

    @Test
    fun darkThemeUsersAreAskedOnceWhetherToKeepIt() {
        // Dark mode is enabled in preferences before launch so the theme prompt appears.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_dark_mode", true).commit()
        AppDriver.launchReturning()
        idle()
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue("Dark Theme" in visibleText(prompt.window!!.decorView))
        // The neutral button resets the theme to defaultSystemTheme, both live and in the stored
        // preference.
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        assertEquals(defaultSystemTheme(), AppCompatDelegate.getDefaultNightMode())
        assertEquals(defaultSystemTheme(), MyPreferenceManager.getDarkModePref(app))

        AppDriver.launch()
        idle()
        // The dialogs counted cover both launches, so a total of one means the second start asked
        // nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is AlertDialog })
    }
}
