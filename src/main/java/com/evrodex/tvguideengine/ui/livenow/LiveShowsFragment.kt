/*
 * Renders one tab of Live Now: the channels of a single group, each with its current show,
 * progress and next show. The data comes from the LiveNowViewModel owned by the parent fragment,
 * so every page shares one request and picks its own group by the key in its arguments. For users
 * with neither premium nor ad removal, native ads are spliced into a copy of the channel list at
 * fixed spacing before it reaches the adapter. Opening a channel stores the time of the tap under
 * the channel's name. LiveNowViewModel reads that for its "recent" sort, then navigation goes to
 * the detail screen.
 */
package com.evrodex.tvguideengine.ui.livenow

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evrodex.tvguideengine.MyApplication
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.ads.NativeAdWrapper
import com.evrodex.tvguideengine.domain.domainmodel.Channel
import com.evrodex.tvguideengine.domain.domainmodel.getShowProgress
import com.evrodex.tvguideengine.domain.domainmodel.getTimeIntervalString
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.evrodex.tvguideengine.ui.common.BaseViewHolder
import com.evrodex.tvguideengine.ui.common.NativeAdView
import com.evrodex.tvguideengine.ui.common.SubscriptionStatusViewModel
import com.evrodex.tvguideengine.ui.common.UiViewModel

/**
 * A page of Live Now: the channels of one group with the show on air now.
 * Free users get a native ad among the channels.
 */
class LiveShowsFragment : Fragment() {

    /**
     * Owned by the parent fragment, so all sibling pages observe the same grouped map.
     */
    private val dataModel: LiveNowViewModel by viewModels({ requireParentFragment() })
    private val uiModel: UiViewModel by activityViewModels()
    private val subViewModel: SubscriptionStatusViewModel by activityViewModels()
    /**
     * The group key given to getInstance; an empty string if the argument is missing.
     */
    private val group: String get() = requireArguments().getString(KEY_GROUP, "")

    companion object {
        private const val KEY_GROUP = "group"
        // Index of the first ad in the mixed list.
        private const val AD_FIRST_POSITION = 3
        // Number of channels between consecutive ads.
        private const val AD_INTERVAL = 8

        // Always create pages through this, so the group argument is set.
        fun getInstance(group: String) = LiveShowsFragment().apply {
            arguments = bundleOf(KEY_GROUP to group)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_live_shows, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.liveShowsRecyclerView)
        val adapter = LiveShowsAdapter { channel -> openDetails(channel) }
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        // A map that no longer contains this page's group returns early and leaves the current
        // items shown.
        dataModel.channelList.observe(viewLifecycleOwner) { groups ->
            val channels = groups?.get(group) ?: return@observe
            // Clears the shared loading indicator once any page gets data.
            uiModel.isLoading.postValue(false)
            // A copy, so inserting ads never alters the list held in the view model.
            val items = ArrayList<Any>(channels)
            val dispenser = (requireActivity().application as MyApplication).nativeAdDispenser
            if (dispenser != null && !subViewModel.isSubscribedToPremium() && !subViewModel.isSubscribedToRemoveAds()) {
                // With 20 channels, ads go in at 3, 12 and 21 (the list grows with each insert),
                // and the loop stops at 30. With 2 channels the single ad ends up last. With none,
                // the page holds just one ad. When the dispenser returns null, the position still
                // advances.
                var position = minOf(AD_FIRST_POSITION, items.size) // a short page gets its ad after the channels
                while (position <= items.size) {
                    dispenser.getWrappedNativeAd()?.let { items.add(position, it) }
                    position += AD_INTERVAL + 1
                }
            }
            // The whole list is replaced on every emission.
            adapter.updateData(items)
        }
    }

    private fun openDetails(channel: Channel) {
        // Keyed by channel name, the key the recent sort reads.
        requireContext().getSharedPreferences(Channel.KEY_SHARED_PREF_RECENT, Context.MODE_PRIVATE)
            .edit { putLong(channel.name, System.currentTimeMillis()) }
        findNavController().navigate(R.id.action_main_to_detail, bundleOf("channel" to channel))
    }

    private class LiveShowsAdapter(private val onChannelClick: (Channel) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val items = ArrayList<Any>()

        /**
         * Full replace with notifyDataSetChanged; no diffing, so every visible row rebinds.
         */
        fun updateData(newItems: List<Any>) {
            items.clear()
            items.addAll(newItems)
            notifyDataSetChanged()
        }

        /**
         * 0 marks a channel; anything else, here an ad wrapper, gets the ad layout.
         */
        override fun getItemViewType(position: Int) = if (items[position] is Channel) 0 else 1

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == 0) ChannelViewHolder(parent) else AdViewHolder(parent)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is ChannelViewHolder -> holder.bind(items[position] as Channel)
                is AdViewHolder -> holder.bind(items[position] as NativeAdWrapper)
            }
        }

        inner class ChannelViewHolder(parent: ViewGroup) : BaseViewHolder<Channel>(parent, R.layout.adapter_live_show) {

            init {
                // The position is looked up at click time; getOrNull also covers NO_POSITION (-1),
                // and taps on a non-channel item are ignored.
                itemView.setOnClickListener {
                    val item = items.getOrNull(absoluteAdapterPosition)
                    if (item is Channel) onChannelClick(item)
                }
            }

            override fun bind(item: Channel) {
                // Read on every bind, so a change of 12/24-hour setting shows on the next bind.
                val timeSystem = MyPreferenceManager.retrieveTimeSystem(itemView.context)
                Glide.with(itemView).load(item.logo).into(itemView.findViewById<ImageView>(R.id.channelLogo))
                itemView.findViewById<TextView>(R.id.channelName).text = item.name
                itemView.findViewById<TextView>(R.id.showTitle).text = item.currentShow.title
                itemView.findViewById<TextView>(R.id.showTime).text = getTimeIntervalString(item.currentShow, timeSystem)
                itemView.findViewById<ProgressBar>(R.id.showProgress).progress = getShowProgress(item.currentShow)
                // The next-show text is set only when the channel has more than one show, and is
                // cleared otherwise so a recycled row shows nothing.
                itemView.findViewById<TextView>(R.id.nextShow).text =
                    if (item.shows.size > 1) "Next: ${item.upcomingShow.title}, ${getTimeIntervalString(item.upcomingShow, timeSystem)}" else ""
            }
        }

        /**
         * Nested, not inner, since it doesn't need the adapter's items.
         */
        class AdViewHolder(parent: ViewGroup) : BaseViewHolder<NativeAdWrapper>(parent, R.layout.adapter_live_native_ad) {
            override fun bind(item: NativeAdWrapper) {
                itemView.findViewById<NativeAdView>(R.id.nativeAdView).populateAd(item)
            }
        }
    }
}
