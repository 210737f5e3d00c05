/*
 * Decides when to start the Play in-app review flow, based on counters kept in private shared
 * preferences. Every construction records one use, and stores the first-use time if none exists.
 * promptIfEligible checks the thresholds and, once the review flow completes, runs the onPrompted
 * block, saves the prompt time and version code, and resets the use count. A first prompt needs
 * minDays since first use plus minUseTimes uses, and a later one needs minDaysReprompt since the
 * last prompt plus minUseTimes new uses.
 */
package com.evrodex.tvguideengine.ui.common

import android.app.Activity
import android.content.Context
import androidx.core.content.edit
import com.google.android.play.core.review.ReviewManagerFactory
import com.evrodex.common.logD
import java.util.concurrent.TimeUnit

class RatingManager(
    val context: Context,
    private val minUseTimes: Int = 1,
    private val minDays: Int = 1,
    private val minDaysReprompt: Int = 1,
    // prompt only if new version
    private val repromptForDifferentVersionOnly: Boolean = false
){
    companion object {
        private val timeUnit: TimeUnit = TimeUnit.DAYS
        private const val PREF_NAME = "rating_manager"
        private const val PREF_KEY_USE_TIMES = "use_times"
        private const val PREF_KEY_FIRST_USE_TIME = "first_use_time"
        private const val PREF_KEY_LAST_RATING_TIME_MILLIS = "last_rating_time"
        private const val PREF_KEY_LAST_RATED_VERSION_CODE = "last_rated_version_code"
    }

    private val applicationContext: Context = context.applicationContext

    /**
     * Each new instance counts one more use, so building two managers in one launch counts two
     * uses.
     */
    init {
        // mark this use time or set first use if prefs don't exists
        markOneUse()
        logInternals()
    }

    private fun getRatingPref() = applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * A failed lookup gives -1, and then the version check in isEligibleForRating never passes,
     * because no stored code is below -1.
     */
    private fun getVersionCode() = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    } catch (e: Exception) { -1 }

    /**
     * A stored -1 for any of these values means the value has never been written.
     */
    private fun getLastRatedVersionCode() =
        getRatingPref().getInt(PREF_KEY_LAST_RATED_VERSION_CODE, -1)

    private fun getCurrentUseTimes() = getRatingPref().getInt(PREF_KEY_USE_TIMES, 0)

    private fun getFirstUseTimeMillis() = getRatingPref().getLong(PREF_KEY_FIRST_USE_TIME, -1)

    private fun getLastRatingTimeMillis() = getRatingPref().getLong(PREF_KEY_LAST_RATING_TIME_MILLIS, -1)

    /**
     * Days are compared strictly, e.g. with minDays 1 and first use at 10:00, a call at 10:00 the
     * next day fails (24h is not > 24h) while 10:01 passes; uses must be at least minUseTimes.
     */
    private fun isEligibleForRating(): Boolean {
        return if (getLastRatingTimeMillis() == -1L){
            getFirstUseTimeMillis() > -1 &&
                    (System.currentTimeMillis() - getFirstUseTimeMillis()) > timeUnit.toMillis(minDays.toLong()) &&
                    getCurrentUseTimes() >= minUseTimes

        }else{
            (System.currentTimeMillis() - getLastRatingTimeMillis()) > timeUnit.toMillis(minDaysReprompt.toLong()) &&
                    getCurrentUseTimes() >= minUseTimes &&
                    (!repromptForDifferentVersionOnly || getLastRatedVersionCode() < getVersionCode())
        }
    }

    private fun markOneUse(){
        //mark unix time of first use if not set
        if (getFirstUseTimeMillis() == -1L){
            getRatingPref().edit {
                putLong(PREF_KEY_FIRST_USE_TIME, System.currentTimeMillis())
            }
        }
        //increment use times
        incrementUseTimes()
    }

    /**
     * Reads the stored count and writes it plus one; an unset count reads as 0, so the first use
     * stores 1.
     */
    private fun incrementUseTimes(){
        getRatingPref().edit {
            putInt(PREF_KEY_USE_TIMES, getCurrentUseTimes() + 1)
        }
    }

    /**
     * Resetting the count to 0 means a reprompt needs minUseTimes fresh uses after this prompt.
     */
    private fun markAsShown(){
        getRatingPref().edit {
            putLong(PREF_KEY_LAST_RATING_TIME_MILLIS, System.currentTimeMillis())
            putInt(PREF_KEY_LAST_RATED_VERSION_CODE, getVersionCode())
            putInt(PREF_KEY_USE_TIMES, 0)
        }
    }

    /**
     * Reports true once the launch task completes, whatever its outcome, and false when the review
     * request fails.
     */
    private fun showGoogleRatingFlow(completeListener: (shown:Boolean) -> Unit){
        val manager = ReviewManagerFactory.create(applicationContext)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { req ->
            if (req.isSuccessful) {
                // We can get the ReviewInfo object
                val reviewInfo = req.result
                logD(this, "ratingManager: review info successful")
                val flow = manager.launchReviewFlow(context as Activity, reviewInfo)
                flow.addOnCompleteListener {
                    completeListener(true)
                    logD(this, "ratingManager: flow shown")
                }
            }else{
                completeListener(false)
                logD(this, "ratingManager: there was a problem with google flow")
            }
        }
    }

    /**
     * Only the block from the latest onPrompted call is kept.
     */
    private var onPrompted: (()->Unit)? = null
    fun onPrompted(block: ()->Unit){ this.onPrompted = block }


    /**
     * Counters are changed only when the flow reported true, so a failed request leaves them as
     * they were and a later call tries again; logInternals runs before the asynchronous result
     * arrives, so it logs the values from before the prompt.
     */
    fun promptIfEligible() {
        if (isEligibleForRating()){
            showGoogleRatingFlow {
                if (it){
                    onPrompted?.invoke()
                    markAsShown()
                }
            }
        }
        logInternals()
    }

    private fun logInternals() {
        logD(this, "ratingManager: " +
                " currentUseTimes:${getCurrentUseTimes()}" +
                "  |  firstUseTime:${getFirstUseTimeMillis()}" +
                "  |  lastUseTime: ${getLastRatingTimeMillis()}" +
                "  |  lastVersionCode: ${getLastRatedVersionCode()}")

        logD(this, "ratingManager: " +
                " minUseTimes:${minUseTimes}" +
                "  |  minDays:${minDays}" +
                "  |  repromptDays: ${minDaysReprompt}" +
                "  |  repromptForLater: ${repromptForDifferentVersionOnly}")
    }



}
