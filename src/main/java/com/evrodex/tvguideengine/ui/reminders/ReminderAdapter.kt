/*
 * Shows a reminders list in which each DBShow entry becomes a reminder row and any other object
 * becomes a no-data row, chosen by getItemViewType from the element's type. updateData replaces
 * the whole list and redraws it. Tapping a row opens the detail destination for that show. The
 * row's button asks for confirmation and then cancels the show's scheduled notification. bind
 * formats the start time, the lead-time badge and a width-sized image.
 */
package com.evrodex.tvguideengine.ui.reminders

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.data.dbmodel.DBShow
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.evrodex.tvguideengine.helper.PictureUrlBuilder
import com.evrodex.tvguideengine.helper.relativeDayName
import com.evrodex.tvguideengine.notification.NotificationHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ReminderAdapter(
    private val dataModel: RemindersViewModel,
    internal val navController: NavController
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds DBShow items mixed with placeholder objects; the element type at a position decides
     * both the view type and whether a click or bind treats it as a show.
     */
    internal val mReminderList = ArrayList<Any>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder?

        when (viewType) {
            TYPE_VIEW_HOLDER_CONTENT -> {
                val inflater = LayoutInflater.from(parent.context)
                viewHolder = ReminderViewHolder(inflater, parent)
                viewHolder.itemView.setOnClickListener {
                    // The position is read at click time, so a row that has moved still opens the
                    // right show; getOrNull and the safe cast make a stale or placeholder position
                    // a no-op.
                    val show = mReminderList.getOrNull((viewHolder as ReminderAdapter.ReminderViewHolder).absoluteAdapterPosition) as? DBShow ?: return@setOnClickListener
                    val bundle = Bundle()
                    bundle.putString("channel_name", show.channelName)
                    bundle.putString("show_id", show.showId)
                    bundle.putBoolean("user_action", true)
                    navController.navigate(R.id.nav_detail, bundle)
                }
            }
            else -> {
                val inflater = LayoutInflater.from(parent.context)
                viewHolder = NoContentViewHolder(inflater, parent)
            }
        }

        return viewHolder
    }

    override fun getItemCount(): Int {
        return mReminderList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Example: [DBShow, DBShow] gives type 0 at both positions; a list holding one non-DBShow
        // placeholder gives type 1, the no-data layout.
        return when (mReminderList[position]) {
            is DBShow -> TYPE_VIEW_HOLDER_CONTENT
            else -> TYPE_VIEW_HOLDER_NO_DATA
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // type of ViewHolders
        when (holder) {
            is ReminderAdapter.ReminderViewHolder -> {
                // The cast holds because getItemViewType only gives the content type, and so a
                // ReminderViewHolder, for DBShow entries.
                holder.bind(mReminderList[position] as DBShow)
            }
        }
    }

    inner class ReminderViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(
            inflater.inflate(R.layout.adapter_reminder, parent, false)
        ) {

        // Gives listeners created outside the adapter access to its reminder list
        internal val reminderAdapter: ReminderAdapter
            get() = this@ReminderAdapter

        init {

            val reminderButton = itemView.findViewById<ImageButton>(R.id.popupMenu)
            reminderButton.setOnClickListener {
                // Inside this init lambda, this is the ReminderViewHolder; it is captured so the
                // Delete handler can read the row's position when pressed, not when the dialog was
                // built.
                val holder = this
                val myAlertDialogBuilder: AlertDialog.Builder =
                    MaterialAlertDialogBuilder(it.context).apply {
                        setTitle("Delete reminder")
                        setMessage("Are you sure you want to delete this reminder?")
                        setCancelable(true)

                        //  Cancel the scheduled reminder on Delete button click.
                        setPositiveButton("Delete") { dialog, which ->
                            dialog.dismiss()

                            // it is the clicked button, so the cancel uses that view's context and
                            // the show now at this row's layout position.
                            val show = mReminderList[holder.layoutPosition] as DBShow
                            NotificationHelper.cancelIntent(show.id, it.context)
                        }

                        //  Cancel and close the Alert Dialog
                        setNegativeButton("Cancel") { dialog, which ->
                            dialog.dismiss()
                        }
                    }
                val alertDialog = myAlertDialogBuilder.create();
                alertDialog.show()

            }
        }

        fun bind(show: DBShow) {

            // Any stored time-system value other than 12 selects the 24-hour pattern.
            val timeFormat = if (MyPreferenceManager.retrieveTimeSystem(itemView.context) != 12) SimpleDateFormat("H:mm", Locale.UK) else SimpleDateFormat("h:mm a", Locale.UK)
            // startTimeStamp is multiplied by 1000 because Date expects milliseconds, e.g.
            // 1700000000 becomes 1700000000000.
            val startLong = show.startTimeStamp * 1000
            val working_date = Date(startLong)
            itemView.findViewById<TextView>(R.id.showNameView).text = show.title
            val priorBadgeTextView = itemView.findViewById<TextView>(R.id.priorBadge)
            priorBadgeTextView.visibility = if (show.prior != 0) View.VISIBLE else View.GONE
            // Only 5, 10, 15, 30 and 60 get a minute label; any other nonzero value keeps the
            // badge visible but reads "On start".
            val priorText = when (show.prior) {
                5 -> "5m before"
                10 -> "10m before"
                15 -> "15m before"
                30 -> "30m before"
                60 -> "60m before"
                0 -> "On start"
                else -> "On start"
            }
            priorBadgeTextView.text = priorText
            // Gives two lines, such as a relative day name and time, then the channel name.
            itemView.findViewById<TextView>(R.id.timeIntervalView).text = "${relativeDayName(working_date)} at ${timeFormat.format(working_date)}\n${show.channelName}"

            // Posted so the image view is laid out and its width is known before it is passed into
            // the picture URL.
            itemView.findViewById<ImageView>(R.id.showImage).post(Runnable {
                Glide.with(itemView).load(
                    PictureUrlBuilder(show.imageUrl).setWidth(itemView.findViewById<ImageView>(R.id.showImage).width).build())
                    .into(itemView.findViewById<ImageView>(R.id.showImage))
            })



        }
    }

    inner class NoContentViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.adapter_no_data, parent, false))

    /**
     * The list is emptied and refilled, so later changes to the newData list object itself do not
     * reach the adapter; every row is then rebound.
     */
    fun updateData(newData: ArrayList<Any>) {
        mReminderList.clear()
        mReminderList.addAll(newData)
        notifyDataSetChanged()
    }




    companion object {
        const val TYPE_VIEW_HOLDER_CONTENT = 0
        const val TYPE_VIEW_HOLDER_NO_DATA = 1
    }
}
