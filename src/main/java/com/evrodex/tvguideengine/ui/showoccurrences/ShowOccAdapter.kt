/*
 * Turns a list of Content items into RecyclerView rows: episodes, day headers, a menu row with an
 * include-repeats switch, and a "No Upcoming Episodes" placeholder. ListAdapter computes list
 * updates with EpisodeDiffCallback. getItemViewType maps each Content subtype to a view-type
 * constant. onCreateViewHolder builds the matching holder and attaches its listeners once, and
 * onBindViewHolder fills the holder from currentList at that position. Episode taps and switch
 * toggles leave the adapter as ShowOccEvents through the eventPipeline lambda that the caller
 * supplies.
 */
package com.evrodex.tvguideengine.ui.showoccurrences

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.domain.domainmodel.Episode
import com.evrodex.tvguideengine.domain.domainmodel.getShowProgress
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.evrodex.tvguideengine.helper.getTimeIntervalString
import com.evrodex.tvguideengine.ui.common.NoContentViewHolder

class ShowOccAdapter(val eventPipeline: (event: ShowOccEvents) -> Unit) :
    ListAdapter<Content, RecyclerView.ViewHolder>(EpisodeDiffCallback()) {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; any code
     * other than episode, header or menu gets the no-content holder.
     */
    companion object {
        const val VIEW_TYPE_UNKNOWN = 0
        const val VIEW_TYPE_EPISODE = 1
        const val VIEW_TYPE_DAY_HEADER = 2
        const val VIEW_TYPE_MENU = 3
        const val VIEW_NO_CONTENT = 4
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            VIEW_TYPE_EPISODE -> {
                return EpisodeViewHolder(parent).also { episodeViewHolder ->
                    episodeViewHolder.itemView.setOnClickListener {
                        // The listener is attached once per holder, so the position is looked up
                        // at click time to get the episode the holder is showing now. getOrNull
                        // and the safe cast turn a stale position (such as -1) or a non-episode
                        // item into a silent no-op.
                        val episode: Episode =
                                (currentList.getOrNull(episodeViewHolder.absoluteAdapterPosition) as? Content.MainContent ?: return@setOnClickListener).episode
                        eventPipeline(ShowOccEvents.OnEpisodeClick(episode))
                    }
                }
            }
            VIEW_TYPE_DAY_HEADER -> {
                return DayHeaderViewHolder(parent)
            }
            VIEW_TYPE_MENU -> {
                // The listener is attached once per holder; rebinding only changes the checked
                // state.
                return MenuViewHolder(parent).apply {
                    itemView.findViewById<Switch>(R.id.includeRepeatsSwitch)
                            .setOnCheckedChangeListener { button, isChecked ->
                                // only react to user toggles, not to programmatic changes from binding
                                if (button.isPressed) eventPipeline(
                                        ShowOccEvents.OnShowRepeatsCheckChange(
                                                isChecked
                                        )
                                )
                            }
                }
            }
            else -> {
                // The placeholder hides its icon and always shows the same fixed message.
                return NoContentViewHolder(parent).apply {
                    itemView.findViewById<ImageView>(R.id.iconView).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.textView).text = "No Upcoming Episodes"
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EpisodeViewHolder) {
            // This cast holds because getItemViewType gives the episode type only to MainContent.
            val episode: Episode = (currentList[position] as Content.MainContent).episode
            with(holder.itemView) {
                // The start–end interval is formatted in the time system stored in preferences.
                val timeString =
                        episode.startTimestamp.getTimeIntervalString(
                                episode.endTimestamp, MyPreferenceManager.retrieveTimeSystem(context) )
                var dateAndChannelString =
                        resources.getString(R.string.show_occ_date_and_channel, timeString, episode.channelName)
                // With no series position, only the date and channel line shows and the title is
                // hidden. Otherwise the title reads, for example, "Season 2  -  Episode  5", or
                // just "Episode  5" when season is empty.
                if (episode.episodePositionInSeries == "") {
                    findViewById<TextView>(R.id.showDetails).text = dateAndChannelString
                    findViewById<TextView>(R.id.showTitle).visibility = View.GONE
                } else {
                    val season =
                            ("Season ${episode.season}  -  ").takeIf { episode.season.isNotEmpty() }
                                    ?: ""
                    val episodeNumberString =
                            season + "Episode  ${episode.episodePositionInSeries}"
                    findViewById<TextView>(R.id.showTitle).text = episodeNumberString
                    findViewById<TextView>(R.id.showTitle).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.showDetails).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.showDetails).text = dateAndChannelString
                }
                // The repeat badge is set on every bind, so a recycled row never keeps a stale
                // badge.
                findViewById<TextView>(R.id.repeatBadge).visibility =
                        if (episode.isRepeat) View.VISIBLE else View.GONE

                val backgroundProgressBar = findViewById<ProgressBar>(R.id.backgroundProgress)
                val startTime = episode.startTimestamp
                val endTime = episode.endTimestamp
                val nowTime = System.currentTimeMillis()
                // The check includes both ends: with start 1000, end 2000 and now 2000 (ms), the
                // episode counts as live. The progress is computed from timestamps converted to
                // whole seconds.
                if (startTime <= nowTime && endTime >= nowTime) { //episode is now
                    findViewById<TextView>(R.id.showDetails).setTextColor(
                            ContextCompat.getColor( findViewById<TextView>(R.id.showDetails).context, R.color.colorTextPrimary))
                    backgroundProgressBar.progress =
                            getShowProgress(episode.startTimestamp / 1000L, episode.endTimestamp / 1000L)
                    backgroundProgressBar.visibility = View.VISIBLE
                } else {
                    // Outside the live window, numbered episodes get the secondary text colour and
                    // unnumbered ones the primary colour, and the progress bar is hidden.
                    findViewById<TextView>(R.id.showDetails).setTextColor(
                            ContextCompat.getColor(
                                    findViewById<TextView>(R.id.showDetails).context,
                                    if (episode.episodePositionInSeries.isNotEmpty()) R.color.colorTextSecondary else R.color.colorTextPrimary
                            )
                    )
                    backgroundProgressBar.visibility = View.GONE
                }
            }
        } else if (holder is DayHeaderViewHolder) {
            with(holder.itemView) {
                // Only a header whose title equals "Live Now" exactly gets the accent colour.
                val headerTitle = (currentList[position] as Content.Header).title
                findViewById<TextView>(R.id.dayHeaderText).text = headerTitle
                findViewById<TextView>(R.id.dayHeaderText).setTextColor(
                        ContextCompat.getColor(
                                context,
                                if (headerTitle == "Live Now") R.color.colorAccent else R.color.colorTextPrimary
                        )
                )
            }
        } else if (holder is MenuViewHolder) {
            with(holder.itemView) {
                val switch = findViewById<Switch>(R.id.includeRepeatsSwitch)
                val menuItem = (currentList[position] as Content.Menus)
                // Setting isChecked here fires the change listener, but it sends no event because
                // the listener only acts when the button is pressed.
                switch.isChecked = menuItem.includeRepeats
            }
        }
    }

    override fun getItemViewType(position: Int): Int {

        // Any Content subtype not listed here throws NoWhenBranchMatchedException.
        return when (val content = currentList[position]) {
            is Content.MainContent -> VIEW_TYPE_EPISODE
            is Content.Header -> VIEW_TYPE_DAY_HEADER
            is Content.Menus -> VIEW_TYPE_MENU
            is Content.NoContent -> VIEW_NO_CONTENT
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
