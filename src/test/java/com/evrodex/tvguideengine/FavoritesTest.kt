/*
 * Tests the favorite shows screen: each row's next airing, removal through the row's popup menu,
 * the free users' limit with its Subscribe footer, and the recurring reminder. The reminder dialog
 * stores the chosen channels, repeat setting and lead time, and schedules a notification for each
 * matching airing. favorites() seeds shows through the repository before opening the screen from
 * the drawer. openPopup reaches the popup window by reflection, and reminderDialog finds the
 * dialog fragment anywhere in the fragment tree. Other tests toggle the reminder on the repository
 * alone, rotate the screen while the dialog is open, and point the repository at a closed port to
 * get the failure toast.
 */
package com.evrodex.tvguideengine

import android.content.res.Configuration
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ListView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.evrodex.tvguideengine.AppDriver.app
import com.evrodex.tvguideengine.AppDriver.idle
import com.evrodex.tvguideengine.AppDriver.visibleText
import com.evrodex.tvguideengine.AppDriver.waitFor
import com.evrodex.tvguideengine.data.AppDatabase
import com.evrodex.tvguideengine.data.TvGuideRepository
import com.evrodex.tvguideengine.data.TvGuideService
import com.evrodex.tvguideengine.data.favoriteshows.FavoriteShowsRepository
import com.evrodex.tvguideengine.data.netmodel.toEpisodes
import com.evrodex.tvguideengine.domain.domainmodel.FavoriteShow
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.evrodex.tvguideengine.notification.NotificationHelper
import com.evrodex.tvguideengine.ui.favoriteshows.Content
import com.evrodex.tvguideengine.ui.favoriteshows.FavoriteShowAdapter
import com.evrodex.tvguideengine.ui.favoriteshows.RecurringReminderDialog
import com.evrodex.tvguideengine.ui.subscribtion.SubscriptionActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.ServerSocket

class FavoritesTest : AppTest() {

    /**
     * A getter, so each use asks for the database of the current application.
     */
    private val dao get() = AppDatabase.getDatabase(app).favoriteShow()

    /**
     * The app is launched first, then every show is added and the adds have finished before the
     * Favorites screen is opened.
     */
    private fun favorites(vararg shows: Pair<String, String>): MainActivity {
        val activity = AppDriver.launchReturning().get()
        val repository = FavoriteShowsRepository(dao, app.tvGuideWebService)
        runBlocking { shows.forEach { (id, title) -> repository.addShow(FavoriteShow(id, title, "img")) } }
        AppDriver.openFromDrawer(activity, "Favorites")
        return activity
    }

    private fun MainActivity.adapter() =
        findViewById<RecyclerView>(R.id.favoriteShowsRecyclerView).adapter as FavoriteShowAdapter

    // taps the row's menu button: the items offered by the popup menu, and a tap on one of them
    private fun openPopup(root: View, index: Int): Pair<List<String>, (String) -> Unit> {
        // The index counts the menu buttons in the order they are found on screen.
        AppDriver.shown<ImageButton>(root).filter { it.id == R.id.popupMenu }[index].performClick()
        idle()
        // The popup menu lives in its own window, not the activity's view tree, so the window list
        // is read from WindowManagerGlobal's private mViews field and the newest window is taken
        // as the popup.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val windows = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        val list = AppDriver.shown<ListView>(windows.last() as View).single()
        // Titles in adapter order; the returned function clicks an item at its index in this list,
        // which must match that child's position in the ListView.
        val items = (0 until list.adapter.count).map { (list.adapter.getItem(it) as MenuItem).title.toString() }
        return items to { item ->
            val position = items.indexOf(item)
            list.performItemClick(list.getChildAt(position), position, list.adapter.getItemId(position))
            idle()
        }
    }

    @Test
    fun listWithNextAiringAndRemoveFromThePopupMenu() {
        val activity = favorites("p2003" to "The Detective", "p9999" to "Old Show")
        val root = activity.window.decorView
        waitFor("the favorites") { "The Detective" in visibleText(root) && "Old Show" in visibleText(root) }
        val texts = visibleText(root)
        // The text after a title is its next airing, whose last line is the channel name; either
        // of the two channels is accepted.
        val next = texts[texts.indexOf("The Detective") + 1]
        assertTrue(next, next.endsWith("\nEvro Two") || next.endsWith("\nDrama Gold"))
        assertEquals("No upcoming episodes", texts[texts.indexOf("Old Show") + 1])
        // A show with no airings has placeholder texts on both sides of its title: one before and
        // one after.
        assertEquals("No upcoming airing", texts[texts.indexOf("Old Show") - 1])
        // The limit notice formatted with 5 must be shown, the same count the limit test expects.
        assertTrue(app.getString(R.string.fav_limit_info, 5) in texts)

        // Index 1 opens the second row's menu, which is expected to belong to Old Show, the show
        // removed next.
        val (items, choose) = openPopup(root, 1)
        assertEquals(listOf("Enable recurring reminder", "Remove from favorites"), items)
        choose("Remove from favorites")
        waitFor("the removed favorite gone") { "Old Show" !in visibleText(root) }
        // Removal must reach the database, leaving only the other show.
        assertEquals(listOf("p2003"), runBlocking { dao.getAllSync() }.map { it.programmeId })
        assertTrue("The Detective" in visibleText(root))
    }

    @Test
    fun freeUsersKeepTheLimitWithTheSubscribeFooter() {
        // Six shows are added, one more than the five rows a free user is expected to see.
        val ids = listOf("p2001", "p2002", "p2003", "p2004", "p2005", "p5001")
        val activity = favorites(*ids.map { it to "Show $it" }.toTypedArray())
        val root = activity.window.decorView
        fun rows() = activity.adapter().currentList.filterIsInstance<Content.MainContent>()
        waitFor("the favorites") { rows().isNotEmpty() }
        // The rows are counted only once subscription data has loaded.
        waitFor("the plans") { activity.subscriptionStateViewModel.subscriptionData.value != null }
        assertEquals(5, rows().size)
        assertTrue(activity.adapter().currentList.last() is Content.Footer)
        // The footer is the last item, so the list is scrolled to its end to lay the footer out
        // before Subscribe is tapped.
        activity.findViewById<RecyclerView>(R.id.favoriteShowsRecyclerView).scrollToPosition(activity.adapter().itemCount - 1)
        idle()
        AppDriver.tap(root, "Subscribe")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SubscriptionActivity::class.java.name, started.component?.className)
        // The plans screen is told through rejected_action that the favorites limit was hit.
        assertEquals(SubscriptionActivity.REJECTED_TYPE_FAVORITES_LIMIT, started.getIntExtra("rejected_action", 0))

    }

    @Test
    fun recurringReminderSchedulesEachAiringItCovers() {
        val activity = favorites("p2003" to "The Detective")
        val root = activity.window.decorView
        waitFor("the favorite") { "The Detective" in visibleText(root) }
        openPopup(root, 0).second("Enable recurring reminder")
        // Collects every fragment, nested child fragments included, and exactly one dialog
        // fragment must be among them.
        fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }
        val dialogView = fragments(activity.supportFragmentManager)
            .filterIsInstance<DialogFragment>().single().requireDialog().window!!.decorView
        waitFor("the channels") { "Drama Gold" in visibleText(dialogView) }
        // Both channels start checked; tapping Drama Gold unchecks it, leaving only Evro Two.
        assertTrue(AppDriver.shown<CheckBox>(dialogView).let { it.size == 2 && it.all { box -> box.isChecked } })
        AppDriver.tap(dialogView, "Drama Gold")
        // performClick toggles the switch, so it is clicked only when on, leaving repeats off
        // whatever its starting state.
        dialogView.findViewById<Switch>(R.id.includeRepeatsSwitch).let { if (it.isChecked) it.performClick() }
        // Spinner position 3 must be stored as a prior of 15, as checked below.
        dialogView.findViewById<Spinner>(R.id.remindBeforeSpinner).setSelection(3)
        AppDriver.tap(dialogView, "Enable")

        fun stored() = runBlocking { dao.getShowById("p2003") }.single()
        waitFor("the scheduled airings") { stored().scheduledShows.isNotEmpty() }
        val now = System.currentTimeMillis()
        // The expected airings come from the same backend call, filtered as the dialog was set:
        // Evro Two only, no repeats, and only airings after now.
        val expected = TvGuideRepository.getInstance().fetchNextEpisodes("p2003", "The Detective",
            MyPreferenceManager.getProvider(app), "[" + MyPreferenceManager.getRegions(app) + "]")
            .execute().body()!!.result.toEpisodes()
            .filter { it.channelName == "Evro Two" && !it.isRepeat && it.startTimestamp > now }
        with(stored()) {
            assertTrue(reminderActive)
            assertFalse(remindForRepeats)
            assertEquals(listOf("Evro Two"), remindForChannels)
            assertEquals(15, prior)
            assertEquals(expected.size, scheduledShows.size)
            assertTrue(scheduledShows.all { NotificationHelper.isReminderScheduled(it, app) })
            // Each scheduled id is pa102 plus the part of the episode id after its first hyphen;
            // both sides are sorted, so order doesn't matter.
            assertEquals(expected.map { "pa102" + it.showId.substringAfter('-') }.sorted(), scheduledShows.sorted())
        }
    }

    @Test
    fun aRecurringReminderTurnsOffAndOnAgain() {
        val repository = FavoriteShowsRepository(dao, app.tvGuideWebService)
        // Reads the flag straight from the database; single() fails unless exactly one row
        // matches.
        fun active() = runBlocking { dao.getShowById("p2003") }.single().reminderActive
        runBlocking { repository.addShow(FavoriteShow("p2003", "The Detective", "img")) }
        // Turning the reminder on and off needs no screen: the repository alone changes the stored
        // flag.
        runBlocking { repository.toggleRecurringReminder("p2003", true) }
        assertTrue(active())
        runBlocking { repository.toggleRecurringReminder("p2003", false) }
        assertFalse(active())
    }

    @Test
    fun aTapOnAFavoriteWhileTheListIsClearedIsIgnored() {
        val activity = favorites("p2003" to "The Detective")
        val root = activity.window.decorView
        waitFor("the favorite") { "The Detective" in visibleText(root) }
        val here = activity.navController.currentDestination?.id
        val row = activity.findViewById<RecyclerView>(R.id.favoriteShowsRecyclerView)
            .findContainingItemView(AppDriver.shown<TextView>(root).first { it.text == "The Detective" })!!
        // Clearing the list leaves the bound row with no item behind it; its tap must leave
        // navigation where it was.
        activity.adapter().submitList(null)
        row.performClick()
        AppDriver.idle()
        assertEquals(here, activity.navController.currentDestination?.id)
    }

    // the view of the recurring reminder dialog once its channels are in
    private fun reminderDialog(activity: MainActivity): View {
        // Unlike the search in the reminder test above, this one requires a
        // RecurringReminderDialog, so any other dialog fragment doesn't count.
        fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }
        val view = fragments(activity.supportFragmentManager)
            .filterIsInstance<RecurringReminderDialog>().single().requireDialog().window!!.decorView
        waitFor("the channels") { "Drama Gold" in visibleText(view) }
        return view
    }

    @Test
    fun theRecurringReminderDialogStillSavesAfterARotation() {
        val controller = AppDriver.launchReturning()
        runBlocking { FavoriteShowsRepository(dao, app.tvGuideWebService).addShow(FavoriteShow("p2003", "The Detective", "img")) }
        AppDriver.openFromDrawer(controller.get(), "Favorites")
        waitFor("the favorite") { "The Detective" in visibleText(controller.get().window.decorView) }
        openPopup(controller.get().window.decorView, 0).second("Enable recurring reminder")
        // After the rotation the dialog is looked up again through the controller's current
        // activity, and its Enable must still store the reminder.
        controller.configurationChange(Configuration(app.resources.configuration).apply {
            orientation = Configuration.ORIENTATION_LANDSCAPE
        })
        AppDriver.tap(reminderDialog(controller.get()), "Enable")
        waitFor("the saved reminder", 10_000) { runBlocking { dao.getShowById("p2003") }.single().reminderActive }
        controller.pause().stop().destroy()
    }

    @Test
    fun aRecurringReminderTheBackendCantScheduleIsToldToTheUser() {
        val activity = favorites("p2003" to "The Detective")
        waitFor("the favorite") { "The Detective" in visibleText(activity.window.decorView) }
        openPopup(activity.window.decorView, 0).second("Enable recurring reminder")
        val dialogView = reminderDialog(activity)
        // Binding port 0 takes a free port, and closing the socket at once leaves nothing
        // listening there, so connections to it are refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        // The repository is switched to that port only after the dialog has loaded its channels,
        // so the requests made on Enable are the ones that fail.
        TvGuideRepository.initialize(Retrofit.Builder().baseUrl("http://127.0.0.1:$closedPort/")
            .addConverterFactory(GsonConverterFactory.create()).build().create(TvGuideService::class.java))
        AppDriver.tap(dialogView, "Enable")
        waitFor("the message", 10_000) {
            ShadowToast.getTextOfLatestToast() == "Couldn't schedule the reminder, try again later"
        }
    }
}
