/*
 * Renders one list that mixes String section headers with CategoryDetailsShow rows, diffed by
 * CategoryDetailDiffCallback. getItemViewType picks a view type from each element's class, and
 * onCreateViewHolder builds the matching holder. onBindViewHolder then fills that holder from
 * currentList. Clicks on show rows are reported through the onEvent callback. Header holders
 * implement StickyHeader, so the sticky header library can pin them using their own text as the
 * id.
 */
package com.evrodex.tvguideengine.ui.categorydetails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.obvovel.stickyheader.StickyHeader
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.domain.domainmodel.CategoryDetailsShow
import com.evrodex.tvguideengine.domain.domainmodel.ShowType
import com.evrodex.tvguideengine.domain.domainmodel.getTimeIntervalString
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.evrodex.tvguideengine.helper.PictureUrlBuilder

class CategoryDetailsAdapter(private val onEvent: (CategoryDetailsEvent) -> Unit) :
    ListAdapter<Any, RecyclerView.ViewHolder>(CategoryDetailDiffCallback()) {

    companion object {
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_SHOW = 1
        /**
         * Returned for any element that is neither a show nor a String. onCreateViewHolder then
         * builds a header holder, as it does for every type other than VIEW_TYPE_SHOW.
         */
        const val VIEW_TYPE_UNKNOWN = -1
    }

    class CategoryShowViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_category_show,
                parent,
                false
            )
        )

    /**
     * Inner so that stickyId can read the adapter's currentList at the holder's present position.
     */
    inner class StickyHeaderViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.sticky_header, parent, false)
        ), StickyHeader {
        override val stickyId: String get() {
            return currentList[absoluteAdapterPosition] as String
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_SHOW -> {
                val holder = CategoryShowViewHolder(parent)
                // The listener is attached once per holder and looks up the position at click
                // time, so a recycled holder reports the item it currently shows. getOrNull and
                // the safe cast drop the click when the position is NO_POSITION (-1) or no longer
                // holds a show.
                holder.itemView.setOnClickListener {
                    val show = currentList.getOrNull(holder.absoluteAdapterPosition) as? CategoryDetailsShow ?: return@setOnClickListener
                    onEvent.invoke(CategoryDetailsEvent.OnShowItemClick(show))
                }
                holder
            }
            else -> StickyHeaderViewHolder(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header layout's root view is itself the TextView.
        if (holder is StickyHeaderViewHolder) (holder.itemView as TextView).text = currentList[position] as String
        if (holder is CategoryShowViewHolder) {
            val show = currentList[position] as CategoryDetailsShow
            with(holder.itemView) {
                this.findViewById<TextView>(R.id.textTitleCategoryShow).text =
                    show.title
                // The plural form is chosen by the number of time intervals. The arguments are the
                // interval text, formatted in the time system stored in preferences, then the
                // relative day name and the channel name.
                this.findViewById<TextView>(
                    R.id.textCategoryShowTimeInterval
                ).text =
                    resources.getQuantityString(
                        R.plurals.cat_show_day_channel,
                        show.timeIntervals.size,
                        show.getTimeIntervalString(
                            MyPreferenceManager.retrieveTimeSystem(holder.itemView.context)
                        ),
                        show.relativeDayName,
                        show.channelName
                    )
                with(this.findViewById<TextView>(R.id.showTypeBadge)) {
                    // NonClassified only hides the badge and leaves its text unchanged. A recycled
                    // view keeps its old label, but it stays invisible.
                    this.visibility = when (show.type) {
                        ShowType.Series -> {
                            this.text = "Series"
                            View.VISIBLE
                        }
                        ShowType.Movie -> {
                            this.text = "Movie"
                            View.VISIBLE
                        }
                        ShowType.NonClassified -> {
                            View.GONE
                        }
                    }
                }
                with(this.findViewById<ProgressBar>(R.id.progressBarCategoryShow)) {
                    // A progress value of -1 or lower hides the bar. Otherwise the value is
                    // applied and the bar is shown.
                    if (show.getShowProgress() > -1) {
                        this.progress = show.getShowProgress()
                        this.visibility = View.VISIBLE
                    } else this.visibility = View.GONE
                }
                // Posting defers the work until after layout, so the ImageView has a measured
                // width. That width goes into the picture URL, so the requested image matches the
                // displayed size.
                this.findViewById<ImageView>(R.id.imageCategoryShow).post {
                    val width =
                        holder.itemView.findViewById<ImageView>(R.id.imageCategoryShow).width
                    val url = PictureUrlBuilder(show.image).setWidth(width).build()

                    Glide.with(context).load(url).into(
                        holder.itemView.findViewById<ImageView>(R.id.imageCategoryShow)
                    )
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The view type comes from the element's runtime class: show row, String header, or
        // unknown.
        return when (currentList[position]) {
            is CategoryDetailsShow -> VIEW_TYPE_SHOW
            is String -> VIEW_TYPE_HEADER
            else -> VIEW_TYPE_UNKNOWN
        }
    }
}
