/*
 * Tests the upcoming-episodes screen. The first test goes from Explore and the Drama category to a
 * show, checks its episodes, then turns off the repeats switch. The adapter's list mixes Content
 * items: a Menus item at 0, a Header at 1, then one MainContent per episode, which episodes()
 * extracts. The other tests check that tapping a row after the list is cleared keeps the screen,
 * and that a reused row shows the next episode's number.
 */
package com.evrodex.tvguideengine

import android.view.View
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrodex.tvguideengine.AppDriver.app
import com.evrodex.tvguideengine.AppDriver.visibleText
import com.evrodex.tvguideengine.AppDriver.waitFor
import com.evrodex.tvguideengine.domain.domainmodel.Episode
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.evrodex.tvguideengine.ui.showoccurrences.Content
import com.evrodex.tvguideengine.ui.showoccurrences.ShowOccAdapter
import com.evrodex.tvguideengine.ui.showoccurrences.ShowOccurrencesFragmentArgs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ShowOccurrencesTest : AppTest() {

    @Test
    fun upcomingEpisodesOfAShowAndTheRepeatsSwitch() {
        val activity = AppDriver.launchReturning().get()
        val root = activity.window.decorView
        AppDriver.openFromDrawer(activity, "Explore")
        waitFor("the categories", 60_000) { "Drama" in visibleText(root) }
        AppDriver.tap(root, "Drama")
        waitFor("the dramas") { AppDriver.shown<TextView>(root).any { it.id == R.id.textTitleCategoryShow } }
        val title = AppDriver.shown<TextView>(root).first { it.id == R.id.textTitleCategoryShow }.text.toString()
        AppDriver.tap(root, title)

        assertEquals(R.id.nav_show_occurrences, activity.navController.currentDestination?.id)
        val list = root.findViewById<RecyclerView>(R.id.showOccRecyclerView)
        val adapter = list.adapter as ShowOccAdapter
        fun episodes() = adapter.currentList.filterIsInstance<Content.MainContent>().map { it.episode }
        waitFor("the episodes") { episodes().isNotEmpty() }
        val now = System.currentTimeMillis()
        val all = episodes()
        // Every episode must belong to the tapped show, must not have ended yet, and must be in
        // start order. The list must mix repeats and first airings so the switch has something to
        // remove.
        assertTrue(all.all { it.title == title && it.endTimestamp >= now })
        assertEquals(all.sortedBy { it.startTimestamp }, all)
        assertTrue(all.any { it.isRepeat } && all.any { !it.isRepeat })
        assertTrue(adapter.currentList[0] is Content.Menus && adapter.currentList[1] is Content.Header)
        assertTrue(title in visibleText(root) && (adapter.currentList[1] as Content.Header).title in visibleText(root))

        val switch = AppDriver.shown<Switch>(root).single()
        assertTrue(switch.isChecked)
        switch.isPressed = true
        switch.performClick()
        waitFor("the episodes without repeats") { episodes().isNotEmpty() && episodes().none { it.isRepeat } }
        // After the switch, the remaining episodes are the earlier list without its repeats, in
        // the same order.
        assertEquals(all.filter { !it.isRepeat }.map { it.showId }, episodes().map { it.showId })
        assertFalse(MyPreferenceManager.includeRepeats(app))
        assertFalse(AppDriver.shown<Switch>(root).single().isChecked)
        // Position 2 is the first episode after Menus and Header. Its row text must end with " on
        // " and that episode's channel.
        list.scrollToPosition(2)
        AppDriver.idle()
        assertTrue(visibleText(root).any { it.endsWith(" on ${episodes()[0].channelName}") })
    }

    @Test
    fun aTapOnAnEpisodeWhileTheListIsClearedIsIgnored() {
        val activity = AppDriver.launchReturning().get()
        activity.navController.navigate(R.id.nav_show_occurrences,
            ShowOccurrencesFragmentArgs("p2003", "img", "The Detective").toBundle())
        AppDriver.idle()
        val list = activity.findViewById<RecyclerView>(R.id.showOccRecyclerView)
        // More than two items means position 2 holds an episode.
        waitFor("the episodes") { list.adapter!!.itemCount > 2 }
        list.scrollToPosition(2)
        AppDriver.idle()
        val row = list.findViewHolderForAdapterPosition(2)!!.itemView
        (list.adapter as ShowOccAdapter).submitList(null)
        row.performClick()
        AppDriver.idle()
        assertEquals(R.id.nav_show_occurrences, activity.navController.currentDestination?.id)
    }

    @Test
    fun aRowReusedFromAnAiringWithoutEpisodeNumberShowsTheNextOnesNumber() {
        // One holder is bound first to an airing without an episode number, then to one with
        // number "3". After the second bind the showTitle view must be visible.
        val adapter = ShowOccAdapter {}
        val airing = Episode(showId = "a", channelName = "Evro One")
        adapter.submitList(listOf(Content.MainContent(airing), Content.MainContent(airing.copy(showId = "b", episodePositionInSeries = "3"))))
        // createViewHolder needs a parent, so an empty FrameLayout is made from an activity
        // context.
        val holder = adapter.createViewHolder(FrameLayout(AppDriver.launchReturning().get()), ShowOccAdapter.VIEW_TYPE_EPISODE)
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.showTitle).visibility)
    }
}
