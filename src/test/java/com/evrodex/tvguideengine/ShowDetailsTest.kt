/*
 * Checks the show details screen. The first test taps the first Live Now row and expects a toolbar
 * naming the channel and live show, seven day tabs starting with Today and Tomorrow, a schedule
 * for tomorrow, a favorite stored in the database, and navigation to upcoming episodes. The second
 * test opens a channel through the channelId extra and expects an unknown id to show a toast and
 * finish the activity.
 */
package com.evrodex.tvguideengine

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.evrodex.tvguideengine.AppDriver.app
import com.evrodex.tvguideengine.AppDriver.idleFor
import com.evrodex.tvguideengine.AppDriver.text
import com.evrodex.tvguideengine.data.AppDatabase
import com.evrodex.tvguideengine.ui.livenow.LiveShowsFragment
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@Config(qualifiers = "w411dp-h1400dp")
class ShowDetailsTest : AppTest() {

    @Test
    fun aTappedChannelOpensItsDetailsDayPagesFavoriteAndUpcomingEpisodes() {
        val activity = AppDriver.launchReturning().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        lateinit var row: View
        // Each poll goes nav host → Live Now container → the resumed LiveShowsFragment → the first
        // child of its list. Any missing step yields null and the poll retries.
        AppDriver.waitFor("Live Now", 60_000) {
            idleFor(1000)
            val page = host.childFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments
                ?.filterIsInstance<LiveShowsFragment>()?.singleOrNull { it.isResumed }
            val list = page?.view?.findViewById<RecyclerView>(R.id.liveShowsRecyclerView)
            list?.getChildAt(0)?.also { row = it } != null
        }
        val channel = text(row, R.id.channelName)
        val show = text(row, R.id.showTitle)
        row.performClick()
        idleFor(1000)

        assertEquals(R.id.nav_detail, activity.navController.currentDestination?.id)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertEquals(channel, toolbar.title)
        // The subtitle is "Live: " followed by the show title read from the tapped row.
        assertEquals("Live: $show", toolbar.subtitle)
        val details = activity.findViewById<RecyclerView>(R.id.showDetailsRecyclerView).getChildAt(0)
        assertEquals(show, text(details, R.id.showTitle))
        val days = activity.findViewById<TabLayout>(R.id.dayTabLayout)
        assertEquals(listOf("Today", "Tomorrow"), (0..1).map { days.getTabAt(it)!!.text.toString() })
        assertEquals(7, days.tabCount)
        days.getTabAt(1)!!.select()
        // Tomorrow's page counts as loaded once a shown list has a row with a reminder button.
        AppDriver.waitFor("tomorrow's schedule", 60_000) {
            idleFor(1000)
            AppDriver.shown<RecyclerView>(activity.findViewById(R.id.dayViewPager)).any { list ->
                (0 until list.childCount).any { list.getChildAt(it).findViewById<View>(R.id.reminderButton) != null }
            }
        }

        val favorite = toolbar.menu.findItem(R.id.action_favorite)
        assertTrue(favorite.isVisible)
        toolbar.menu.performIdentifierAction(R.id.action_favorite, 0)
        AppDriver.waitFor("the favorite", 60_000) { ShadowToast.showedToast("$show added to your favorites") }
        // The favorites table must hold exactly this show. getAllSync is run in runBlocking so the
        // test can read it directly.
        assertEquals(listOf(show), runBlocking { AppDatabase.getDatabase(app).favoriteShow().getAllSync() }.map { it.title })

        // The upcoming-episodes button sits in the first row of the details list.
        details.findViewById<View>(R.id.upcomingEpisodesButton).performClick()
        idleFor(1000)
        assertEquals(R.id.nav_show_occurrences, activity.navController.currentDestination?.id)
    }

    @Test
    fun theChannelIdExtraOpensThatChannelAndAnUnknownOneClosesTheScreen() {
        val activity = AppDriver.launchReturning { putExtra("channelId", "201") }.get()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        AppDriver.waitFor("the channel", 60_000) { toolbar.title == "News Now" }
        assertEquals(R.id.nav_detail, activity.navController.currentDestination?.id)
        assertTrue(toolbar.subtitle.toString().startsWith("Live: "))
        idleFor(1000)
        assertEquals(7, activity.findViewById<TabLayout>(R.id.dayTabLayout).tabCount)

        // The unknown id must show the retrieval-failure toast, and the activity must end up
        // finishing.
        val unknown = AppDriver.launch { putExtra("channelId", "999") }.get()
        AppDriver.waitFor("the failed look-up", 60_000) { ShadowToast.showedToast("Couldn't retrieve data for this channel") }
        idleFor(1000)
        assertTrue(unknown.isFinishing)
    }


}
