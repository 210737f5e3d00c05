/*
 * Shows one channel's programme list for a single day, fed by a DetailsViewModel shared through
 * the parent fragment. onCreate reads the channel, day string and today flag from the arguments
 * and builds the observer. onViewCreated installs a ShowAdapter on an empty list and subscribes,
 * so each emission replaces the adapter's data. For today, shows that have already started are
 * dropped, and an empty result becomes a single "no_data" marker. It also clears the activity-wide
 * loading and menu flags in UiViewModel.
 */
package com.evrodex.tvguideengine.ui.showdetails

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.domain.domainmodel.Channel
import com.evrodex.tvguideengine.domain.domainmodel.Show
import com.evrodex.tvguideengine.ui.common.SubscriptionStatusViewModel
import com.evrodex.tvguideengine.ui.common.UiViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ChannelDetailsFragment : Fragment()  {

    /**
     * Set in onCreate from the parent fragment's store, so sibling fragments under the same parent
     * get the same instance.
     */
    private lateinit var dataModel: DetailsViewModel
    private val uiModel by activityViewModels<UiViewModel>()
    private val subViewModel by activityViewModels<SubscriptionStatusViewModel>()
    private lateinit var channel: Channel
    private lateinit var dataObserver: Observer<List<Show>>
    private lateinit var dateString: String
    private var isToday: Boolean = false


    companion object {
        const val KEY_ARGS_DATE = "day_date_string"
        const val KEY_ARGS_TODAY = "is_today"

        fun getInstance(args: Bundle) = ChannelDetailsFragment().apply {
            arguments = args
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Scoped to the parent fragment
        dataModel =
            ViewModelProvider(requireParentFragment()).get(DetailsViewModel::class.java)
        // Throws if arguments are absent or hold no Channel under "channel", because the null
        // result is cast to a non-null type.
        channel = requireArguments().getSerializable("channel") as Channel
        // A missing day falls back to an empty string, which is still passed to showList.
        dateString = arguments?.getString(KEY_ARGS_DATE, "") ?: ""
        isToday = arguments?.getBoolean(KEY_ARGS_TODAY) ?: false

        dataObserver = Observer { showsList ->

            if (uiModel.isLoading.value!!) {
                uiModel.isLoading.postValue(false)
            }
            val dataList = mutableListOf<Any>()
            //get current time to discard shows before present time
            val timeStamp = Date().time / 1000

            //only show shows from this time onwards
            if (isToday)
                // Strictly greater: with timeStamp 1000, a show starting at 1000 is dropped and
                // one at 1001 is kept.
                showsList.forEach { if (it.startTimeStamp > timeStamp) dataList.add(it) }
            else
                dataList.addAll(showsList)

            //Add a no_data string to dataList and show "No Shows" in the DetailList
            if (dataList.isEmpty())
                // The adapter treats this marker string as the empty state, which is why dataList
                // holds Any.
                dataList.add("no_data")

            // requireView is reached only while the view exists, since the observer is bound to
            // viewLifecycleOwner.
            val shows = requireView().findViewById<RecyclerView>(R.id.showsRecyclerView)
            (shows.adapter as ShowAdapter).updateData(dataList)

        }
    }

    /**
     * Converts the seconds timestamp to millis, then joins a day-level relative phrase and the UK
     * "MMM dd, yyyy" date with ", ".
     */
    private fun insertHeaderString(startTimeStamp: Long): String {
        val cal = Calendar.getInstance()
        cal.timeInMillis = startTimeStamp * 1000
        val timeStamp = cal.time
        val simpleDateFormat = SimpleDateFormat("MMM dd, yyyy", Locale.UK)
        val relativeDateString =
            DateUtils.getRelativeTimeSpanString(timeStamp.time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS)
        val dateString = simpleDateFormat.format(timeStamp)
        return StringBuilder().append(relativeDateString)
            .append(", ")
            .append("$dateString")
            .toString()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Parent fragment scoped view model
        dataModel.showList(channel.name, dateString).observe(viewLifecycleOwner, dataObserver)
        val showList = mutableListOf<Any>()
        val rcv = requireView().findViewById<RecyclerView>(R.id.showsRecyclerView)
        rcv.isNestedScrollingEnabled = false
        // Starts empty; the observer's updateData call supplies the real rows.
        rcv.adapter = ShowAdapter(channel, showList, dataModel, subViewModel)
        rcv.layoutManager = LinearLayoutManager(rcv.context, RecyclerView.VERTICAL, false)

        // The non-null assertion throws if the divider drawable cannot be loaded.
        rcv.addItemDecoration(DivideItemDecoration(ContextCompat.getDrawable(rcv.context, R.drawable.divider)!!))
    }

    override fun onStart() {
        super.onStart()
        // Throws if isMenuVisible has no value; otherwise hides the menu whenever this page
        // starts.
        if (uiModel.isMenuVisible.value!!) {
            uiModel.isMenuVisible.postValue(false)
        }
    }

    override fun onPause() {
        super.onPause()
    }
}
