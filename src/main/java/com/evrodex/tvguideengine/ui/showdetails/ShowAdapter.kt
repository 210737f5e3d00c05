/*
 * Lists one channel's shows for one day. Show rows are mixed with rows for any other object, which
 * read "No shows". Tapping a row opens ShowDetailsDialog for that show. The reminder button hands
 * the show and this adapter's channel to ReminderLogic, and its activated state reflects whether
 * NotificationHelper has a reminder scheduled for the show's paId. The whole list is replaced
 * through updateData.
 */
package com.evrodex.tvguideengine.ui.showdetails

import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.domain.domainmodel.Channel
import com.evrodex.tvguideengine.domain.domainmodel.Show
import com.evrodex.tvguideengine.domain.domainmodel.getTimeIntervalString
import com.evrodex.tvguideengine.domain.domainmodel.resolvedGenre
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.evrodex.tvguideengine.notification.NotificationHelper
import com.evrodex.tvguideengine.ui.common.BaseViewHolder
import com.evrodex.tvguideengine.ui.common.NoContentViewHolder
import com.evrodex.tvguideengine.ui.common.SubscriptionStatusViewModel
import com.evrodex.tvguideengine.ui.dialog.ShowDetailsDialog

/**
 * A channel's shows of one day, each with its reminder button; "no_data" when the day has none
 */
class ShowAdapter(
    private val channel: Channel,
    private val items: MutableList<Any>,
    private val dataModel: DetailsViewModel,
    private val subViewModel: SubscriptionStatusViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Clears and refills the list passed to the constructor, so the caller's list changes too.
     * notifyDataSetChanged then rebinds every row.
     */
    fun updateData(newItems: List<Any>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Any non-Show item, such as the no-data marker, gets the message row.
     */
    override fun getItemViewType(position: Int) = if (items[position] is Show) TYPE_SHOW else TYPE_NO_DATA

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_SHOW) ShowViewHolder(parent)
        else NoContentViewHolder(parent).apply {
            itemView.findViewById<TextView>(R.id.textView).text = "No shows"
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Message rows need no binding because their text is set once, when the holder is created.
        if (holder is ShowViewHolder) holder.bind(items[position] as Show)
    }

    inner class ShowViewHolder(parent: ViewGroup) : BaseViewHolder<Show>(parent, R.layout.adapter_show) {

        init {
            itemView.setOnClickListener {
                // The item is read at click time, not captured at bind, so a recycled holder acts
                // on the show it now displays. NO_POSITION (-1) and non-Show items are ignored.
                val show = items.getOrNull(absoluteAdapterPosition) as? Show ?: return@setOnClickListener
                ShowDetailsDialog().withShow(itemView.context, show).show()
            }
            itemView.findViewById<ImageButton>(R.id.reminderButton).setOnClickListener { button ->
                val show = items.getOrNull(absoluteAdapterPosition) as? Show ?: return@setOnClickListener
                ReminderLogic.reminderLogic(itemView.context, button, show, channel)
            }
        }

        override fun bind(item: Show) {
            val context = itemView.context
            itemView.findViewById<TextView>(R.id.showTime).text =
                getTimeIntervalString(item, MyPreferenceManager.retrieveTimeSystem(context))
            itemView.findViewById<TextView>(R.id.showTitle).text = item.title
            itemView.findViewById<TextView>(R.id.showGenre).text = item.resolvedGenre ?: ""
            // Re-read on every bind, so a reminder changed elsewhere appears once the list is
            // rebound.
            itemView.findViewById<ImageButton>(R.id.reminderButton).isActivated =
                NotificationHelper.isReminderScheduled(item.paId, context)
        }
    }
}

private const val TYPE_SHOW = 0
private const val TYPE_NO_DATA = 1
