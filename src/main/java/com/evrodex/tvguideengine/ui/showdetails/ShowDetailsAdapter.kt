/*
 * Renders the show details list, whose only item kind is ShowDetails, one show on one channel.
 * Each card loads the picture with Glide and shows the time range in the user's time system
 * followed by the channel name. A progress bar appears only while the show is live, and genre,
 * season and duration are joined into one line. A button navigates to the upcoming-episodes screen
 * with the programme id, picture and title.
 */
package com.evrodex.tvguideengine.ui.showdetails

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.domain.domainmodel.Channel
import com.evrodex.tvguideengine.domain.domainmodel.Show
import com.evrodex.tvguideengine.domain.domainmodel.getShowProgress
import com.evrodex.tvguideengine.domain.domainmodel.getTimeIntervalString
import com.evrodex.tvguideengine.domain.domainmodel.isLive
import com.evrodex.tvguideengine.domain.domainmodel.resolvedDuration
import com.evrodex.tvguideengine.domain.domainmodel.resolvedGenre
import com.evrodex.tvguideengine.domain.domainmodel.resolvedSeason
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.evrodex.tvguideengine.ui.common.BaseViewHolder
import com.evrodex.tvguideengine.ui.common.SubscriptionStatusViewModel
import com.evrodex.tvguideengine.ui.common.UiViewModel

/**
 * The details of a show: picture, title, airing, genre, season, duration, description,
 * and the link to the show's upcoming episodes.
 */
class ShowDetailsAdapter(
    private val items: MutableList<Content>,
    private val channel: Channel,
    private val subViewModel: SubscriptionStatusViewModel,
    private val viewPool: RecyclerView.RecycledViewPool,
    private val uiModel: UiViewModel
) : RecyclerView.Adapter<ShowDetailsAdapter.ShowDetailsViewHolder>() {

    sealed class Content {
        data class ShowDetails(val show: Show, val channel: Channel) : Content()
    }

    /**
     * Clears and refills the list passed to the constructor, so the caller's list changes too, and
     * rebinds every row.
     */
    fun submitList(newItems: List<Content>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * There is only one view type, so viewType is not consulted.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ShowDetailsViewHolder(parent)

    override fun onBindViewHolder(holder: ShowDetailsViewHolder, position: Int) {
        // Every item must be a ShowDetails, since it is cast here without a check.
        holder.bind(items[position] as Content.ShowDetails)
    }

    class ShowDetailsViewHolder(parent: ViewGroup) :
        BaseViewHolder<Content.ShowDetails>(parent, R.layout.adapter_show_details) {

        override fun bind(item: Content.ShowDetails) {
            val show = item.show
            val context = itemView.context
            // Glide clears any earlier request on the same ImageView, so a recycled row does not
            // show a stale picture.
            Glide.with(itemView).load(show.image).into(itemView.findViewById<ImageView>(R.id.showImage))
            itemView.findViewById<TextView>(R.id.showTitle).text = show.title
            itemView.findViewById<TextView>(R.id.showTime).text =
                "${getTimeIntervalString(show, MyPreferenceManager.retrieveTimeSystem(context))} on ${item.channel.name}"
            itemView.findViewById<ProgressBar>(R.id.showProgress).apply {
                visibility = if (show.isLive()) View.VISIBLE else View.GONE
                // Progress is set even when the bar is hidden.
                progress = getShowProgress(show)
            }
            // Null and empty parts drop out. Genre "Drama", no season and duration "60 min" give
            // "Drama · 60 min"; all three empty give an empty line.
            itemView.findViewById<TextView>(R.id.showInfo).text =
                listOfNotNull(show.resolvedGenre, show.resolvedSeason, show.resolvedDuration)
                    .filter { it.isNotEmpty() }
                    .joinToString(" · ")
            itemView.findViewById<TextView>(R.id.showDescription).text = show.description
            // The listener is replaced on every bind, so it always uses the show last bound to
            // this row. It finds the NavController hosting the clicked button.
            itemView.findViewById<Button>(R.id.upcomingEpisodesButton).setOnClickListener {
                it.findNavController().navigate(
                    ShowDetailsFragmentDirections.showDetailstoShowOcc(show.programmeId, show.image, show.title)
                )
            }
        }
    }
}
