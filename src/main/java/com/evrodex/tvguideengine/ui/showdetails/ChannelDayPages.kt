/*
 * Meant to run from the show details fragment once its channel is known. It builds seven tabbed
 * pages, each keyed to one calendar day.
 */
package com.evrodex.tvguideengine.ui.showdetails

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.domain.domainmodel.Channel
import com.evrodex.tvguideengine.ui.common.MyPagerAdapter
import com.google.android.material.tabs.TabLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

private const val DAY_PAGES = 7

/**
 * Fills the day pager of the show details with the channel's schedule: a [ChannelDetailsFragment] per day,
 * from today on, as child fragments (they share this fragment's DetailsViewModel).
 */
fun Fragment.setupDayPages(channel: Channel) {
    // Does nothing before the fragment has a view or after the view is gone.
    val viewPager = view?.findViewById<ViewPager>(R.id.dayViewPager) ?: return
    // An existing adapter is kept, so later calls, even with another channel, change nothing.
    if (viewPager.adapter != null) return
    val adapter = MyPagerAdapter(childFragmentManager)
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.UK)
    // Locale.UK fixes the day and month names, giving for example "Wed 3 Jan" whatever the device
    // language.
    val titleFormat = SimpleDateFormat("EEE d MMM", Locale.UK)
    val day = Calendar.getInstance()
    for (i in 0 until DAY_PAGES) {
        val title = when (i) {
            0 -> "Today"
            1 -> "Tomorrow"
            else -> titleFormat.format(day.time)
        }
        val args = bundleOf(
            "channel" to channel,
            ChannelDetailsFragment.KEY_ARGS_DATE to dateFormat.format(day.time),
            ChannelDetailsFragment.KEY_ARGS_TODAY to (i == 0)
        )
        adapter.addPage(title, ChannelDetailsFragment.getInstance(args))
        // Stepping after each page makes page i today plus i days. Calendar.add rolls over month
        // and year ends.
        day.add(Calendar.DAY_OF_YEAR, 1)
    }
    viewPager.adapter = adapter
    requireView().findViewById<TabLayout>(R.id.dayTabLayout).setupWithViewPager(viewPager)
}
