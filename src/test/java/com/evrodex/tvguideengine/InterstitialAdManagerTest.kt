/*
 * Drives the interstitial manager with a test factory that counts loads and shows, can throw on
 * either, and keeps the last listener. Each test fires the loaded, dismissed or failed callbacks
 * itself. The tests call requestAd with a cost and an optional action. They then check the load
 * and show counts, the manager's currentCount and which actions ran, recorded in done. The retry
 * test advances the looper with idleFor to step through the growing delays.
 */
package com.evrodex.tvguideengine

import android.app.Application
import com.dorvaria.admanager.interstitial.AdListener
import com.dorvaria.admanager.interstitial.InterstitialAdManager
import com.dorvaria.admanager.interstitial.ManagerFactory
import com.dorvaria.debugging.DebuggingPolicy
import com.evrodex.tvguideengine.AppDriver.idleFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The rules of the interstitial manager: action costs add up to the trigger count, the ad is preloaded just before,
// the action waits for the shown ad to be closed, a disabled manager only runs the action, and a failed load of a
// successively loading manager is retried after growing delays.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InterstitialAdManagerTest {

    /**
     * With a trigger of 6 and a threshold of 1, the request that brings the count to 5 starts a
     * load, and one reaching 6 shows an ad if it has loaded.
     */
    private class Factory(instant: Boolean, successive: Boolean) : ManagerFactory() {
        override val triggerCount = 6
        override var debuggingPolicy: DebuggingPolicy = DebuggingPolicy.Ignore
        override var preloadThreshold = 1
        override var successiveLoading = successive
        override var instantAdDisplaying = instant
        lateinit var listener: AdListener
        var loads = 0
        var shows = 0
        var loadError: Exception? = null
        var showError: Exception? = null

        override fun createAd() {}
        /**
         * The listener is stored only after a load that doesn't throw.
         */
        override fun loadAd(adListener: AdListener) { loads++; loadError?.let { throw it }; listener = adListener }
        /**
         * A show that doesn't throw reports the ad as displayed straight away.
         */
        override fun showAd() { shows++; showError?.let { throw it }; listener.onAdDisplayed() }
        override fun clearAd() {}
        override fun destroyAd() {}
    }

    /**
     * Each action appends its label, so the list records which actions ran and in what order.
     */
    private val done = mutableListOf<String>()

    @Test
    fun costsAddUpToTheTriggerAndTheActionWaitsForTheAd() {
        val factory = Factory(instant = true, successive = false)
        val manager = InterstitialAdManager.newInstance(factory).apply { create() }

        manager.requestAd(3) { done += "a" }
        assertEquals(0, factory.loads)
        // 3 + 2 makes 5, one short of 6 with a threshold of 1, so the load starts here.
        manager.requestAd(2) { done += "b" } // one short of the trigger: preload
        assertEquals(1, factory.loads)
        manager.requestAd(1) { done += "c" } // trigger reached while loading: no ad, the count stays
        assertEquals(listOf("a", "b", "c"), done)
        // No ad was shown, so the count stays at 6 and the first request after the ad loads shows
        // it.
        assertEquals(6, manager.currentCount)

        factory.listener.onAdLoaded()
        manager.requestAd(1) { done += "d" }
        assertEquals(1, factory.shows)
        // Showing the ad resets the count to 0, and d is held back until the ad is dismissed.
        assertEquals(0, manager.currentCount)
        assertEquals(listOf("a", "b", "c"), done)
        factory.listener.onAdDismissed()
        assertEquals(listOf("a", "b", "c", "d"), done)

        manager.isEnabled = false
        // Disabled, the manager runs each action at once and neither shows nor counts.
        repeat(3) { manager.requestAd(3) { done += "e" } }
        assertEquals(1, factory.shows)
        assertEquals(0, manager.currentCount)
        assertEquals(3, done.count { it == "e" })
    }

    @Test
    fun requestsPastThePreloadThresholdKeepTheAdThatIsLoading() {
        // With a threshold of 2 the load starts at 4; the request that brings the count to 5 must
        // not start another.
        val factory = Factory(instant = true, successive = false).apply { preloadThreshold = 2 }
        val manager = InterstitialAdManager.newInstance(factory).apply { create() }
        manager.requestAd(4)
        manager.requestAd(1)
        assertEquals(1, factory.loads)
    }

    @Test
    fun aRequestWhileTheAdIsOnScreenOnlyRunsItsAction() {
        val factory = Factory(instant = true, successive = false)
        val manager = InterstitialAdManager.newInstance(factory).apply { create() }
        // 5 then 1 reaches the trigger with a loaded ad, so the ad is shown, and the request of 6
        // comes while it is displayed.
        manager.requestAd(5)
        factory.listener.onAdLoaded()
        manager.requestAd(1)
        manager.requestAd(6) { done += "a" }
        assertEquals(listOf("a"), done)
        assertEquals(1, factory.loads)
    }

    @Test
    fun aLoadThatThrowsLeavesTheNextRequestFreeToLoad() {
        val factory = Factory(instant = true, successive = false).apply { loadError = Exception("no ad object") }
        val manager = InterstitialAdManager.newInstance(factory).apply { create() }
        // After the thrown load, the next request that reaches the threshold must start a new
        // load.
        manager.requestAd(5)
        factory.loadError = null
        manager.requestAd(1)
        assertEquals(2, factory.loads)
    }

    @Test
    fun aShowThatThrowsRunsTheActionAndKeepsTheCount() {
        val factory = Factory(instant = true, successive = false).apply { showError = Exception("no activity") }
        val manager = InterstitialAdManager.newInstance(factory).apply { create() }
        manager.requestAd(5)
        factory.listener.onAdLoaded()
        manager.requestAd(1) { done += "a" }
        assertEquals(listOf("a"), done)
        // The failed show keeps the count at 6, so one more request of cost 1 reaches the trigger
        // again.
        assertEquals(6, manager.currentCount)
        factory.showError = null
        manager.requestAd(1)
        assertEquals(2, factory.shows) // the next request shows the ad
    }

    @Test
    fun withoutInstantDisplayTheTriggeredAdShowsOnceLoadedAndFailedLoadsAreRetried() {
        val factory = Factory(instant = false, successive = true)
        val manager = InterstitialAdManager.newInstance(factory).apply { create() }
        // Successive loading starts a load as soon as the manager is created.
        assertEquals(1, factory.loads) // successive loading starts at once

        factory.listener.onAdLoadingFailed(Exception("no fill"))
        // The first retry comes after 1000 ms and the second after 2000 ms, as the following
        // checks show.
        idleFor(1000)
        assertEquals(2, factory.loads)
        factory.listener.onAdLoadingFailed(Exception("no fill"))
        idleFor(1000)
        assertEquals(2, factory.loads) // the next try waits twice as long
        idleFor(1000)
        assertEquals(3, factory.loads)

        manager.requestAd(6) { done += "a" }
        // Without instant display the action runs at once, and the ad is shown when it finishes
        // loading, which resets the count.
        assertEquals(listOf("a"), done) // the ad isn't ready: the action doesn't wait for it
        assertEquals(0, factory.shows)
        factory.listener.onAdLoaded()
        assertEquals(1, factory.shows)
        assertEquals(0, manager.currentCount)
        // Ten more seconds of idle time bring no further load while the shown ad hasn't been
        // dismissed.
        idleFor(10_000)
        assertEquals(3, factory.loads)
    }
}
