package com.evrodex.tvguideengine

import android.widget.RadioButton
import android.widget.TextView
import com.evrodex.onboardingdialog.Dialog
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.evrodex.onboardingdialog.R as OnboardingR

class OnboardingTest : AppTest() {

    @Test
    fun theFirstStartAsksOnceAndKeepsTheChoices() {
        val app = AppDriver.app
        val first = AppDriver.launch()
        val answers = mapOf(
            "Service Provider" to "Virgin Media", "BBC region" to "South", "ITV region" to "Border",
            "Time Format" to "24-hour format"
        )
        val asked = mutableListOf<String>()
        AppDriver.answerOnboarding(first.get()) { dialog ->
            val title = dialog.requireView().findViewById<TextView>(OnboardingR.id.titleView).takeIf { it.isShown }?.text?.toString()
            answers[title]?.let { answer ->
                asked += title!!
                val page = dialog.childFragmentManager.fragments.single { it.isResumed }.requireView()
                AppDriver.shown<RadioButton>(page).single { it.text == answer }.performClick()
            }
        }
        assertEquals(answers.keys.toList(), asked)
        assertEquals("Virgin Media", MyPreferenceManager.getProvider(app))
        assertEquals("South", MyPreferenceManager.getBbcRegion(app))
        assertEquals("Border", MyPreferenceManager.getItvRegion(app))
        assertEquals(24, MyPreferenceManager.retrieveTimeSystem(app))
        assertTrue(MyPreferenceManager.dialogShown(app))
        assertEquals(R.id.nav_home, first.get().navController.currentDestination?.id)

        first.pause().stop().destroy()
        val next = AppDriver.launch().get()
        AppDriver.idle()
        assertTrue(next.supportFragmentManager.fragments.filterIsInstance<Dialog>().isEmpty())
        assertEquals(R.id.nav_home, next.navController.currentDestination?.id)
    }
}
