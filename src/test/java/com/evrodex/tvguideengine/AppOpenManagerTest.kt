/*
 * Drives the app-open ad manager under Robolectric through a cold start by hand. The process
 * lifecycle is set to CREATED, the manager is created, and a splash activity is opened. A start
 * event follows, then a second activity opens while the splash closes before the fetch delay runs
 * out. The Factory never has an ad and never shows one, so the only thing the test checks is the
 * list of activities handed to fetchAd. That list must hold just the second activity.
 */
package com.evrodex.tvguideengine

import android.app.Activity
import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.dorvaria.admanager.appopen.AppOpenAdManager
import com.dorvaria.admanager.appopen.LoadAdListener
import com.dorvaria.admanager.appopen.ManagerFactory
import com.dorvaria.admanager.appopen.ShowAdListener
import com.dorvaria.admanager.appopen.ShowAdStrategy
import com.dorvaria.debugging.DebuggingPolicy
import com.evrodex.tvguideengine.AppDriver.idleFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// The app-open manager fetches and shows its ad on the activity that is on the screen.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppOpenManagerTest {

    /**
     * Test factory handed to the manager: isAdAvailable is always false, showAd does nothing, and
     * fetchAd only appends its activity, so fetchedOn records the target and order of every fetch.
     */
    private class Factory : ManagerFactory {
        override val debuggingPolicy = DebuggingPolicy.Ignore
        /**
         * The test waits exactly this long with idleFor(1000) after the start event, so a change
         * here needs the same change to that wait.
         */
        override var coldStartPostDelayMillis = 1000L
        override var dismissAdWhenBackgrounded = false
        override var showAdStrategy: ShowAdStrategy = ShowAdStrategy.OnBoth
        val fetchedOn = mutableListOf<Activity>()

        override fun isAdAvailable() = false
        override fun fetchAd(loadAdListener: LoadAdListener, activity: Activity) { fetchedOn += activity }
        override fun showAd(showAdListener: ShowAdListener, activity: Activity) {}
        override fun clearAd() {}
    }

    @Test
    fun aSplashClosedAfterTheNextActivityOpenedLeavesThatActivityToTheAd() {
        // The process lifecycle is cast to its registry so the test can set its state and send
        // events itself; it is put in CREATED before the manager exists, so the ON_START sent
        // later is the first start the manager sees.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.currentState = Lifecycle.State.CREATED
        val factory = Factory()
        AppOpenAdManager.create(RuntimeEnvironment.getApplication(), factory)
        val splash = Robolectric.buildActivity(Activity::class.java).setup()
        process.handleLifecycleEvent(Lifecycle.Event.ON_START) // cold start: the ad is fetched a second later
        val main = Robolectric.buildActivity(Activity::class.java).setup()
        // The splash is destroyed before the delay elapses, so when the fetch runs only main is
        // left, and the assertion expects exactly one fetch, on main.
        splash.pause().stop().destroy()
        idleFor(1000)
        assertEquals(listOf(main.get()), factory.fetchedOn)
        // Closes main and sends ON_STOP so the process lifecycle, set by hand above, ends in the
        // background.
        main.pause().stop().destroy()
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }
}
