package com.evrodex.tvguideengine.ui.livenow

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrodex.common.logNoParamsEvent
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.domain.domainmodel.ActionBarState
import com.evrodex.tvguideengine.domain.domainmodel.Channel
import com.evrodex.tvguideengine.domain.domainmodel.MenuState
import com.evrodex.tvguideengine.ui.common.MyPagerAdapter
import com.evrodex.tvguideengine.ui.common.UiViewModel
import kotlinx.android.synthetic.main.fragment_container.*
import java.util.Locale
import java.util.SortedMap

/**
 * A Fragment that displays a view pager of shows currently on air, with one tab per channel group.
 * Shows the channel list data provided by LiveNowViewModel.
 */
class LiveContainerFragment : Fragment() {

    private val uiModel: UiViewModel by activityViewModels()
    private val dataModel: LiveNowViewModel by viewModels() // this Fragment's ViewModel
    /**
     * Reads and writes go through the view pager, so this is only usable while the fragment's view
     * exists.
     */
    private var mAdapter: MyPagerAdapter?
        get() = containerViewPager.adapter as MyPagerAdapter?
        set(value) {
            containerViewPager.adapter = value
        }

    companion object {
        const val TAG = "LiveContainerFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseAnalytics.getInstance(requireContext()).logNoParamsEvent(
            "open_live_now"
        )
    }

    /**
     * inflates the view
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_container, container, false)
    }

    /**
     * initiates the view pager and the observers
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (context == null) return

        // Binds the tabs to the view pager.
        view.findViewById<TabLayout>(R.id.daysTabLayout).setupWithViewPager(view.findViewById<ViewPager>(R.id.containerViewPager))
        // initiate adapter
        if (mAdapter == null){
            Log.d(TAG, "view pager adapter initiated from onCreateView(...)")
            mAdapter = MyPagerAdapter(childFragmentManager) // initiate adapter
        }

        // set up the observers
        dataModel.channelList.observe(viewLifecycleOwner, observer)
        uiModel.requestDataRefresh.observe(viewLifecycleOwner, object: Observer<Boolean>{
            override fun onChanged(refresh: Boolean?) {
                if (refresh == null) {
                    return
                }
                if (refresh) {
                    Log.d(TAG, "requesting data refresh with new data")
                    // New data may have a different set of groups, so the first tab is selected
                    // afterwards.
                    uiModel.saveTabState("live", 0) // reset selected tab
                    dataModel.updateData()
                } else {
                    Log.d(TAG, "requesting data refresh with already existing data")
                    dataModel.triggerChannelObserver()
                }
                // Consumed by resetting to null; the null check above then ignores it, so a
                // recreated view re-observing the value does not refresh again.
                uiModel.requestDataRefresh.value = null
            }
        })


    }

    /**
     * On the start of the fragment UIModel is updated
     */
    override fun onStart() {
        super.onStart()
        uiModel.visibleContent.postValue(
            ActionBarState(
                showTabs = false,
                showBlur = false,
                pageTitle = resources.getString(R.string.live_now),
                showMenuButton = null,
                menuState = MenuState(true, true, true, resources.getString(R.string.country) == "australia", resources.getString(R.string.country) == "uk", resources.getString(R.string.country) == "uk", true, true, true, true),
                showFiltersButton = false
            )
        )
    }

    /**
     * On stop of the fragment the selection data is saved
     */
    override fun onStop() {
        super.onStop()
        // Read back by the channel observer when the pages are rebuilt.
        uiModel.saveTabState("live", daysTabLayout.selectedTabPosition)
    }

    /**
     * An observer for the channel groups.
     * Rebuilds the pages unless the data model's trigger flag is set, which is reset instead.
     * Creates the new instances of fragments and restores the saved tab.
     */
    private val observer = object : Observer<SortedMap<String, ArrayList<Channel>>> {
        override fun onChanged(mapped: SortedMap<String, ArrayList<Channel>>?) {
            Log.d(TAG, "data observer triggered tabs: ${mapped?.values?.size ?: "null"}")

            // A set trigger flag swallows exactly one emission and is then cleared. A null map
            // also clears it.
            if (mapped == null || dataModel.trigger) {
                dataModel.trigger = false
                return
            }

            // create the adapter if it doesn't exist yet
            if (mAdapter == null) {
                Log.d(TAG, "view pager adapter initiated from observer")
                mAdapter = MyPagerAdapter(childFragmentManager) // initiate adapter
            }
            // Emptied before refilling so a repeated emission does not append duplicate pages.
            mAdapter?.clear()

            // iterate over the groups of channels
            val giants = mapped.keys

            // For each group create a page
            for (giant in giants) {
                // Lowercased with Locale.ROOT so matching does not depend on the device locale.
                // Only the tab title is mapped; the page still gets the raw key.
                val giantDisplayName =
                    when (giant.toLowerCase(Locale.ROOT)) {
                        "current_affairs" -> "Current affairs"
                        "childrens" -> "Children"
                        else -> giant
                    }
                mAdapter!!.addPage(giantDisplayName, LiveShowsFragment.getInstance(giant))
            }

            // Tabs are rebuilt from the adapter here, so tabCount below already reflects the new
            // groups.
            mAdapter!!.notifyDataSetChanged()// refresh adapter
            // restore the saved tab
            if (uiModel.retrieveTabState("live") != null) {
                val tabNumber = uiModel.retrieveTabState("live")!!

                // The saved index may point past the last tab when fewer groups arrive, e.g. index
                // 5 with 3 tabs is ignored.
                if (
                    tabNumber < (view!!.findViewById<TabLayout>(R.id.daysTabLayout).tabCount)
                ) {
                    requireView().findViewById<TabLayout>(R.id.daysTabLayout).getTabAt(tabNumber)?.select()
                }
            }
        }
    }

}
