/*
 * Tests custom channel lists from the home screen. A premium user, made so by a test purchase,
 * tries an empty name and is refused with a toast. That user then names a list, adds a channel in
 * the browse screen, renames and saves the list, and applies it from My Lists so Live Now shows
 * only that channel. A free user with a stored list is sent to the plans screen both when applying
 * and when creating a list. Each refusal is logged to analytics with where it came from. The
 * helpers read channel names, the latest dialog and the stored lists.
 */
package com.evrodex.tvguideengine

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingClient
import com.evrodex.tvguideengine.AppDriver.app
import com.evrodex.tvguideengine.AppDriver.idle
import com.evrodex.tvguideengine.AppDriver.idleFor
import com.evrodex.tvguideengine.AppDriver.tap
import com.evrodex.tvguideengine.AppDriver.visibleText
import com.evrodex.tvguideengine.AppDriver.waitFor
import com.evrodex.tvguideengine.data.AppDatabase
import com.evrodex.tvguideengine.data.customlists.ListDBRepository
import com.evrodex.tvguideengine.data.dbmodel.DBList
import com.evrodex.tvguideengine.data.dbmodel.ListableChannel
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.evrodex.tvguideengine.ui.customlists.BrowseChannelActivity
import com.evrodex.tvguideengine.ui.customlists.ListActivity
import com.evrodex.tvguideengine.ui.subscribtion.SubscriptionActivity
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class CustomListsTest : AppTest() {

    /**
     * Launches the app and returns once Live Now shows at least one channel row, so each test
     * starts from a filled home screen.
     */
    private fun home(): MainActivity {
        val activity = AppDriver.launchReturning().get()
        waitFor("Live Now") { channelsOnScreen(activity).isNotEmpty() }
        return activity
    }

    private fun channelsOnScreen(activity: Activity) =
        AppDriver.shown<TextView>(activity.window.decorView).filter { it.id == R.id.channelName }.map { it.text.toString() }

    /**
     * Each dialog step reads the most recently shown dialog, so the order in which dialogs open
     * decides which one is used.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun openMyLists(activity: MainActivity): View {
        shadowOf(activity).clickMenuItem(R.id.action_my_lists)
        idle()
        return dialog().window!!.decorView
    }

    /**
     * Reads the stored lists by observing the DAO's LiveData and waiting until a first value
     * arrives; null means nothing was delivered yet.
     */
    private fun storedLists(): List<DBList> {
        var lists: List<DBList>? = null
        val liveData = AppDatabase.getDatabase(app).listDao().getAll()
        liveData.observeForever { lists = it }
        waitFor("the stored lists") { lists != null }
        return lists!!
    }

    @Test
    fun premiumUserCreatesEditsAndAppliesAList() {
        val activity = home()
        val allChannels = channelsOnScreen(activity)
        // The test purchase of premium_version makes this user premium; a dialog then appears and
        // is closed with Later before the lists are opened.
        BillingClient.addTestPurchase(app, "premium_version")
        idle()
        tap(dialog().window!!.decorView, "Later")

        tap(openMyLists(activity), "New List")
        val newList = dialog()
        // Confirming with an empty name must keep the dialog open, show the toast and start no
        // activity.
        newList.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("List name can't be empty", ShadowToast.getTextOfLatestToast())
        assertTrue(newList.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)

        newList.findViewById<EditText>(R.id.listNameEditText)!!.setText("Evening")
        newList.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A valid name starts the list editor; the test builds that activity itself from the
        // started intent, then checks that the list was stored under that name.
        waitFor("the new list") { shadowOf(activity).peekNextStartedActivity() != null }
        val editor = Robolectric.buildActivity(ListActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals(listOf("Evening"), storedLists().map { it.name })

        editor.findViewById<View>(R.id.addChannelsButton).performClick()
        // The editor asks for channels with a result request; the browse screen is built from that
        // request's intent, and its result is handed back to the editor through receiveResult.
        val browseRequest = shadowOf(editor).nextStartedActivityForResult
        val browse = Robolectric.buildActivity(BrowseChannelActivity::class.java, browseRequest.intent).setup().get()
        waitFor("the channel catalogue") { "News Now" in visibleText(browse.window.decorView) }
        tap(browse.window.decorView, "News Now")
        shadowOf(browse).clickMenuItem(R.id.action_add_channels)
        assertTrue(browse.isFinishing)
        shadowOf(editor).receiveResult(browseRequest.intent, shadowOf(browse).resultCode, shadowOf(browse).resultIntent)
        idle()
        assertTrue("News Now" in visibleText(editor.window.decorView))

        editor.findViewById<EditText>(R.id.listNameEditText).setText("Evening news")
        shadowOf(editor).clickMenuItem(R.id.action_save_list)
        assertTrue(editor.isFinishing)
        // Saving finishes the editor, and the stored names are awaited until the rename has
        // replaced the old name rather than adding a second list.
        waitFor("the saved list") { storedLists().map { it.name } == listOf("Evening news") }

        val myLists = openMyLists(activity)
        waitFor("the lists in My Lists") { "Evening news" in visibleText(myLists) }
        // The row counts its channels, so the single added channel reads as 1 channels.
        assertTrue("1 channels" in visibleText(myLists))
        // The row is the view two levels above its name text, and the apply button is looked up
        // inside it.
        val row = AppDriver.shown<TextView>(myLists).first { it.text == "Evening news" }.parent.parent as View
        row.findViewById<View>(R.id.applyListButton).performClick()
        idle()
        assertEquals("Evening news", MyPreferenceManager.getAppliedList(app)?.name)
        waitFor("Live Now filtered by the list") { channelsOnScreen(activity) == listOf("News Now") }
        // The home screen had more than one channel before the list was applied, so the single
        // filtered channel above shows the filter at work.
        assertTrue(allChannels.size > 1)
    }

    @Test
    fun freeUserIsSentToThePlansInsteadOfApplyingOrCreatingAList() {
        // The list is stored before the app launches, so My Lists already holds Kids when it
        // opens.
        ListDBRepository.getInstance().addList(
            DBList("kids-1", "Kids", 1L, arrayListOf(ListableChannel("106", "Kids Club", "")))
        )
        val activity = home()
        val analytics = FirebaseAnalytics.getInstance(app)

        val myLists = openMyLists(activity)
        waitFor("the lists in My Lists") { "Kids" in visibleText(myLists) }
        val row = AppDriver.shown<TextView>(myLists).first { it.text == "Kids" }.parent.parent as View
        row.findViewById<View>(R.id.applyListButton).performClick()
        idle()
        assertFalse(MyPreferenceManager.isListApplied(app))
        val plans = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SubscriptionActivity::class.java.name, plans.intent.component?.className)
        val screen = Robolectric.buildActivity(SubscriptionActivity::class.java, plans.intent).setup().get()
        // The plans screen gets 600 ms of idle time before its reason text is awaited.
        idleFor(600)
        waitFor("the reason for the plans") {
            visibleText(screen.window.decorView).any { it.startsWith("Applying a list is a premium feature") }
        }

        // The My Lists dialog is still the latest dialog, so New List is tapped there; a free user
        // is sent to the plans with the new-list code in rejected_action.
        tap(dialog().window!!.decorView, "New List")
        assertEquals(SubscriptionActivity.REJECTED_TYPE_NEW_LIST,
            shadowOf(activity).nextStartedActivityForResult.intent.getIntExtra("rejected_action", 0))
        // Both refusals log consult_subscription_plans in order, with from_where naming the
        // action: applying first, then creating.
        assertEquals(listOf("apply_list", "create_new_list"),
            analytics.loggedEvents.filter { it.name == "consult_subscription_plans" }.map { it.params?.getString("from_where") })
    }
}
