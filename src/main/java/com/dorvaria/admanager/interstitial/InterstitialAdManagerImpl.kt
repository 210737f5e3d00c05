package com.dorvaria.admanager.interstitial

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dorvaria.debugging.DebuggingPolicy
import com.dorvaria.debugging.Report
import com.dorvaria.utils.ExponentialBackoff

/**
 * State moves through isAdLoading, then isAdLoaded, then isAdBeingShowed once showAd is called,
 * then isAdDisplayed. mClearAd returns every flag to the cleared state.
 */
class InterstitialAdManagerImpl(
    /**
     * Manager's factory that is responsible for:
     * - Providing the triggering count
     * - Providing logic to load, show, and clear the ads
     * - Providing ads parameters ()
     */
    private val factory: ManagerFactory,
    lifecycleOwner: LifecycleOwner?
): InterstitialAdManager, LifecycleEventObserver {

    /**
     * Indicates when a new ad can be loaded
     */
    private var isAdCleared: Boolean = true

    /**
     * indicates if the manager is created or not.
     * Methods as [.requestAd] can only be called on a created manager.
     *
     * It's the manager's responsibility to create itself after being instantiated.
     */
    private var isManagerCreated = false

    /**
     * indicates what is callback that should be invoked after the currently
     * displayed ad is dismissed by the user
     */
    private var onAdDismissed: (() -> Unit)? = null

    /**
     * Callback that is invoked directly after the ad finishes loading
     */
    private var onAdLoaded: (() -> Unit)? = null

    /**
     * Callback that is invoked directly after the ad fails to load
     */
    private var onAdFailed: (() -> Unit)? = null

    /**
     * Triggering count that is set at which an interstitial ads can be shown depending on this
     * manager's triggering count
     *
     * The manager will not show ads while [.currentCount] is < this [.triggerCount]
     */
    override val triggerCount: Int
        get() = factory.triggerCount

    /**
     * Indicates at which point an ads should start being loaded (preloaded)
     * In order to avoid waiting until an ad starts loading to be able to show.
     * In general you want to set this value to a previous count of [.triggerCount] by one or two.
     * Preloading isn't applied if [.successiveLoading] is activated.
     */
    private val preloadThreshold: Int
        get() = factory.preloadThreshold

    /**
     * Indicates if ad should be loaded successively. So successive called of [.requestAd] can be faster.
     */
    private val successiveLoading: Boolean
        get() = factory.successiveLoading

    /**
     * Indicates if the triggered action should show the ad instantly
     * and retry it later if it was not ready. Or just trigger it.
     */
    private val instantAdDisplaying: Boolean
        get() = factory.instantAdDisplaying

    /**
     * Indicates the triggering counter value
     */
    override var currentCount = 0

    /**
     * Indicates if the factory finished loading the ad or not at its discretion
     * (ex: video ads, when an ad is loaded, a video associated with that ad is loaded as well,
     * so the ad counts as loaded when both factory and its underlying ad object are ready)
     */
    private var isAdLoaded = false

    /**
     * Indicates if the factory started the loading process of an ad
     */
    private var isAdLoading = false

    /**
     * Indicates if the manager asked the factory to show an ad that isn't reported as displayed yet
     */
    private var isAdBeingShowed = false

    /**
     * Indicates if an ad is displayed but not yet dismissed
     */
    private var isAdDisplayed = false

    /**
     * Indicates the manager's debugging policy
     */
    private val debuggingPolicy: DebuggingPolicy
        get() = factory.debuggingPolicy

    /**
     * Built once from the factory's policy at construction, so reassigning factory.debuggingPolicy
     * later does not rebuild it. It is declared above init because create() may run from there and
     * log.
     */
    private var report = Report(debuggingPolicy)

    override var isEnabled: Boolean = true

    private val exponentialBackoff = ExponentialBackoff(1000, 20, 2)

    init {
        // we need to ensure that manager is created in case of [lifecycleOwner] != null.
        // this is needed for the case that the manager was instantiated after the onCrate()
        // of the lifecycleOwner, so [.onStateChanged] may not be called
        if (lifecycleOwner != null && lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) && !isManagerCreated) {
            report.i(InterstitialAdManager.TAG, "manager created on constructor init block since lifecycle was already created")
            create()
        }
        // LifecycleRegistry replays ON_CREATE to a newly added observer on a created lifecycle.
        // The isManagerCreated check in onStateChanged keeps that replay from creating twice.
        lifecycleOwner?.lifecycle?.addObserver(this)
    }

    override fun requestAd(importance: Int, postponedAction: (() -> Unit)?) {
        assertCreated()
        // A disabled request neither advances currentCount nor shows anything, and its action runs
        // at once.
        if(!isEnabled) { // don't perform any ad action
            report.d(InterstitialAdManager.TAG, "isEnabled flag is set to false, ignoring request and 'instant triggering' postponed action.")
            postponedAction?.invoke()
            return
        }
        // Importance lets one request count as several. With triggerCount 3, importance 3
        // qualifies on its own, while importance 1 needs three calls. Zero leaves the count
        // unchanged.
        currentCount += importance
        report.d(InterstitialAdManager.TAG, "requesting ad, currentCount: $currentCount, triggerCount: $triggerCount")
        // With triggerCount zero or less, every enabled request qualifies.
        val shouldShow = currentCount >= triggerCount
        if (shouldShow) {
            if(instantAdDisplaying) {
                report.d(InterstitialAdManager.TAG, "Instant ad displaying required")
                when {
                    isAdLoaded -> { // ad is ready for display, show it instantly
                        when {
                            isAdBeingShowed || isAdDisplayed -> {
                                // ignore requests while ad is still displayed since they may
                                // lead to illegal ad loading state
                                if (postponedAction != null)
                                    // The count is not reset here, so the next request qualifies
                                    // again.
                                    instantInvokeAction(postponedAction)
                            }
                            else -> { // ad is loaded and ready to be shown
                                if (postponedAction != null)
                                    // Postponing must come before mShowAd. A throwing showAd
                                    // invokes onAdDismissed, which then runs the action at once
                                    // instead of losing it.
                                    postponeInvokeAction(postponedAction)
                                // The count resets only when showAd did not throw, so after a
                                // failure the next request tries again.
                                if (mShowAd()) currentCount = 0
                            }
                        }
                    }

                    // The count stays at or above triggerCount, so the first request after the
                    // load finishes shows the ad.
                    isAdLoading -> { // ad is still loading, just ignore the request
                        report.d(InterstitialAdManager.TAG, "Ad is still loading, ignoring this request since it requires instant ad displaying")
                        if (postponedAction != null)
                            instantInvokeAction(postponedAction)
                    }

                    else -> { // ad isn't loaded nor loading
                        report.d(InterstitialAdManager.TAG, "Ad not loaded nor loading, loading a new ad and ignoring request...")
                        if (postponedAction != null)
                            instantInvokeAction(postponedAction)
                        // The action runs before loading starts, so it never waits on this ad;
                        // only a later request can show it.
                        mLoadAd()
                    }
                }
            } else { // no need for instant ad display, just load then show the ad when ready
                report.d(InterstitialAdManager.TAG, "Instant ad displaying not required")
                if (postponedAction != null) {
                    // Postpone only when loadAndShow will show at once. When it must load first,
                    // the action runs now rather than after that later display.
                    if (isAdLoaded && !isAdBeingShowed && !isAdDisplayed)
                         postponeInvokeAction(postponedAction)
                    else
                        instantInvokeAction(postponedAction)
                }
                // The reset waits for a successful show, which may happen only after the load
                // completes.
                loadAndShow { currentCount = 0 }
            }
        } else {
            // check if we want to start the loading process earlier
            if(!successiveLoading && !isAdLoaded && !isAdLoading && currentCount + preloadThreshold >= triggerCount) {
                // perfect time to invoke the action since ad loading isn't an unmovable blocking operation
                postponedAction?.invoke()

                report.d(InterstitialAdManager.TAG, "preloading ad threshold reached (" + preloadThreshold + ")")
                mLoadAd()
            } else
                postponedAction?.invoke()
        }
    }

    override fun forceShowAd(resetCount: Boolean) {
        assertCreated()
        if(!isEnabled) {
            report.d(InterstitialAdManager.TAG, "isEnabled flag is set to false, ad will not show")
            return
        }
        report.d(InterstitialAdManager.TAG, "force showing ad")
        // Unlike requestAd, currentCount changes only when resetCount is true and the show
        // succeeds.
        loadAndShow {
            if(resetCount) currentCount = 0
        }
    }

    /**
     * Either load and show an ad depending on the manager's [.isAdLoaded] or just display the
     * loaded one.
     *
     * this method isn't responsible for resetting the triggering count since it's used by
     * both [.requestAd] and [.forceShowAd]
     */
    private fun loadAndShow(onSuccess: (() -> Unit)? = null) {
        if (isAdLoaded) {
            when {
                // This branch and the next only clear the ad. Nothing is shown or reloaded in this
                // call, and onSuccess is not invoked.
                isAdDisplayed -> {
                    report.wtf(InterstitialAdManager.TAG, "requesting an ad to show while another one is displayed!" +
                            " This may occur because the user is abusing the action triggering the ad, that may lead" +
                            " to on display or on dismiss callbacks not being called properly.")

                    // reload and show a new ad, if the user is the only one abusing the trigger action
                    // after reloading an ad everything should work properly
                    mClearAd()
                }

                isAdBeingShowed -> {
                    report.wtf(InterstitialAdManager.TAG, "ad is loaded but still being showed, this means that on display" +
                            " callback wasn't called properly or maybe the user was abusing clicks on the action that" +
                            " triggers the ad !Reloading and showing a new ad.")

                    // most probably an on display callback wasn't called properly
                    mClearAd()
                }

                else -> {
                    report.d(InterstitialAdManager.TAG, "ad already loaded, showing");
                    if (mShowAd()) onSuccess?.invoke()
                }
            }
        } else if (isAdLoading) {
            // check if user is not abusing the action that triggers the ad
            // in that case we keep ignoring the request even after the loading finishes
            // since a currently unfinished ad is already being showed
            if(!isAdBeingShowed) {
                report.d(InterstitialAdManager.TAG, "ad is already loading, waiting for load to finish to show the ad")
                // This replaces any earlier pending show, so only the latest caller's onSuccess
                // runs when the load ends. It runs after that load's own onCompletion.
                onAdLoaded = {
                    report.d(InterstitialAdManager.TAG, "showing ad after waiting for it to finish loading")
                    if (mShowAd()) onSuccess?.invoke()

                    // one time execution
                    onAdLoaded = null
                }
            } else {
                report.d(InterstitialAdManager.TAG, "ad is already being showed, no new loading operation is needed")
            }
        } else { // ad isn't loaded nor loading
            if (isAdDisplayed) {
                report.wtf(InterstitialAdManager.TAG, "IllegalState: ad not loaded but showing")
                mClearAd()
                return
            }
            // Set before loading so requests arriving during this load take the ignore branch
            // instead of queuing another show.
            isAdBeingShowed = true
            // On failure nothing is shown, and the failure path's mClearAd resets isAdBeingShowed.
            mLoadAd { success, e ->
                if (success && mShowAd()) {
                    report.d(InterstitialAdManager.TAG, "showing ad")
                    onSuccess?.invoke()
                }
            }
        }
    }

    /**
     * Loads an ad and prepare it for [.showAd]
     */
    private fun mLoadAd(onCompletion: ((Boolean, Exception?) -> Unit)? = null) {
        // Clears any previous ad first, so the factory is not asked to load over an uncleared one.
        if (!isAdCleared)
            mClearAd()
        report.d(InterstitialAdManager.TAG, "loading ad...")
        // Flags are set before factory.loadAd because the factory may call the listener
        // synchronously. Setting them afterwards would overwrite the loaded state it reports.
        isAdLoaded = false
        isAdLoading = true
        isAdCleared = false
        try {
            factory.loadAd(object : AdListener {

                override fun onAdDisplayed() {
                    report.d(InterstitialAdManager.TAG, "ad displayed")
                    isAdDisplayed = true
                    isAdBeingShowed = false
                }

                // there is a factory that's responsible of loading the ad
                override fun onAdLoaded() {
                    report.d(InterstitialAdManager.TAG, "ad loaded successfully")
                    isAdLoaded = true
                    isAdLoading = false

                    // onCompletion runs before the pending onAdLoaded show, and both see
                    // isAdLoaded already true.
                    onCompletion?.invoke(true, null)
                    onAdLoaded?.invoke()
                }

                override fun onAdLoadingFailed(error: Exception) {
                    report.e(InterstitialAdManager.TAG, error)

                    onAdFailed?.invoke()
                    onCompletion?.invoke(false, error)
                    mClearAd()

                    if (successiveLoading) { // retry loading an ad after a backoff
                        // A running backoff means this failure came from one of its retries, whose
                        // onCompletion reports it. Starting another backoff would duplicate the
                        // chain.
                        if(exponentialBackoff.isRunning) return
                        exponentialBackoff.tryWithBackoff(
                            {
                                mLoadAd { loaded, e ->
                                    if(isActive) {
                                        // report the retry outcome to the backoff
                                        if (loaded)
                                            success()
                                        else
                                            failure()
                                    }
                                }
                            }
                        )
                    }
                }

                override fun onAdDismissed() {
                    report.d(InterstitialAdManager.TAG, "ad dismissed")
                    // Clearing comes first, so the postponed action, which may request another ad,
                    // sees a cleared manager.
                    mClearAd()

                    // new ad should be loaded as soon as it's finished
                    onAdDismissed?.invoke()

                    if(successiveLoading)
                        mLoadAd()
                }
            })
        } catch (e: Exception) {
            // A synchronous throw from loadAd gets no backoff retry; only the listener's failure
            // path retries.
            report.e(InterstitialAdManager.TAG, e)
            onCompletion?.invoke(false, e)
            mClearAd()
        }
    }

    /**
     * Clears the currently loaded ad
     */
    private fun mClearAd() {
        report.d(InterstitialAdManager.TAG, "clearing loaded ad")
        // Factory errors are only reported. The flags below are reset regardless, so the manager
        // always returns to the cleared state.
        try {
            factory.clearAd()
        } catch (e: Exception) {
            report.e(InterstitialAdManager.TAG, e)
        }
        isAdLoaded = false
        isAdLoading = false
        isAdBeingShowed = false
        isAdDisplayed = false
        isAdCleared = true
    }

    /**
     * Shows the loaded ad through its factory; false if the factory failed, then the postponed action runs at once
     */
    private fun mShowAd(): Boolean {
        try {
            // Set before showAd because the factory may report onAdDisplayed synchronously, which
            // clears this flag.
            isAdBeingShowed = true
            factory.showAd()
        } catch (e: Exception) {
            report.e(InterstitialAdManager.TAG, e)
            isAdBeingShowed = false
            // Runs any postponed action now, since no dismissal will follow a failed show.
            onAdDismissed?.invoke()
            return false
        }
        return true
    }

    /**
     * Sets [.onAdDismissed] callback that invokes the postponed action
     * and then unsets the callback
     */
    private fun postponeInvokeAction(action: () -> Unit) {
        report.d(InterstitialAdManager.TAG, "postponing the action until ad dismissal")
        // Replaces any action still waiting, so only the latest one runs on dismissal. The wrapper
        // clears itself so a later failed show or dismissal can't run it twice.
        onAdDismissed = {
            action()
            onAdDismissed = null /* one time execution */
        }
    }

    /**
     * invoke the postponed action immediately then make sure that [.onAdDismissed] null
     */
    private fun instantInvokeAction(action: () -> Unit) {
        report.d(InterstitialAdManager.TAG, "instant postponed action invocation")
        // Also drops an action postponed by an earlier request, so it won't run at the next
        // dismissal.
        onAdDismissed = null /* no need for action postponing */
        action()
    }

    override fun create() {
        try {
            // A failing createAd is only reported, and the manager is still marked created.
            factory.createAd()
        } catch (e: Exception) {
            report.e(InterstitialAdManager.TAG, e)
        }

        // successive loading of ads
        if(successiveLoading) mLoadAd()

        // mLoadAd does not check this flag, so the successive load above starts before it is set.
        isManagerCreated = true
    }

    override fun destroy() {
        if (!isManagerCreated) {
            report.e(InterstitialAdManager.TAG, Exception("Trying to destroy a non created ad manager"))
            return
        }
        report.d(InterstitialAdManager.TAG, "destroying ad manager and its related assets")
        try {
            factory.destroyAd()
        } catch (e: Exception) {
            report.e(InterstitialAdManager.TAG, e)
        }
        exponentialBackoff.destroy()
        // create() may run again afterwards; onStateChanged uses this flag to pair ON_CREATE with
        // ON_DESTROY.
        isManagerCreated = false
    }

    private fun assertCreated() {
        // Only reports and does not throw, so the caller carries on with an uncreated manager.
        if (!isManagerCreated) {
            report.e(InterstitialAdManager.TAG,
                Exception("You can't request ads before calling create() method. " +
                        "Call onCreate() before using the manager or you can just tie the manager" +
                        "to a lifecycle by providing a lifecycleOwner on the newInstance() method"))
        }
    }

    /**
     * Other lifecycle events are ignored, and the flag checks make repeated or replayed events
     * harmless.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            if (!isManagerCreated) {
                report.i(InterstitialAdManager.TAG, "manager created on lifecycle ON_CREATE event")
                create()
            }
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            if (isManagerCreated) {
                report.i(InterstitialAdManager.TAG, "manager destroyed on lifecycle ON_DESTROY event")
                destroy()
            }
        }
    }

    companion object

}
