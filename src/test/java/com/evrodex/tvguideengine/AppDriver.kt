package com.evrodex.tvguideengine

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import org.robolectric.RuntimeEnvironment
import com.evrodex.tvguidebackend.TvGuideBackend
import com.evrodex.tvguideengine.data.AppDatabase
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

// Drives the app under Robolectric as a device and a user would: the backend stand-in, the launcher activity named by
// the manifest, the first-run dialog, the main looper, and the text on the screen.
object AppDriver {

    /**
     * This is the application of the test that is running, so it changes from test to test.
     */
    val app: MyApplication get() = RuntimeEnvironment.getApplication() as MyApplication

    /** The backend stand-in comes up (once for the whole run). */
    fun prepare() = TvGuideBackend.start()

    /** The process-wide singletons forget this test's application, so the next test's application starts them anew. */
    fun forgetApp() {
        // Each named class holds its singleton in a static INSTANCE field, and the field is
        // cleared through reflection.
        listOf("data.AppDatabase", "data.TvGuideRepository", "data.customlists.ListDBRepository",
            "data.SubscriptionStatusRepository", "billing.BillingClientLifecycle").forEach { name ->
            val field = Class.forName("com.evrodex.tvguideengine.$name").getDeclaredField("INSTANCE")
            field.isAccessible = true
            (field.get(null) as? AppDatabase)?.close()
            field.set(null, null)
        }
        // Every property whose name ends in "Dialog" in the dialogs file is cleared, so no dialog
        // carries over into the next test.
        Class.forName("com.evrodex.tvguideengine.ui.dialog.DialogsKt").declaredFields
            .filter { it.name.endsWith("Dialog") }.forEach { it.isAccessible = true; it.set(null, null) }
        // the factory of the AndroidViewModels keeps the first application it was given
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
    }

    /** Starts the activity that the manifest names as launcher, as the device's launcher would. */
    fun launch(extras: Intent.() -> Unit = {}): ActivityController<MainActivity> {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails if the manifest declares no launcher activity or more than one.
        val launcher = app.packageManager.queryIntentActivities(intent, 0).single().activityInfo.name
        intent.setClassName(app, launcher).extras()
        // If the launcher is not a MainActivity, the failure shows up only where the result is
        // used as one.
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launcher) as Class<MainActivity>
        return Robolectric.buildActivity(activityClass, intent).setup()
    }

    /** A returning user, whom the first-run dialog asked before, starts the app. */
    fun launchReturning(extras: Intent.() -> Unit = {}): ActivityController<MainActivity> {
        // Marking the first-run dialog as shown before launch keeps it from appearing.
        MyPreferenceManager.markDialogAsShown(app)
        return launch(extras)
    }

    /** A returning user starts the app and opens the settings from the menu. */
    fun openSettings(): MainActivity {
        val activity = launchReturning().get()
        idle()
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        idle()
        return activity
    }

    /** Answers every page of the first-run dialog with its preselected choice, or as [onPage] chooses on it. */
    fun answerOnboarding(activity: MainActivity, onPage: (DialogFragment) -> Unit = {}) {
        idle()
        // Exactly one dialog fragment is expected to be on screen.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        // onPage sees each page before Next is pressed. The loop ends when the last Next dismisses
        // the dialog.
        while (dialog.isAdded) {
            onPage(dialog)
            dialog.requireView().findViewById<View>(com.evrodex.onboardingdialog.R.id.nextButton).performClick()
            idle()
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper while its clock moves on by [millis] (delayed work: animations, timers). */
    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The text of the TextView [id] in [row]. */
    fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** Runs the main looper until [condition] holds (answers from the backend arrive on other threads). */
    fun waitFor(what: String, timeoutMillis: Long = 30_000, condition: () -> Boolean) {
        // Wall-clock time is used, not the looper's clock, because the backend answers on real
        // threads.
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            idle()
            if (condition()) return
            // The condition is checked before the deadline, so a condition that holds on the last
            // pass still succeeds.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // The short sleep gives other threads time to post their results to the main looper.
            Thread.sleep(20)
        }
    }

    /** Every shown view of type [T] under [view]. */
    inline fun <reified T : View> shown(view: View): List<T> = all(view).filterIsInstance<T>()

    /** [view] and every view under it that is shown. */
    fun all(view: View): List<View> = when {
        // isShown covers every ancestor as well, so one hidden parent drops its whole subtree.
        !view.isShown -> emptyList()
        view is ViewGroup -> listOf(view) + (0 until view.childCount).flatMap { all(view.getChildAt(it)) }
        else -> listOf(view)
    }

    /** The text of every shown TextView under [view], in screen order. */
    fun visibleText(view: View): List<String> = shown<TextView>(view).map { it.text.toString() }.filter { it.isNotBlank() }

    /** Taps the shown view under [root] whose text is [text] (or the clickable row that holds it), as a user does. */
    fun tap(root: View, text: String) {
        var view: View = shown<TextView>(root).first { it.text.toString() == text }
        // The walk climbs to the first clickable ancestor, or stops at the direct child of an
        // AdapterView, because list rows are usually not clickable themselves.
        while (!view.isClickable && view.parent !is AdapterView<*>) view = view.parent as View
        (view.parent as? AdapterView<*>)?.let { it.performItemClick(view, it.getPositionForView(view), 0) }
            ?: view.performClick()
        idle()
    }

    /** Opens the navigation drawer of [activity] and taps its item [item]. */
    fun openFromDrawer(activity: MainActivity, item: String) {
        activity.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer_layout)
            .openDrawer(androidx.core.view.GravityCompat.START, false)
        idle()
        tap(activity.findViewById(R.id.nav_view), item)
    }
}
