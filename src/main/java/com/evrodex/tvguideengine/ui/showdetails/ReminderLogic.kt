/*
 * Handles a tap on a show's reminder button. Shows that have started or ended are refused with a
 * toast. An inactive button opens a dialog of lead times that schedules a notification, and an
 * active button cancels it. The button's activated state is the only record here of whether a
 * reminder exists. Show timestamps are in seconds and are compared against currentTimeMillis
 * divided by 1000.
 */
package com.evrodex.tvguideengine.ui.showdetails

import android.content.Context
import android.view.View
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.evrodex.common.firebaseAnalytics
import com.evrodex.common.logSimpleEvent
import com.evrodex.tvguideengine.MainActivity
import com.evrodex.tvguideengine.domain.domainmodel.Channel
import com.evrodex.tvguideengine.domain.domainmodel.Show
import com.evrodex.tvguideengine.notification.NotificationHelper

object ReminderLogic {
    fun reminderLogic(
        context: Context,
        button: View,
        show: Show,
        channel: Channel
    ) {
        //Cant set reminder for a past show
        if (System.currentTimeMillis() / 1000 > show.startTimeStamp) {

            // Past the end time reports ended; between start and end reports started.
            val msg =
                if (System.currentTimeMillis() / 1000 > show.endTimeStamp) {
                    "This show has already ended"
                } else "This show has already started"

            Toast.makeText(
                context,
                msg,
                Toast.LENGTH_LONG
            )
                .show()
            // Cleared so that a button on a show already under way never stays marked as having a
            // reminder.
            button.isActivated = false
        } else {
            if (!button.isActivated) {
                // The order must match the when branches below, because the tapped index selects
                // the lead time and the toast label.
                val choices =
                    arrayOf<CharSequence>(
                        "When show starts",
                        "5 minutes before",
                        "10 minutes before",
                        "15 minutes before",
                        "30 minutes before",
                        "One hour before"
                    )

                MaterialAlertDialogBuilder(button.context)
                    .setTitle("Remind Me")
                    .setItems(choices) { dialog, which ->

                        val startTime: Long
                        val idOffset: Int
                        // Index 3, for example, gives a show at 10000 a trigger at 9100 with
                        // idOffset 15. The offset is passed with the time to scheduleNotification.
                        when (which) {
                            1 -> {
                                startTime = show.startTimeStamp - 300
                                //5*60
                                idOffset = 5
                            }
                            2 -> {
                                //10*60
                                startTime = show.startTimeStamp - 600
                                idOffset = 10
                            }
                            3 -> {
                                //15*60
                                startTime = show.startTimeStamp - 900
                                idOffset = 15
                            }
                            4 -> {
                                //30*60
                                startTime = show.startTimeStamp - 1800
                                idOffset = 30
                            }
                            5 -> {
                                startTime = show.startTimeStamp - 3600
                                idOffset = 60
                            }
                            else -> {
                                idOffset = 0
                                startTime = show.startTimeStamp
                            }


                        }
                        dialog.dismiss()
                        NotificationHelper.scheduleNotification(
                            startTime,
                            idOffset,
                            show,
                            channel,
                            context
                        )
                        button.isActivated = true
                        // The cast throws if context is not MainActivity. This happens after
                        // scheduling, so the reminder is already set and the button already
                        // activated.
                        val firebaseAnalytics = (context as MainActivity).firebaseAnalytics
                        firebaseAnalytics.logSimpleEvent(
                            "set_reminder",
                            show.title
                        )
                        Toast.makeText(
                            button.context,
                            "You will get notified ${choices[which]}",

                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                    .show()
            } else {
                // Cancels by show.paId alone, whichever lead time was chosen.
                NotificationHelper.cancelIntent(show.paId, button.context)
                button.isActivated = false
                Toast.makeText(
                    button.context,
                    "Reminder canceled for this show",

                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
    }
}
