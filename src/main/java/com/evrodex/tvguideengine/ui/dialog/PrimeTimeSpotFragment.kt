/*
 * Lets the user pick a prime-time window with two time pickers and hands it to MyPreferenceManager
 * as zero-padded HH:MM strings. The four hour and minute fields hold the current window. onCreate
 * seeds them from the stored dates. Each picker callback checks its value against the other end,
 * then updates one hour and minute pair and its TextView. onPersistChoice writes whatever the
 * fields hold. Every accepted change keeps the start before the end and at least one hour apart
 * from it.
 */
package com.evrodex.tvguideengine.ui.dialog

import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.evrodex.onboardingdialog.fragment.BaseOnboardingFragment
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import java.util.Date

class PrimeTimeSpotFragment : BaseOnboardingFragment() {

    /**
     * Defaults of 21:00 to 22:00 stay in force when onCreate has no context, and both pickers open
     * at the current values.
     */
    var startH = 21
    var startM = 0
    var endH = 22
    var endM = 0

    private fun getStartTimeString(): String {
        return stringify(startH) + ":" + stringify(startM)
    }

    private fun getEndTimeString(): String {
        return stringify(endH) + ":" + stringify(endM)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The stored window replaces the defaults only when the fragment is attached; otherwise
        // the 21:00 to 22:00 fields are kept.
        context?.let {
            val (start, end) = MyPreferenceManager.getPrimeTimeDates(it)
            startH = start.hours
            startM = start.minutes
            endH = end.hours
            endM = end.minutes
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_primetime_spot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Labels are filled from the fields before any click, so they show the stored or default
        // window.
        requireView().findViewById<TextView>(R.id.startTimeView).text = getStartTimeString()
        requireView().findViewById<TextView>(R.id.endTimeView).text = getEndTimeString()

        requireView().findViewById<TextView>(R.id.startTimeView).setOnClickListener {
            // A picked start is rejected if it falls after the current end. For example, with an
            // end of 22:00, 22:15 is rejected, while 22:00 passes this check and is then caught by
            // the one-hour rule below.
            TimePickerDialog(
                it.context,
                { _, hour, minute ->
                    if (hour > endH || (hour == endH && minute > endM)) {
                        Toast.makeText(
                            it.context,
                            "Starting time couldn't be after ending time",
                            Toast.LENGTH_LONG
                        ).show()
                        return@TimePickerDialog
                    }

                    // Both instants are built from the current date with only the hour and minute
                    // replaced, so their difference comes from the two clock times.
                    val date = Date()
                    date.hours = hour
                    date.minutes = minute

                    val end = Date()
                    end.hours = endH
                    end.minutes = endM

                    // delta is in seconds. An end of 22:00 and a start of 21:30 give 1800, which
                    // is under 3600, so that start is rejected; 21:00 gives exactly 3600 and is
                    // accepted.
                    val delta = (end.time - date.time) / 1000
                    if (delta < 60 * 60) {
                        Toast.makeText(
                            it.context,
                            "Start and end time has to be at least one hour apart",
                            Toast.LENGTH_LONG
                        ).show()
                        return@TimePickerDialog
                    }

                    // The fields change only after both checks pass, so a rejected pick leaves the
                    // previous start and its label untouched.
                    startH = hour
                    startM = minute
                    requireView().findViewById<TextView>(R.id.startTimeView).text =
                        getStartTimeString()
                },
                startH,
                startM,
                true
            ).show()
        }

        requireView().findViewById<TextView>(R.id.endTimeView).setOnClickListener {
            // Works like the start picker in reverse: the end may not come before the start and
            // must be at least 3600 seconds after it. For example, with a start of 21:00, 21:45 is
            // rejected and 22:00 is accepted.
            TimePickerDialog(
                it.context,
                { _, hour, minute ->
                    if (hour < startH || (hour == startH && minute < startM)) {
                        Toast.makeText(
                            it.context,
                            "Ending time couldn't be before starting time",
                            Toast.LENGTH_LONG
                        ).show()
                        return@TimePickerDialog
                    }

                    val date = Date()
                    date.hours = hour
                    date.minutes = minute

                    val start = Date()
                    start.hours = startH
                    start.minutes = startM

                    val delta = (date.time - start.time) / 1000
                    if (delta < 60 * 60) {
                        Toast.makeText(
                            it.context,
                            "Start and end time has to be at least one hour apart",
                            Toast.LENGTH_LONG
                        ).show()
                        return@TimePickerDialog
                    }

                    endH = hour
                    endM = minute
                    requireView().findViewById<TextView>(R.id.endTimeView).text = getEndTimeString()
                },
                endH,
                endM,
                true
            ).show()
        }
    }

    override fun onPersistChoice() {
        context?.apply {
            // Stores the values the fields hold at this moment as HH:MM strings; nothing is
            // written when the fragment has no context.
            MyPreferenceManager.persistPrimeTimeSpot(this, getStartTimeString(), getEndTimeString())
        }
    }

    override fun requireHeader(): Boolean = true

    /**
     * Left-pads single-digit values with a zero, so 5 gives "05" and 21 stays "21", and times read
     * like 21:05.
     */
    private fun stringify(time: Int): String {
        return if (time.toString().length == 1) "0$time" else "$time"
    }
}
