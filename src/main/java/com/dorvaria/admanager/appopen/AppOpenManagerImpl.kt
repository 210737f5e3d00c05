/*
 * Decides when to fetch and show an app-open ad by watching two lifecycles. Activity callbacks
 * keep currentActivity at the last started or resumed activity, and process ON_START and ON_STOP
 * drive showing and dismissal. onStart applies the optional condition block and the factory's
 * ShowAdStrategy, then calls showAppOpenAd, which shows a ready ad, prefetches one, or fetches and
 * shows at once. Loading, showing and clearing go through the ManagerFactory, whose listener
 * callbacks update isShowingAd and trigger refetches. isColdLaunch starts true and is cleared by
 * the first onStart that passes the condition block.
 */
package com.dorvaria.admanager.appopen

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.dorvaria.debugging.Report

class AppOpenManagerImpl constructor(
    private val application: Application,
    private val factory: ManagerFactory
) : AppOpenAdManager, Application.ActivityLifecycleCallbacks,
    LifecycleObserver {

    companion object {
        const val TAG = "AppOpenManager"
    }

    /**
     * Set true only in onAdShown and reset on dismissal, show failure, clearAd and onStop; while
     * true, showAppOpenAd does nothing.
     */
    private var isShowingAd = false
    /**
     * Checked first on each process start; a false result skips that start entirely, prefetch
     * included.
     */
    private var conditionalShowing: (() -> Boolean)? = null
    /**
     * Runs only after a shown ad is dismissed, not when showing fails.
     */
    private var onAdDismissed: (() -> Unit)? = null
    /**
     * fetchAd, fetchAndShow and showAd all need this activity, and clearAd and onStop finish it.
     */
    private var currentActivity: Activity? = null
    /**
     * Kept so the one-shot observer can remove itself once the activity resumes.
     */
    private var resumeListener: ResumeListener? = null

    private var report: Report
    private var isColdLaunch = false

    override fun isShowingAd(): Boolean {
        return isShowingAd
    }

    /**
     * currentActivity stays null until some activity is started or resumed after this
     * registration.
     */
    init {
        this.application.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        report = Report(factory.debuggingPolicy)
        isColdLaunch = true
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        report.d(TAG, "activity created: ${activity.javaClass.simpleName}")
    }

    override fun onActivityStarted(activity: Activity) {
        report.d(TAG, "activity started: ${activity.javaClass.simpleName}")
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        report.d(TAG, "activity resumed: ${activity.javaClass.simpleName}")
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        report.d(TAG, "activity paused: ${activity.javaClass.simpleName}")
    }

    override fun onActivityStopped(activity: Activity) {
        report.d(TAG, "activity stopped: ${activity.javaClass.simpleName}")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        report.d(TAG, "activity destroyed: ${activity.javaClass.simpleName}")
        // Compared by identity, so destroying an older activity after a newer one started keeps
        // the newer reference.
        if (currentActivity === activity) currentActivity = null
    }

    /**
     * coldLaunch matters only when no ad is ready: under OnBoth a cold launch goes to fetchAndShow
     * while a hot one only prefetches via fetchAd, and OnHotStartOnly always just prefetches.
     */
    private fun showAppOpenAd(coldLaunch: Boolean) {
        if (factory.isAdAvailable() && !isShowingAd) {
            report.d(TAG, "ad is available, showing...")
            showAd()
        } else if (!factory.isAdAvailable() && !isShowingAd) {
            if (factory.showAdStrategy is ShowAdStrategy.OnHotStartOnly || !coldLaunch) {
                report.d(TAG, "ad is not available, fetching...")
                fetchAd()
            } else {
                fetchAndShow()
            }
        }
    }

    /**
     * Needs an AppCompatActivity so its Lifecycle state can be checked; any other activity, or
     * none, only produces a report line.
     */
    private fun showAd() {
        currentActivity?.let { activity ->
            if (activity is AppCompatActivity) {
                // A not-yet-resumed activity defers showing: the listener waits for ON_RESUME,
                // removes itself and calls showAd again, which rechecks the state.
                if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    report.d(TAG, "Trying to show the ad while the app is in background, waiting for the activity to be resumed")
                    resumeListener = object : ResumeListener {
                        override fun onResumed() {
                            report.d(TAG, "resume listener triggered")
                            activity.lifecycle.removeObserver(resumeListener!!)
                            resumeListener = null
                            showAd()
                        }
                    }
                    activity.lifecycle.addObserver(resumeListener!!)
                } else {
                    report.d(TAG, "all is well, showing ad")
                    try {
                        // Exceptions thrown synchronously by the factory are caught below; the
                        // listener callbacks arrive later.
                        factory.showAd(
                            showAdListener = object : ShowAdListener {
                                override fun onAdDismissed() {
                                    report.d(TAG, "ad dismissed")
                                    // Reset before clearAd so clearAd skips its finish() branch
                                    // and only asks the factory to drop the ad.
                                    isShowingAd = false
                                    clearAd()
                                    onAdDismissed?.invoke()
                                    // OnColdStartOnly returns early on every hot start, so no
                                    // replacement is fetched; other strategies preload the next
                                    // ad.
                                    if (factory.showAdStrategy !is ShowAdStrategy.OnColdStartOnly) {
                                        fetchAd()
                                    }
                                }

                                override fun onAdFailedToShow(exception: Exception?) {
                                    report.e(TAG, exception ?: Exception("Null exception"))
                                    isShowingAd = false
                                    clearAd()
                                    if (factory.showAdStrategy !is ShowAdStrategy.OnColdStartOnly) {
                                        fetchAd()
                                    }
                                }

                                override fun onAdShown() {
                                    report.d(TAG, "ad shown")
                                    isShowingAd = true
                                }
                            },
                            activity = currentActivity!!,
                        )
                    } catch (e: Exception) {
                        report.e(TAG, e)
                    }
                }
            } else {
                report.d(TAG, "current activity is not AppCompatActivity or is null, can not show")
            }
        } ?: run {
            report.d(TAG, "current activity is not AppCompatActivity or is null, can not show")
        }
    }

    /**
     * Preloads without showing. A null currentActivity makes the !! throw, and the catch reports
     * it instead of letting it escape.
     */
    private fun fetchAd() {
        try {
            factory.fetchAd(
                loadAdListener = object : LoadAdListener {
                    override fun onAdLoaded() {
                        report.d(TAG, "ad loaded")
                    }

                    override fun onAdFailedToLoad(exception: Exception?) {
                        report.e(TAG, exception ?: Exception("Null exception"))
                    }
                },
                activity = currentActivity!!
            )
        } catch (e: Exception) {
            report.e(TAG, e)
        }
    }

    /**
     * Reached only on a cold launch with no ad ready and a strategy other than OnHotStartOnly;
     * drops any old ad, then shows as soon as loading succeeds.
     */
    private fun fetchAndShow() {
        report.d(TAG, "fetching and showing...")
        clearAd()
        try {
            factory.fetchAd(
                loadAdListener = object : LoadAdListener {
                    override fun onAdLoaded() {
                        report.d(TAG, "ad loaded")
                        showAd()
                    }

                    override fun onAdFailedToLoad(exception: Exception?) {
                        report.e(TAG, exception ?: Exception("Null exception"))
                    }
                },
                activity = currentActivity!!
            )
        } catch (e: Exception) {
            report.e(TAG, e)
        }
    }

    /**
     * An ad still marked as showing gets the current activity finished and the flag reset; the
     * factory is asked to drop its ad either way.
     */
    private fun clearAd() {
        if (isShowingAd()) {
            currentActivity?.finish()
            isShowingAd = false
            report.d(TAG, "Ad already showing, dismissing ad")
        }
        try {
            factory.clearAd()
        } catch (e: Exception) {
            report.e(TAG, e)
        }
        report.d(TAG, "Ad cleared")
    }

    /**
     * Driven by ProcessLifecycleOwner, so this runs when the app as a whole comes to the
     * foreground, not for each activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {
        report.d(TAG, "app started")
        // With no block set, invoke yields null, which is not false, so showing proceeds.
        if (conditionalShowing?.invoke() == false) {
            report.d(TAG, "conditional showing prevention")
            return
        }
        if (factory.showAdStrategy is ShowAdStrategy.OnColdStartOnly) {
            if (!isColdLaunch) {
                report.i(TAG, "Strategy: OnColdStartOnly, preventing hot start ad from showing")
                isColdLaunch = false
                return
            } else {
                report.i(TAG, "Strategy: OnColdStartOnly, showing ad for cold start")
            }
        }
        if (factory.showAdStrategy is ShowAdStrategy.OnHotStartOnly) {
            // On a cold launch this strategy only prefetches when no ad is ready, so one is in
            // place for the first hot start.
            if (isColdLaunch) {
                report.i(TAG, "Strategy: OnHotStartOnly, skipping cold start ad showing")
                if (!factory.isAdAvailable()) showAppOpenAd(isColdLaunch)
                isColdLaunch = false
                return
            } else {
                report.i(TAG, "Strategy: OnHotStartOnly, showing ad for hot start")
            }
        }
        if (factory.showAdStrategy is ShowAdStrategy.OnBoth) {
            report.i(TAG, "Strategy: OnBoth, proceeding normally")
        }
        if (factory.isAdAvailable()) {
            showAppOpenAd(isColdLaunch)
            isColdLaunch = false
        } else {
            // The delay applies to any start that finds no ad ready, not only cold ones.
            // isColdLaunch is read when the Runnable fires, and showing is skipped if no activity
            // exists by then; zero or less shows immediately.
            if (factory.coldStartPostDelayMillis > 0) {
                Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                    override fun run() {
                        if (currentActivity != null) {
                            showAppOpenAd(isColdLaunch)
                        }
                        isColdLaunch = false
                    }
                }, factory.coldStartPostDelayMillis)
            } else {
                showAppOpenAd(isColdLaunch)
                isColdLaunch = false
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStop() {
        // Acts only when the factory asks for dismissal on background and an ad is marked as
        // showing; the flag is reset before clearAd so finish() is not called twice.
        if (factory.dismissAdWhenBackgrounded && isShowingAd()) {
            report.d(TAG, "dismiss when backgrounded")
            currentActivity?.finish()
            isShowingAd = false
            clearAd()
        }
        report.d(TAG, "app stopped")
    }

    /**
     * Only the latest block is kept; it is read on every process start.
     */
    override fun conditionalShowing(conditionBlock: () -> Boolean) {
        conditionalShowing = conditionBlock
    }

    override fun onAdDismissed(block: () -> Unit) {
        onAdDismissed = block
    }
}
