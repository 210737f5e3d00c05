/*
 * Drives the search results list, whose elements are ShallowChannel and ShallowShow objects mixed
 * with the KEY_ marker strings. getItemViewType matches each element, first by class and then by
 * equality to a marker, to a view type. onCreateViewHolder builds the matching holder.
 * onBindViewHolder fills only channel and show rows. Those two holders hand the tapped element
 * back through onItemClick, and updateData swaps the list contents and redraws every row.
 */
package com.evrodex.tvguideengine.ui.search

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.data.netmodel.ShallowChannel
import com.evrodex.tvguideengine.data.netmodel.ShallowShow
import com.evrodex.tvguideengine.helper.PictureUrlBuilder

/**
 * items is the caller's list, and updateData changes it in place. Any element that is not one of
 * the two model classes or a KEY_ string becomes TYPE_UNKNOWN.
 */
class SearchAdapter(private val items: ArrayList<Any>, private val onItemClick: (Any) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            TYPE_CHANNEL -> ChannelViewHolder(LayoutInflater.from(parent.context), parent)
            TYPE_SHOW -> ShowViewHolder(LayoutInflater.from(parent.context), parent)
            TYPE_LOADING -> LoadingViewHolder(parent)
            // Both TYPE_NO_DATA and TYPE_UNKNOWN fall through to the branch below and show "No
            // results".
            TYPE_PLACEHOLDER -> NoDataViewHolder(parent, "Search for channels and shows")
            else -> NoDataViewHolder(parent, "No results")
        }

    override fun getItemCount(): Int = items.size

    /**
     * Refills the same list object rather than replacing it, because the click listeners read
     * items at tap time.
     */
    fun updateData(newData: ArrayList<Any>) {
        items.clear()
        items.addAll(newData)
        notifyDataSetChanged()
    }

    /**
     * Class checks run before the string comparisons, so "loading" maps to TYPE_LOADING while any
     * other string maps to TYPE_UNKNOWN.
     */
    override fun getItemViewType(position: Int): Int =
        when {
            items[position] is ShallowChannel -> TYPE_CHANNEL
            items[position] is ShallowShow -> TYPE_SHOW
            items[position] == KEY_LOADING -> TYPE_LOADING
            items[position] == KEY_NO_DATA -> TYPE_NO_DATA
            items[position] == KEY_PLACEHOLDER -> TYPE_PLACEHOLDER
            else -> TYPE_UNKNOWN
        }

    /**
     * Loading, placeholder and no-data rows have nothing to bind, since their content is fixed
     * when the holder is created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ChannelViewHolder) {
            holder.bind(items[position] as ShallowChannel)
        } else if (holder is ShowViewHolder) {
            holder.bind(items[position] as ShallowShow)
        }
    }

    /**
     * The KEY_ values are public so callers can put them into the list to request a loading, empty
     * or prompt row.
     */
    companion object Types {
        const val KEY_NO_DATA = "no_data"
        const val KEY_LOADING = "loading"
        const val KEY_PLACEHOLDER = "placeholder"

        private const val TYPE_CHANNEL = 1
        private const val TYPE_SHOW = 2
        private const val TYPE_LOADING = 3
        private const val TYPE_NO_DATA = 4
        private const val TYPE_PLACEHOLDER = 5
        private const val TYPE_UNKNOWN = 6
    }

    inner class NoDataViewHolder(parent: ViewGroup, text: String) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.adapter_search_no_data, parent, false)
    ) {
        init {
            // The message is set once here, and RecyclerView only reuses this holder for its own
            // view type.
            itemView.findViewById<TextView>(R.id.noDataView).text = text
        }
    }

    inner class LoadingViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_search_loading, parent, false)
    )

    inner class ShowViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(
            inflater.inflate(
                R.layout.adapter_search_show,
                parent,
                false
            )
        ) {
        init {
            itemView.setOnClickListener {
                // layoutPosition is read when the tap happens, so a recycled holder reports the
                // element it currently shows.
                onItemClick(items[layoutPosition])
            }
        }

        internal fun bind(show: ShallowShow) {
            itemView.findViewById<TextView>(R.id.showTitle).text = show.title

            // Deferred until layout so the preview's width is known for the image URL
            itemView.findViewById<ImageView>(R.id.showPreview).post {
                // Reading the width inside post gives the laid-out size, so the requested image
                // width matches the view.
                val previewUrl = PictureUrlBuilder(show.image)
                    .setWidth(itemView.findViewById<ImageView>(R.id.showPreview).width)
                    .build()

                // The same placeholder drawable covers both the loading state and a failed load.
                Glide.with(itemView.context)
                    .load(previewUrl)
                    .placeholder(
                        ContextCompat.getDrawable(
                            itemView.context,
                            R.drawable.placeholder
                        )
                    )
                    .error(ContextCompat.getDrawable(itemView.context, R.drawable.placeholder))
                    .into(itemView.findViewById(R.id.showPreview))
            }
        }
    }

    inner class ChannelViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(
            inflater.inflate(
                R.layout.adapter_search_channel,
                parent,
                false
            )
        ) {

        init {
            itemView.setOnClickListener {
                onItemClick(items[layoutPosition])
            }
        }

        internal fun bind(channel: ShallowChannel) {
            itemView.findViewById<TextView>(R.id.channelName).text = channel.name

            // Unlike show previews, the logo URL is loaded as given, with no width and no
            // placeholder.
            Glide.with(itemView.context)
                .load(channel.logo)
                .into(itemView.findViewById(R.id.channelPreview))
        }
    }
}
