/*
 * Checks what MyApplication does at start: it registers two notification channels, syncs the API
 * token (first start, cached token, failed sign-in) and decides whether an app-open ad appears
 * when the process returns to the foreground. Several tests call app.onCreate() again to act as a
 * new process start. They set preferences or remote config first, so the restart sees the new
 * values. The app-open test also drives the shared process lifecycle from ProcessLifecycleOwner by
 * hand, in step with the activity, as a device would report it.
 */
package com.evrodex.tvguideengine

import android.app.Dialog
import android.app.NotificationManager
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.evrodex.tvguideengine.AppDriver.app
import com.evrodex.tvguideengine.data.TvGuideRepository
import com.evrodex.tvguideengine.data.remoteconfig.RemoteConfigRepository
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class StartUpTest : AppTest() {

    @Test
    fun startCreatesTheChannelsSyncsTheTokenAndOpensLiveNow() {
        val notifications = app.getSystemService(NotificationManager::class.java)
        // Channel ids are the package name plus a fixed suffix; the next assertion ties this id to
        // app.reminderChannelId, so changing either one fails here.
        val reminders = notifications.getNotificationChannel("${app.packageName}-tvguide-reminders")
        assertEquals(app.reminderChannelId, reminders.id)
        assertEquals("Reminders", reminders.name)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, reminders.importance)
        val general = notifications.getNotificationChannel("${app.packageName}-tvguide-general")
        assertEquals("General", general.name)
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, general.importance)

        val activity = AppDriver.launchReturning().get()
        // Polls until the sync ends in Success; only then are the token in the repository and the
        // one in preferences compared.
        AppDriver.waitFor("the API token") { app.tokenSynchronized.value is MyApplication.TokenResult.Success }
        // nothing cached on a first start: the token is read from config/apiToken, handed over and kept
        assertEquals("local-api-token", TvGuideRepository.getInstance().accessToken)
        assertEquals("local-api-token", MyPreferenceManager.getAccessToken(app))
        assertEquals(R.id.nav_home, activity.navController.currentDestination?.id)
        assertEquals("Live Now", activity.findViewById<Toolbar>(R.id.toolbar).title)
    }

    @Test
    fun aCachedTokenIsUsedAsItIsAndGetTokenWaitsForTheSync() {
        // Lets the work of the test's own first start settle before a cached token is written over
        // it.
        AppDriver.idle()
        MyPreferenceManager.persistAccessToken("cached-token", app)
        app.onCreate() // the next start of the process
        // Checked with no idling after onCreate, so the cached token reaches the repository
        // synchronously during onCreate.
        assertEquals("cached-token", TvGuideRepository.getInstance().accessToken)
        AppDriver.idle()
        // The sync keeps a cached token: it reports that same token as freshToken and does not
        // replace it with the one from config.
        assertEquals("cached-token", (app.tokenSynchronized.value as MyApplication.TokenResult.Success).freshToken)
        assertEquals("cached-token", TvGuideRepository.getInstance().accessToken)

        app.invalidateToken()
        assertNull(TvGuideRepository.getInstance().accessToken)
        // UNDISPATCHED runs getToken at once up to its first suspension, so the next line can see
        // that it waits while no sync has finished; idling then lets the new sync complete it.
        val token = CoroutineScope(Dispatchers.Main).async(start = CoroutineStart.UNDISPATCHED) { app.getToken() }
        assertFalse(token.isCompleted)
        AppDriver.idle()
        assertTrue(token.isCompleted)
        assertEquals("local-api-token", runBlocking { token.await() })
        assertEquals("local-api-token", TvGuideRepository.getInstance().accessToken)
        assertEquals("local-api-token", MyPreferenceManager.getAccessToken(app))
    }

    @Test
    fun aFailedSignInEndsTheWaitForTheToken() {
        AppDriver.idle()
        val auth = FirebaseAuth.getInstance()
        auth.signOut()
        // Makes the next sign-in fail with this exception, so the sync started by invalidateToken
        // cannot succeed.
        auth.signInError = Exception("offline")
        try {
            app.invalidateToken()
            val token = CoroutineScope(Dispatchers.Main).async(start = CoroutineStart.UNDISPATCHED) { app.getToken() }
            AppDriver.idle()
            assertTrue(app.tokenSynchronized.value is MyApplication.TokenResult.Failure)
            assertTrue(token.isCompleted)
            // A failed sync still ends the wait: getToken returns the empty string rather than
            // suspending forever or throwing.
            assertEquals("", runBlocking { token.await() })
        } finally {
            // FirebaseAuth.getInstance() is shared by the whole process, so the error is cleared
            // even when an assertion fails.
            auth.signInError = null
        }
    }

    @Test
    fun theAppOpenAdShowsOnReturnOnlyWhenEnabledForAFreeUserPastOnboarding() {
        // Moves the process lifecycle out of the resumed state, so the ON_START and ON_RESUME sent
        // in adOnReturn count as a return from the background.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP) // no activity of the app is on the screen yet
        assertNull("new user", adOnReturn())
        MyPreferenceManager.markDialogAsShown(app)
        // adConfig is a shared object that outlives this test, hence the restore in finally.
        RemoteConfigRepository.adConfig.appOpen.enabled = false
        try {
            app.onCreate()
            assertNull("disabled by remote config", adOnReturn())
        } finally {
            RemoteConfigRepository.adConfig.appOpen.enabled = true
        }
        MyPreferenceManager.setPremiumUser(app, true)
        app.onCreate()
        assertNull("premium user", adOnReturn())
        MyPreferenceManager.setPremiumUser(app, false)
        app.onCreate()
        val ad = adOnReturn()!!
        // The ad dialog's content holds a child whose class is exactly View, not a subclass.
        assertEquals(View::class.java, ad.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).javaClass)
    }

    // The app starts, goes to the background and comes back (the process lifecycle that a device reports);
    // returns the full-screen dialog that came up on the return, if any.
    private val process get() = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

    private fun adOnReturn(): Dialog? {
        val controller = AppDriver.launch()
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        AppDriver.idle()
        // Remembered so that a dialog shown at launch is not counted as the one shown on return.
        val before = ShadowDialog.getLatestDialog()
        // Activity and process events alternate in the order a device sends them: the activity
        // stops before the process does and starts before it does.
        controller.pause().stop()
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        controller.start()
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        controller.resume()
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        AppDriver.idle()
        val latest = ShadowDialog.getLatestDialog()
        // Destroys the activity and stops the process, so the next call starts again from a
        // stopped process.
        controller.pause().stop().destroy()
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        return latest?.takeIf { it !== before }
    }
}
