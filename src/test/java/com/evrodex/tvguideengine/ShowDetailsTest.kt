package com.evrodex.tvguideengine

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.evrodex.tvguideengine.data.AppDatabase
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.evrodex.tvguideengine.ui.livenow.LiveShowsFragment
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@Config(qualifiers = "w411dp-h1400dp")
class ShowDetailsTest : AppTest() {

    private val app get() = AppDriver.app

    @Test
    fun aTappedChannelOpensItsDetailsDayPagesFavoriteAndUpcomingEpisodes() {
        MyPreferenceManager.markDialogAsShown(app)
        val activity = AppDriver.launch().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        lateinit var row: View
        AppDriver.waitFor("Live Now", 60_000) {
            settle()
            val page = host.childFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments
                ?.filterIsInstance<LiveShowsFragment>()?.singleOrNull { it.isResumed }
            val list = page?.view?.findViewById<RecyclerView>(R.id.liveShowsRecyclerView)
            list?.getChildAt(0)?.also { row = it } != null
        }
        val channel = text(row, R.id.channelName)
        val show = text(row, R.id.showTitle)
        row.performClick()
        settle()

        assertEquals(R.id.nav_detail, activity.navController.currentDestination?.id)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertEquals(channel, toolbar.title)
        assertEquals("Live: $show", toolbar.subtitle)
        val details = activity.findViewById<RecyclerView>(R.id.showDetailsRecyclerView).getChildAt(0)
        assertEquals(show, text(details, R.id.showTitle))
        val days = activity.findViewById<TabLayout>(R.id.dayTabLayout)
        assertEquals(listOf("Today", "Tomorrow"), (0..1).map { days.getTabAt(it)!!.text.toString() })
        assertEquals(7, days.tabCount)
        days.getTabAt(1)!!.select()
        AppDriver.waitFor("tomorrow's schedule", 60_000) {
            settle()
            AppDriver.shown<RecyclerView>(activity.findViewById(R.id.dayViewPager)).any { list ->
                (0 until list.childCount).any { list.getChildAt(it).findViewById<View>(R.id.reminderButton) != null }
            }
        }

        val favorite = toolbar.menu.findItem(R.id.action_favorite)
        assertTrue(favorite.isVisible)
        toolbar.menu.performIdentifierAction(R.id.action_favorite, 0)
        AppDriver.waitFor("the favorite", 60_000) { ShadowToast.showedToast("$show added to your favorites") }
        assertEquals(listOf(show), runBlocking { AppDatabase.getDatabase(app).favoriteShow().getAllSync() }.map { it.title })

        details.findViewById<View>(R.id.upcomingEpisodesButton).performClick()
        settle()
        assertEquals(R.id.nav_show_occurrences, activity.navController.currentDestination?.id)
    }

    @Test
    fun theChannelIdExtraOpensThatChannelAndAnUnknownOneClosesTheScreen() {
        MyPreferenceManager.markDialogAsShown(app)
        val activity = AppDriver.launch { putExtra("channelId", "201") }.get()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        AppDriver.waitFor("the channel", 60_000) { toolbar.title == "News Now" }
        assertEquals(R.id.nav_detail, activity.navController.currentDestination?.id)
        assertTrue(toolbar.subtitle.toString().startsWith("Live: "))
        settle()
        assertEquals(7, activity.findViewById<TabLayout>(R.id.dayTabLayout).tabCount)

        val unknown = AppDriver.launch { putExtra("channelId", "999") }.get()
        AppDriver.waitFor("the failed look-up", 60_000) { ShadowToast.showedToast("Couldn't retrieve data for this channel") }
        settle()
        assertTrue(unknown.isFinishing)
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()
}
