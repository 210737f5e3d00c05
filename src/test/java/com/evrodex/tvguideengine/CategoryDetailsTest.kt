/*
 * Drives the Explore screen from the drawer. The categories load, and tapping Film opens a
 * category list. That list's shown rows must match the adapter's list in order and the database
 * cache by ids, and tapping a show moves navigation to its occurrences. A second test clears the
 * adapter's list under a row that is already bound and checks that tapping that row doesn't
 * navigate. Both tests launch through AppDriver and wait on visible text.
 */
package com.evrodex.tvguideengine

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrodex.tvguideengine.AppDriver.app
import com.evrodex.tvguideengine.AppDriver.visibleText
import com.evrodex.tvguideengine.AppDriver.waitFor
import com.evrodex.tvguideengine.data.AppDatabase
import com.evrodex.tvguideengine.domain.domainmodel.CategoryDetailsShow
import com.evrodex.tvguideengine.ui.categorydetails.CategoryDetailsAdapter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CategoryDetailsTest : AppTest() {

    /**
     * Only these titles are accepted as Film shows; any show outside this set fails the first
     * test.
     */
    private val films = setOf("The Long Road", "Iron Harbour", "Summer in Lisbon", "The Last Lighthouse", "Midnight Express Train")

    @Test
    fun exploreOpensACategoryWhoseShowLeadsToItsEpisodes() {
        val activity = AppDriver.launchReturning().get()
        val root = activity.window.decorView
        AppDriver.openFromDrawer(activity, "Explore")
        // The first load of the categories may take up to 60 seconds rather than waitFor's
        // default.
        waitFor("the categories", 60_000) { "Film" in visibleText(root) }
        assertTrue(visibleText(root).containsAll(listOf("Children", "Current affairs", "Drama", "Film", "Sport")))

        AppDriver.tap(root, "Film")
        val list = root.findViewById<RecyclerView>(R.id.categoryDetailsRecyclerView)
        // More than one item is awaited because the list starts with a String item, checked below,
        // before the shows.
        waitFor("the films") { (list.adapter?.itemCount ?: 0) > 1 }
        assertEquals("Film", activity.supportActionBar?.title)
        val items = (list.adapter as androidx.recyclerview.widget.ListAdapter<*, *>).currentList
        val shows = items.filterIsInstance<CategoryDetailsShow>()
        assertTrue(shows.isNotEmpty() && shows.all { it.title in films })
        // The cast fails the test if the first item isn't a String, and that String must be on
        // screen.
        assertTrue(items[0] as String in visibleText(root))
        val titles = AppDriver.shown<TextView>(root).filter { it.id == R.id.textTitleCategoryShow }.map { it.text.toString() }
        // Only laid-out rows are on screen, so the shown titles are compared with the same number
        // of leading shows from the adapter, in the same order.
        assertEquals(shows.map { it.title }.take(titles.size), titles)
        assertTrue(AppDriver.shown<TextView>(root).filter { it.id == R.id.showTypeBadge }.all { it.text == "Movie" })
        // The rows cached for the film genre, read straight from the database, must hold the same
        // set of ids as the listed shows, whatever their grouping into rows.
        val cached = runBlocking { AppDatabase.getDatabase(app).categoryShow().getByGenreSync("film") }
        assertEquals(shows.flatMap { it.ids }.toSet(), cached.flatMap { it.ids }.toSet())

        AppDriver.tap(root, titles[0])
        assertEquals(R.id.nav_show_occurrences, activity.navController.currentDestination?.id)
        assertEquals(titles[0], root.findViewById<TextView>(R.id.showOccTitle).text.toString())
    }

    @Test
    fun aTapOnAShowWhileTheListIsClearedIsIgnored() {
        val activity = AppDriver.launchReturning().get()
        val root = activity.window.decorView
        AppDriver.openFromDrawer(activity, "Explore")
        waitFor("the categories", 60_000) { "Film" in visibleText(root) }
        AppDriver.tap(root, "Film")
        waitFor("the films") { AppDriver.shown<TextView>(root).any { it.id == R.id.textTitleCategoryShow } }
        val list = root.findViewById<RecyclerView>(R.id.categoryDetailsRecyclerView)
        val row = list.findContainingItemView(AppDriver.shown<TextView>(root).first { it.id == R.id.textTitleCategoryShow })!!
        (list.adapter as CategoryDetailsAdapter).submitList(null)
        row.performClick()
        AppDriver.idle()
        assertEquals(R.id.nav_category_details, activity.navController.currentDestination?.id)
    }
}
