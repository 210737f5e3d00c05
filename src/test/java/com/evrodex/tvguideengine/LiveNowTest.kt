/*
 * Checks the Live Now screen against the live feed that the repository returns for the saved
 * provider and regions. onAir fetches that feed directly and keys each current show by channel
 * name. home waits until the container fragment has its tabs, and pages selects every tab in turn
 * and reads the channel and show title of each laid-out row. The feed can roll over while the
 * screen loads, so the first test takes one snapshot before launch and one after, and accepts
 * either for each channel. The second test drives the toolbar sort items, then applies a saved
 * list and relaunches.
 */
package com.evrodex.tvguideengine

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.evrodex.tvguideengine.AppDriver.app
import com.evrodex.tvguideengine.AppDriver.idleFor
import com.evrodex.tvguideengine.AppDriver.text
import com.evrodex.tvguideengine.data.TvGuideRepository
import com.evrodex.tvguideengine.data.dbmodel.DBList
import com.evrodex.tvguideengine.data.dbmodel.ListableChannel
import com.evrodex.tvguideengine.data.mapper.NullableInputListMapper
import com.evrodex.tvguideengine.domain.domainmodel.Show
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.evrodex.tvguideengine.ui.common.SortStatus
import com.evrodex.tvguideengine.ui.livenow.LiveContainerFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * A tall screen lets the list lay out a child for every row, which the childCount check in pages
 * requires.
 */
@Config(qualifiers = "w411dp-h1400dp")
class LiveNowTest : AppTest() {

    @Test
    fun aTabPerGroupListsItsChannelsWithTheShowOnAirNow() {
        // This snapshot is taken before the launch and the next one after it, so a show that
        // changes during loading matches one of the two.
        val before = onAir()
        val pages = pages(home(AppDriver.launchReturning().get()))
        val after = onAir()
        // The set check proves that every live channel appears somewhere. The count check then
        // rules out duplicates: with 5 channels, a channel listed on two tabs would make the sum
        // 6.
        assertEquals(before.keys, pages.values.flatten().map { it.first }.toSet())
        assertEquals(before.size, pages.values.sumOf { it.size })
        pages.forEach { (tab, rows) ->
            rows.forEach { (channel, title) ->
                assertTrue("$channel: $title", title in listOf(before, after).map { it.getValue(channel).title })
                // The tab title must equal the group derived from that channel's genre in either
                // snapshot.
                assertTrue("$channel on $tab", tab in listOf(before, after).map { group(it.getValue(channel)) })
            }
        }
    }

    @Test
    fun theSortItemsReorderEveryPageAndAnAppliedListFilters() {
        val activity = AppDriver.launchReturning().get()
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // associate keeps insertion order, so these keys follow the order in which the repository
        // returned the channels.
        val order = onAir().keys.toList()
        // Reading the pages first makes sure the list is on screen before any menu item is used.
        pages(home(activity)) // the list is on the screen
        // Checks that the sort item is visible, fires the chosen menu item, then rereads every
        // page and keeps only the channel names, keyed by tab.
        fun sortBy(item: Int): Map<String, List<String>> {
            assertTrue(menu.findItem(R.id.action_sort).isVisible)
            menu.performIdentifierAction(item, 0)
            return pages(home(activity)).mapValues { (_, rows) -> rows.map { it.first } }
        }
        val zToA = sortBy(R.id.action_filter_z_a)
        assertEquals(SortStatus.SORT_Z_A, MyPreferenceManager.getSortStatus(app))
        // At least one page must hold two or more rows, otherwise the order checks below would
        // pass trivially.
        assertTrue(zToA.values.any { it.size > 1 })
        zToA.values.forEach { assertEquals(it.sortedDescending(), it) }
        val aToZ = sortBy(R.id.action_filter_a_z)
        assertEquals(zToA.keys, aToZ.keys)
        aToZ.values.forEach { assertEquals(it.sorted(), it) }
        assertTrue(menu.findItem(R.id.action_filter_a_z).isChecked)
        // Provider order means each page keeps the feed's order. A name missing from order gets
        // indexOf -1 and would sort first.
        sortBy(R.id.action_filter_provider).values.forEach { assertEquals(it.sortedBy(order::indexOf), it) }
        assertEquals(SortStatus.SORT_PROVIDER_POS, MyPreferenceManager.getSortStatus(app))

        val mine = arrayListOf(ListableChannel("201", "News Now", ""), ListableChannel("101", "Evro One", ""))
        // Applies a two-channel list. The check below reads the pages of a newly launched activity
        // and expects exactly these two channel names.
        MyPreferenceManager.applyList(app, DBList("1", "Mine", 0, mine))
        val filtered = pages(home(AppDriver.launch().get())).values.flatten().map { it.first }
        assertEquals(setOf("News Now", "Evro One"), filtered.toSet())
    }

    /**
     * Calls the repository synchronously with execute, fails through !! if the body is null, and
     * maps the result to channels. It returns channel name mapped to current show; if two channels
     * share a name, the later one wins.
     */
    private fun onAir(): Map<String, Show> = TvGuideRepository.getInstance()
        .fetchLiveNow(MyPreferenceManager.getProvider(app), MyPreferenceManager.getRegions(app), "[]")
        .execute().body()!!.let { NullableInputListMapper().map(it) }
        .associate { it.name to it.currentShow }

    /**
     * Turns a show's genre into the tab title it is expected under. For example, "childrens"
     * becomes "Children", an empty genre becomes "other", and any other genre is used as the title
     * unchanged.
     */
    private fun group(show: Show) = when (show.genre) {
        "current_affairs" -> "Current affairs"
        "childrens" -> "Children"
        "" -> "other"
        else -> show.genre
    }

    /**
     * Polls for up to 60 seconds until the nav host's primary fragment shows a daysTabLayout with
     * at least one tab. The cast then throws if that fragment is not the Live Now container.
     */
    private fun home(activity: MainActivity): LiveContainerFragment {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        AppDriver.waitFor("the Live Now tabs", 60_000) {
            (host.childFragmentManager.primaryNavigationFragment?.view?.findViewById<TabLayout>(R.id.daysTabLayout)
                ?.tabCount ?: 0) > 0
        }
        return host.childFragmentManager.primaryNavigationFragment as LiveContainerFragment
    }

    // each tab's title with the rows (channel, show) that its page shows
    private fun pages(home: LiveContainerFragment): Map<String, List<Pair<String, String>>> {
        val tabs = home.requireView().findViewById<TabLayout>(R.id.daysTabLayout)
        return (0 until tabs.tabCount).associate { index ->
            tabs.getTabAt(index)!!.select()
            idleFor(1000)
            // The selected page is taken to be the only resumed child fragment. single throws if
            // none or more than one is resumed.
            val page = home.childFragmentManager.fragments.single { it.isResumed }.requireView()
            val list = page.findViewById<RecyclerView>(R.id.liveShowsRecyclerView)
            // Children without a channelName view are dropped, so only channel rows become pairs.
            val rows = (0 until list.childCount).map { list.getChildAt(it) }.mapNotNull { row ->
                row.findViewById<TextView>(R.id.channelName)?.let { it.text.toString() to text(row, R.id.showTitle) }
            }
            // Every adapter item must have a laid-out child; otherwise rows off screen would go
            // unchecked.
            assertEquals(list.adapter!!.itemCount, list.childCount)
            // Rows are keyed by tab title, so two tabs with the same title would collapse into one
            // entry.
            tabs.getTabAt(index)!!.text.toString() to rows
        }
    }
}
