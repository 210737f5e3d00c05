/*
 * Exercises the onboarding dialog. The first test answers the first-start questions by their page
 * titles, then checks the stored preferences, the landing destination, and that a later start asks
 * nothing. The other two tests build an OnboardingDialog directly: one checks that an outside
 * touch does not dismiss a dialog set not to, and one checks that a single-choice page with no
 * values still lets the flow finish.
 */
package com.evrodex.tvguideengine

import android.view.MotionEvent
import android.widget.RadioButton
import android.widget.TextView
import com.evrodex.onboardingdialog.Dialog
import com.evrodex.onboardingdialog.OnboardingDialog
import com.evrodex.onboardingdialog.builder.SingleChoiceBuilder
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
        // A map keeps insertion order, so its keys also give the order in which the pages are
        // expected to be asked.
        val answers = mapOf(
            "Service Provider" to "Virgin Media", "BBC region" to "South", "ITV region" to "Border",
            "Time Format" to "24-hour format"
        )
        val asked = mutableListOf<String>()
        // The callback runs for each page. A hidden title gives null, answers[null] is null, and
        // pages without a listed title are passed through unanswered.
        AppDriver.answerOnboarding(first.get()) { dialog ->
            val title = dialog.requireView().findViewById<TextView>(OnboardingR.id.titleView).takeIf { it.isShown }?.text?.toString()
            answers[title]?.let { answer ->
                asked += title!!
                val page = dialog.childFragmentManager.fragments.single { it.isResumed }.requireView()
                // Exactly one shown radio button must carry the answer text; single throws
                // otherwise.
                AppDriver.shown<RadioButton>(page).single { it.text == answer }.performClick()
            }
        }
        assertEquals(answers.keys.toList(), asked)
        assertEquals("Virgin Media", MyPreferenceManager.getProvider(app))
        assertEquals("South", MyPreferenceManager.getBbcRegion(app))
        assertEquals("Border", MyPreferenceManager.getItvRegion(app))
        // Choosing "24-hour format" is stored as the number 24.
        assertEquals(24, MyPreferenceManager.retrieveTimeSystem(app))
        assertTrue(MyPreferenceManager.dialogShown(app))
        assertEquals(R.id.nav_home, first.get().navController.currentDestination?.id)

        // The first activity is fully destroyed before the second start, so the second launch is a
        // separate run.
        first.pause().stop().destroy()
        val next = AppDriver.launch().get()
        AppDriver.idle()
        // No onboarding Dialog fragment may appear once the choices are kept.
        assertTrue(next.supportFragmentManager.fragments.filterIsInstance<Dialog>().isEmpty())
        assertEquals(R.id.nav_home, next.navController.currentDestination?.id)
    }

    @Test
    fun aCancelableDialogNotDismissedOnATouchOutsideStays() {
        val controller = AppDriver.launchReturning()
        OnboardingDialog(controller.get()).addWelcomeInterface("Welcome", "Hello", R.drawable.ic_header_logo)
            .setCancelable(true).setDismissOnTouchOutside(false).create().show()
        AppDriver.idle()
        val dialog = controller.get().supportFragmentManager.fragments.filterIsInstance<Dialog>().single()
        // Sends an ACTION_OUTSIDE event at the origin to the dialog set with
        // setDismissOnTouchOutside(false).
        dialog.requireDialog().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0f, 0f, 0))
        AppDriver.idle()
        assertTrue(dialog.isAdded)
        controller.pause().stop().destroy()
    }

    @Test
    fun aSingleChoicePageWithNoValuesShowsAndFinishes() {
        val activity = AppDriver.launchReturning().get()
        var finished = false
        // The page is given an empty values list. answerOnboarding is called with no callback, and
        // the finish listener records whether the flow completed.
        OnboardingDialog(activity).addSingleChoiceInterface(SingleChoiceBuilder().setTitle("Empty").setValues(ArrayList()).onPersistChoice {})
            .addOnFinishListener { finished = true }.create().show()
        AppDriver.answerOnboarding(activity)
        assertTrue(finished)
    }
}
