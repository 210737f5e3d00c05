/*
 * Handles the rating dialog's positive button. A zero rating is refused; otherwise RATED_BAD or
 * RATED_GOOD is saved in the dialog's shared preferences by comparing the stars with the builder's
 * acceptedStarCount. Unless overrideDefaultBehaviour is set, a low rating gets a support-mail
 * snackbar and an accepted one calls IntentUtil.openAppPlayStore. The rating then goes to
 * onPositiveAction and the dialog is dismissed.
 */
package com.evrodex.twicedialog.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.RatingBar
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.evrodex.twicedialog.R
import com.evrodex.twicedialog.dialog.TwiceRateDialog.Companion.RatingStatus
import com.evrodex.twicedialog.utils.IntentUtil

internal class PositiveActionOnClick(val rateDialog: TwiceRateDialog.RateDialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val ratingBar = rateDialog.view!!.findViewById<RatingBar>(R.id.ratingBarView)
        // A RatingBar reports 0 when no star is selected, and the dialog stays open until one is.
        if (ratingBar.rating == 0F) {
            Toast.makeText(rateDialog.context, "Give a rating first", Toast.LENGTH_LONG).show()
        } else {
            // With acceptedStarCount 4, 3.5 stars is stored as RATED_BAD and 4.0 as RATED_GOOD;
            // nothing is saved if the dialog has no context.
            rateDialog.context?.getSharedPreferences(TwiceRateDialog.KEY_PREF_TWICE_DIALOG, Context.MODE_PRIVATE)
                ?.edit()
                ?.let { editor ->
                    val status =
                        if (rateDialog.view!!.findViewById<RatingBar>(R.id.ratingBarView).rating < rateDialog.builder.acceptedStarCount) RatingStatus.RATED_BAD
                        else RatingStatus.RATED_GOOD
                    editor.putString(TwiceRateDialog.KEY_PREF_RATING_STATUS, status.name)
                    editor.apply()
                }
            if (!rateDialog.builder.overrideDefaultBehaviour) {
                val rating =
                    rateDialog.view!!.findViewById<RatingBar>(R.id.ratingBarView).rating
                if (rating < rateDialog.builder.acceptedStarCount) {
                    // Without a supportMail this throws before onPositiveAction and dismiss run.
                    // Failures while building the snackbar, such as a builder context that is not
                    // an Activity, are caught and ignored.
                    rateDialog.builder.supportMail?.let { _ ->
                        try {
                            (rateDialog.builder.context as Activity).window.decorView.findViewById<View>(
                                android.R.id.content
                            ).let { contentView ->
                                Snackbar.make(
                                    contentView,
                                    "Having problem(s) with the app? Let us know and we will help you fix it",
                                    Snackbar.LENGTH_INDEFINITE
                                ).setAction("Send Mail", SendSupportMailOnClick(this)).show()
                            }
                        } catch (e: Exception) {
                        }
                    }
                        ?: throw IllegalStateException("A support mail has to be provided to the builder if you choose not to override the default behaviour")

                } else {
                    // Failures opening the store, including a null dialog context, are caught and
                    // ignored.
                    try {
                        IntentUtil.openAppPlayStore(rateDialog.context!!)
                    } catch (e: Exception) {
                    }

                }
            }
            // Runs whether or not the default behaviour was overridden; the float rating is
            // truncated, so 3.5 stars arrives as 3.
            rateDialog.builder.onPositiveAction?.invoke(
                rateDialog.twiceRateDialog,
                rateDialog.view!!.findViewById<RatingBar>(R.id.ratingBarView).rating.toInt()
            )
            rateDialog.dismiss()
        }
    }
}
