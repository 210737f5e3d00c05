/*
 * Decides when to show a star-rating prompt by counting app uses in a private preferences file,
 * and records each refusal or postponement there. Builder gathers text, counts and callbacks, and
 * build() hands it to TwiceRateDialog, which creates the RateDialog fragment up front. Each show()
 * either bumps a counter and returns, or shows the fragment; the fragment's neutral and negative
 * buttons write the status and counters back to the same file. That status then decides how later
 * show() calls behave.
 */
package com.evrodex.twicedialog.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment

import com.evrodex.twicedialog.R

class TwiceRateDialog private constructor(private val builder: Builder) {

    /**
     * One fragment instance, holding the same builder and a back-reference to this object, is
     * reused by every show() and dismiss().
     */
    private val mDialog: RateDialog = RateDialog(builder, this)
    /**
     * The RateDialog button handlers open this same file by name, so both sides read and write one
     * shared status.
     */
    private val pref = builder.context.getSharedPreferences(KEY_PREF_TWICE_DIALOG, Context.MODE_PRIVATE)

    companion object {
        const val KEY_PREF_RATING_STATUS = "preference_twice_rating_status"
        const val KEY_USE_TIMES = "preferences_twice_use_time"
        // Counts uses since the last "Later" press; the neutral button resets it to 0.
        const val KEY_USE_TIMES_AFTER_POSTPONING = "preferences_twice_use_time_after_postponing"
        const val KEY_PREF_TWICE_DIALOG = "preference_twice_rate_dialog"
        const val FRAGMENT_TAG = "rate_dialog_tag"

        // Stored by name as a string, so renaming a constant would leave saved values that no
        // longer match any check in show().
        enum class RatingStatus {
            NOT_YET,
            RATED_GOOD,
            RATED_BAD,
            POSTPONED,
            REFUSED
        }
    }


    class RateDialog : DialogFragment {
        /**
         * Fragments recreated by the system use this constructor, leaving builder and
         * twiceRateDialog unset.
         */
        @Suppress("unused")
        constructor()

        internal lateinit var builder: Builder
        internal lateinit var twiceRateDialog: TwiceRateDialog

        constructor(builder: Builder, dialog: TwiceRateDialog) {
            this.builder = builder
            this.twiceRateDialog = dialog
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.twice_rate_dialog, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // restored after a configuration change without its builder: the prompt comes again on a later start
            if (!::builder.isInitialized) return dismissAllowingStateLoss()
            // Only outside taps are blocked; a back press can still cancel it, and no shown code
            // writes a status in that case.
            dialog?.setCanceledOnTouchOutside(false)

            // Optional parts (icon, message) are hidden with GONE when unset, so the layout
            // collapses around them.
            if (builder.iconDrawable != null) {
                requireView().findViewById<ImageView>(R.id.iconView).setImageResource(builder.iconDrawable!!)
                requireView().findViewById<ImageView>(R.id.iconView).visibility = VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.iconView).visibility = GONE
            }
            requireView().findViewById<TextView>(R.id.titleView).text = builder.title
            if (builder.message != null) {
                requireView().findViewById<TextView>(R.id.descriptionView).text = builder.message
                requireView().findViewById<TextView>(R.id.descriptionView).visibility = VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.descriptionView).visibility = GONE
            }
            requireView().findViewById<RatingBar>(R.id.ratingBarView).numStars = builder.starCount
            requireView().findViewById<Button>(R.id.positiveActionButton).text = builder.positiveAction
            // The positive button is handed this fragment so its handler can reach the builder
            // through it.
            requireView().findViewById<Button>(R.id.positiveActionButton).setOnClickListener(PositiveActionOnClick(this))
            requireView().findViewById<Button>(R.id.neutralActionButton).text = builder.neutralAction
            // The status is saved before the callback runs, so the callback sees POSTPONED already
            // stored.
            requireView().findViewById<Button>(R.id.neutralActionButton).setOnClickListener {
                context?.getSharedPreferences(KEY_PREF_TWICE_DIALOG, Context.MODE_PRIVATE)?.edit()?.apply {
                    putString(KEY_PREF_RATING_STATUS, RatingStatus.POSTPONED.name)
                    putInt(KEY_USE_TIMES_AFTER_POSTPONING, 0)
                    apply()
                }
                // The rating is a float cut toward zero, so 3.5 stars reaches the callback as 3.
                builder.onNeutralAction?.invoke(twiceRateDialog, requireView().findViewById<RatingBar>(R.id.ratingBarView).rating.toInt())
                dismiss()
            }
            requireView().findViewById<Button>(R.id.negativeActionButton).text = builder.negativeAction
            // REFUSED makes every later show() return at once, with no counting.
            requireView().findViewById<Button>(R.id.negativeActionButton).setOnClickListener {
                context?.getSharedPreferences(KEY_PREF_TWICE_DIALOG, Context.MODE_PRIVATE)?.edit()?.apply {
                    putString(KEY_PREF_RATING_STATUS, RatingStatus.REFUSED.name)
                    apply()
                }
                builder.onNegativeAction?.invoke(twiceRateDialog, requireView().findViewById<RatingBar>(R.id.ratingBarView).rating.toInt())
                dismiss()
            }
        }

        /**
         * Stretches the dialog window to the full width and wraps its height each time the
         * fragment resumes.
         */
        override fun onResume() {
            if (dialog!!.window != null) {
                dialog!!.window!!.setLayout(MATCH_PARENT, WRAP_CONTENT)
            }
            super.onResume()
        }
    }


    class Builder(@Suppress("MemberVisibilityCanBePrivate") internal val context: Context) {
        /**
         * Number of show() calls that only count before the first prompt; with 5, calls one to
         * five count and the sixth shows.
         */
        internal var promptAfter = 5
        /**
         * Same as promptAfter, but counted after the user chose the neutral action.
         */
        internal var postponedPromptAfter = 5
        internal var title: String = "Rate my app"
        internal var message: String? = null
        internal var starCount = 5
        internal var acceptedStarCount = -1
        internal var iconDrawable: Int? = null
        internal var positiveAction: String = "Rate"
        internal var negativeAction: String = "No, Thanks"
        internal var neutralAction: String = "Later"
        internal var supportMail: String? = null
        internal var daysBeforePrompting: Int = 0

        internal var overrideDefaultBehaviour: Boolean = false

        internal var onPositiveAction: ((dialog: TwiceRateDialog, stars: Int) -> Unit)? = null
        internal var onNegativeAction: ((dialog: TwiceRateDialog, stars: Int) -> Unit)? = null
        internal var onNeutralAction: ((dialog: TwiceRateDialog, stars: Int) -> Unit)? = null

        fun title(title: String) = apply { this.title = title }
        fun message(message: String) = apply { this.message = message }
        fun promptAfter(useTimes: Int) = apply { this.promptAfter = useTimes }
        fun postponedPromptAfter(useTimes: Int) = apply { this.postponedPromptAfter = useTimes }
        fun acceptedRating(starCount: Int) = apply { this.acceptedStarCount = starCount }
        fun supportMail(supportMail: String) = apply { this.supportMail = supportMail }
        fun iconDrawable(iconDrawableId: Int) = apply { this.iconDrawable = iconDrawableId }

        /**
         * Each call replaces both the callback and the override flag, so leaving them out sets
         * them back to null and false.
         */
        fun positiveAction(actionName: String, overrideDefault: Boolean = false, onPositiveAction: ((dialog: TwiceRateDialog, stars: Int) -> Unit)? = null) = apply {
            this.positiveAction = actionName
            this.onPositiveAction = onPositiveAction
            this.overrideDefaultBehaviour = overrideDefault
        }

        fun negativeAction(actionName: String, onNegativeAction: ((dialog: TwiceRateDialog, stars: Int) -> Unit)? = null) = apply {
            this.negativeAction = actionName
            this.onNegativeAction = onNegativeAction
        }

        fun neutralAction(actionName: String, onNeutralAction: ((dialog: TwiceRateDialog, stars: Int) -> Unit)? = null) = apply {
            this.neutralAction = actionName
            this.onNeutralAction = onNeutralAction
        }

        /**
         * The builder is shared, not copied, so changing it after build() changes the dialog.
         */
        fun build(): TwiceRateDialog = TwiceRateDialog(this)
    }

    /**
     * Must run where the builder's context is an AppCompatActivity, since the cast below throws
     * otherwise.
     */
    fun show() {
        var status = pref.getString(KEY_PREF_RATING_STATUS, RatingStatus.NOT_YET.name)
        var useTime = pref.getInt(KEY_USE_TIMES, 0)
        var useTimeAfterPostponing = pref.getInt(KEY_USE_TIMES_AFTER_POSTPONING, 0)

        // Any saved status other than NOT_YET or POSTPONED stops all prompting for good.
        if (status != RatingStatus.NOT_YET.name && status != RatingStatus.POSTPONED.name) return

        // Showing never resets this counter or the status, so once it reaches promptAfter, every
        // later call shows the dialog until a button changes the status.
        if (status == RatingStatus.NOT_YET.name && useTime < builder.promptAfter) {
            pref.edit().apply {
                putInt(KEY_USE_TIMES, ++useTime)
                apply()
            }
            return
        }
        // After "Later" the count restarts from 0; with postponedPromptAfter 5, five calls count
        // and the sixth shows.
        if (status == RatingStatus.POSTPONED.name && useTimeAfterPostponing < builder.postponedPromptAfter) {
            pref.edit().apply {
                putInt(KEY_USE_TIMES_AFTER_POSTPONING, ++useTimeAfterPostponing)
                apply()
            }
            return
        }
        // FRAGMENT_TAG names the fragment in the activity's support fragment manager.
        mDialog.show((builder.context as AppCompatActivity).supportFragmentManager, FRAGMENT_TAG)
    }

    /**
     * Closes the shown fragment without changing any saved status or counter.
     */
    fun dismiss() {
        mDialog.dismiss()
    }
}
