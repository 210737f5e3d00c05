/*
 * Shows the details of one TV show and its channel in a vertical list, and mirrors them in the
 * shared action bar state. Which show and channel to use is settled from the fragment arguments
 * along one of four paths: a channel id observed through the activity-wide UiViewModel, a
 * serialized channel with no show id, a serialized channel plus a show id loaded through
 * DetailsViewModel, or a channel name plus show id answered by DetailsViewModel's content list. A
 * path that resolves its data stores liveShow and channel, posts an ActionBarState, and hands
 * items to populateViews. Closing the screen logs an analytics event and may request an
 * interstitial ad.
 */
package com.evrodex.tvguideengine.ui.showdetails

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrodex.common.INTER_AD_ACTION_COST_HIGH
import com.evrodex.common.logNoParamsEvent
import com.evrodex.tvguideengine.MainActivity
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.data.remoteconfig.RemoteConfigRepository
import com.evrodex.tvguideengine.domain.domainmodel.ActionBarState
import com.evrodex.tvguideengine.domain.domainmodel.Channel
import com.evrodex.tvguideengine.domain.domainmodel.MenuState
import com.evrodex.tvguideengine.domain.domainmodel.Show
import com.evrodex.tvguideengine.ui.common.OrientationAwareRecyclerView
import com.evrodex.tvguideengine.ui.common.SubscriptionStatusViewModel
import com.evrodex.tvguideengine.ui.common.UiViewModel

class ShowDetailsFragment : Fragment() {

    /**
     * dataModel lives with this fragment, while uiModel and subViewModel are shared with the host
     * activity and its other fragments.
     */
    private val dataModel: DetailsViewModel by viewModels()
    private val uiModel: UiViewModel by activityViewModels()
    private val subViewModel: SubscriptionStatusViewModel by activityViewModels()

    /**
     * The first three fields are read from the arguments in onCreate; liveShow and channel are
     * filled in by checkForData.
     */
    private var showId: String? = null
    private var channelId: String? = null
    private var channelName: String? = null
    private var liveShow: Show? = null
    private var channel: Channel? = null

    //region setup
    private fun isLive(): Boolean {
        // Timestamps are compared in whole seconds, with both ends inclusive: start 1000, end 2000
        // and now 1500 gives true, now 2001 gives false, and no liveShow gives false.
        return liveShow?.let {
            val startSeconds = it.startTimeStamp
            val endSeconds = it.endTimeStamp

            val nowSeconds = System.currentTimeMillis() / 1000
            if (startSeconds > nowSeconds || endSeconds < nowSeconds) {
                return false
            } else {
                return true
            }
        } ?: run {
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        mFirebaseAnalytics.logNoParamsEvent("open_show_details")

        // The premium flag is written into the argument bundle before the ids are read; with no
        // arguments, nothing is stored and all three ids stay null.
        arguments?.putBoolean("isPremium", subViewModel.isSubscribedToPremium())

        showId = arguments?.getString("show_id", null)
        channelId = arguments?.getString("channel_id")
        channelName = arguments?.getString("channel_name")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_show_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val showDetailsRecyclerView = requireView().findViewById<OrientationAwareRecyclerView>(R.id.showDetailsRecyclerView)

        showDetailsRecyclerView.setHasFixedSize(false)
        showDetailsRecyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        // The divider drawable must exist, because the non-null assertion throws if getDrawable
        // returns null.
        showDetailsRecyclerView.addItemDecoration(DivideItemDecoration(ContextCompat.getDrawable(showDetailsRecyclerView.context, R.drawable.divider_show_details)!!))

        // This runs here rather than in onCreate because its observers are bound to
        // viewLifecycleOwner, which exists only once the view is created.
        checkForData()

        // pre-populate views with data in case we already have them
        if (liveShow != null && channel != null) {
            // The serialized-channel path with no show id sets both fields synchronously inside
            // checkForData, so this line is where that path fills the list.
            populateViews(listOf(ShowDetailsAdapter.Content.ShowDetails(liveShow!!, channel!!)))
        }
    }

    private fun checkForData() {
        // A channel id takes priority over every other argument.
        if (channelId != null) {
            // channel given by id: wait for its live show
            updateActionBar(null, null, false, false)
            // Until the channel arrives, the action bar gets no title and no live indicator.
            uiModel.channelLiveShow(channelId!!)
                .observe(
                    viewLifecycleOwner,
                    object : Observer<Channel> {
                        override fun onChanged(channel: Channel?) {
                            if (channel == null) {
                                return
                            }

                            // The observer detaches after the first non-null channel, so later
                            // emissions do not rebuild the list.
                            uiModel.channelLiveShow(channelId!!).removeObserver(this)

                            channel.run {
                                // A blank name or an empty show list counts as missing data: a
                                // toast is shown and the activity is closed.
                                if (this.name == "" || this.shows.isEmpty()) {
                                    handleMissingIntentData()
                                } else {
                                    this@ShowDetailsFragment.channel = this

                                    // The channel's first show is taken as the live show.
                                    val firstLiveShow = this.shows[0]

                                    this@ShowDetailsFragment.liveShow = firstLiveShow

                                    // populate views
                                    populateViews(listOf(ShowDetailsAdapter.Content.ShowDetails(this@ShowDetailsFragment.liveShow!!, this@ShowDetailsFragment.channel!!)))

                                    updateActionBar(this@ShowDetailsFragment.liveShow, this@ShowDetailsFragment.channel, true, true)
                                }
                            }
                        }
                    }
                )
        } else {
            // This branch runs when either the channel name or the show id is absent; only when
            // both are present is the view model's content list used.
            if (channelName == null || showId == null) {
                if (showId == null) {
                    // no show given: use the first show of the passed channel
                    channel = requireArguments().getSerializable("channel") as Channel
                    channel?.let {
                        // With an empty show list, nothing is set, so neither the action bar nor
                        // the list is updated.
                        if (it.shows.isNotEmpty()) {
                            liveShow = it.shows[0]
                            updateActionBar(liveShow, channel, true, true)
                        }
                    }
                } else {
                    // show given by id: load it for the passed channel
                    channel = requireArguments().getSerializable("channel") as Channel
                    // The channel's title and colour appear at once, while the live indicator
                    // waits for the show.
                    updateActionBar(null, channel, false, false)
                    dataModel.show(showId!!)
                        .observe(
                            viewLifecycleOwner,
                            object : Observer<Show> {
                                override fun onChanged(show: Show?) {
                                    show?.let {
                                        // Only the first non-null show is used; the observer then
                                        // removes itself.
                                        dataModel.show(showId!!).removeObserver(this)

                                        liveShow = it

                                        // populate views
                                        populateViews(listOf(ShowDetailsAdapter.Content.ShowDetails(liveShow!!, channel!!)))

                                        updateActionBar(liveShow, this@ShowDetailsFragment.channel, true, true)
                                    }
                                }
                            }
                        )
                }
            } else {
                // This observer is never removed, so every new content list refreshes both the
                // action bar and the list.
                dataModel.contentLiveData
                    .observe(
                        viewLifecycleOwner,
                        object : Observer<List<ShowDetailsAdapter.Content>> {
                            override fun onChanged(itemList: List<ShowDetailsAdapter.Content>?) {
                                if (itemList == null) {
                                    return
                                }

                                // Only a ShowDetails first item updates the action bar; the list
                                // is populated either way.
                                itemList[0].run {
                                    if (this is ShowDetailsAdapter.Content.ShowDetails) {
                                        updateActionBar(this.show, this.channel, true, true)
                                    }
                                }

                                populateViews(itemList)
                            }
                        }
                    )
            }
        }
    }

    private fun populateViews(itemList: List<ShowDetailsAdapter.Content>) {
        // postValue lets the loading flag be cleared from any thread.
        uiModel.isLoading.postValue(false)

        // Precondition: the list must be non-empty and start with a ShowDetails item, otherwise
        // indexing or the cast throws.
        val theChannel = itemList[0].let { item ->
            (item as ShowDetailsAdapter.Content.ShowDetails).channel
        }
        setupDayPages(theChannel)

        // The adapter is built only on the first call; later lists go through submitList so the
        // existing adapter is reused.
        if (requireView().findViewById<OrientationAwareRecyclerView>(R.id.showDetailsRecyclerView).adapter == null) {
            requireView().findViewById<OrientationAwareRecyclerView>(R.id.showDetailsRecyclerView).adapter =
                ShowDetailsAdapter(itemList.toMutableList(), theChannel, subViewModel, RecyclerView.RecycledViewPool(), uiModel)
        } else {
            (
                requireView().findViewById<OrientationAwareRecyclerView>(R.id.showDetailsRecyclerView)
                    .adapter as ShowDetailsAdapter
                ).submitList(itemList)
        }
    }

    //endregion

    //region Activity lifecycle
    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The ad request waits until remote config is synchronized, and it is skipped when the
        // interstitial is set to a postponed action.
        RemoteConfigRepository.ensureSynchronized {
            if (!adConfig.interstitial.postponedAction) {
                (activity as MainActivity?)?.interAdManager?.requestAd(INTER_AD_ACTION_COST_HIGH)
            }
        }

        // requireContext still succeeds here because onDestroy runs before the fragment is
        // detached.
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        mFirebaseAnalytics.logNoParamsEvent("close_show_details")
    }

    //endregion

    //region ActionBar related
    private fun updateActionBar(liveShow: Show?, channel: Channel?, showLiveIndicator: Boolean, showOverflowMenu: Boolean) {
        // showOverflowMenu is passed on as animateLiveIndicator. The menu is shown with every menu
        // item turned off.
        uiModel.visibleContent.postValue(
            ActionBarState(
                showLiveIndicator = showLiveIndicator,
                animateLiveIndicator = showOverflowMenu,
                title = channel?.name,
                liveShow = liveShow,
                channel = channel,
                primaryColor = channel?.primaryColor,
                showMenu = true,
                menuState = MenuState(
                    showFavorite = false,
                    showShare = false,
                    showReminder = false,
                    showSearch = false,
                    showFilter = false,
                    showSettings = false,
                ),
                shouldAnimateLiveIndicator = false,
            )
        )
    }

    //endregion
    private fun handleMissingIntentData() {
        // The toast is shown on the host activity's context.
        Toast.makeText(activity as Context, "Couldn't retrieve data for this channel", Toast.LENGTH_LONG).show()
        // The activity closes one second after the toast; the null check skips this if the
        // fragment is no longer attached by then.
        Handler().postDelayed(
            {
                if (context != null) {
                    (context as MainActivity).finish()
                }
            },
            1000,
        )
    }
}
