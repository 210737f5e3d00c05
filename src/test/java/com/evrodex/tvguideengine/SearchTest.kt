/*
 * Opens Search from the drawer and runs queries through a helper that sets the text and fires the
 * keyboard's search action. The test checks that a query with no match shows "No results" and that
 * the "sport" results list the channel "Sport Arena" before the show "Sports Centre". Tapping that
 * show must open its details under the channel's name.
 */
package com.evrodex.tvguideengine

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.evrodex.tvguideengine.AppDriver.app
import com.evrodex.tvguideengine.AppDriver.visibleText
import com.evrodex.tvguideengine.AppDriver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchTest : AppTest() {

    @Test
    fun aQueryListsChannelsAndShowsAndAResultOpensDetails() {
        val activity = AppDriver.launchReturning().get()
        val root = activity.window.decorView
        AppDriver.openFromDrawer(activity, "Search")
        assertTrue("Search for channels and shows" in visibleText(root))
        val field = root.findViewById<EditText>(R.id.searchEditText)
        fun search(text: String) {
            field.setText(text)
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }

        search("zzz")
        waitFor("no results") { "No results" in visibleText(root) }
        search("sport")
        waitFor("the results") { "Sports Centre" in visibleText(root) }
        val texts = visibleText(root)
        // indexOf gives -1 for a missing text, which falls outside the range. The check therefore
        // needs "Sport Arena" present and listed before "Sports Centre".
        assertTrue(texts.indexOf("Sport Arena") in 0 until texts.indexOf("Sports Centre"))

        AppDriver.tap(root, "Sports Centre")
        assertEquals(R.id.nav_detail, activity.navController.currentDestination?.id)
        waitFor("the show's details") { activity.supportActionBar?.title == "Sport Arena" }
        assertTrue("Sports Centre" in visibleText(root))
    }
}
