/*
 * Builds and shows the app's dialogs, popup menus and snackbars, mostly with
 * MaterialAlertDialogBuilder, and wires their buttons to MyPreferenceManager, the list database,
 * SubscriptionActivity and analytics events. Two volatile top-level fields cache the list dialogs,
 * so a repeated call shows the same instance again instead of stacking a new one. Several helpers
 * are extensions on MainActivity and read its view models, nav graph and flags, so they need that
 * activity and the main thread. Others check preference flags before deciding whether to show at
 * all.
 */
package com.evrodex.tvguideengine.ui.dialog

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.annotation.MenuRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.evrodex.common.firebaseAnalytics
import com.evrodex.common.logEvent
import com.evrodex.common.logNoParamsEvent
import com.evrodex.common.logSimpleEvent
import com.evrodex.common.logSingleParamEvent
import com.evrodex.onboardingdialog.OnboardingDialog
import com.evrodex.onboardingdialog.builder.SingleChoiceBuilder
import com.evrodex.onboardingdialog.model.InterfaceData
import com.evrodex.tvguideengine.MainActivity
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.data.AppDatabase
import com.evrodex.tvguideengine.data.billing.SubscriptionStatus
import com.evrodex.tvguideengine.data.customlists.ListDBRepository
import com.evrodex.tvguideengine.data.dbmodel.DBList
import com.evrodex.tvguideengine.data.dbmodel.DBShow
import com.evrodex.tvguideengine.helper.dayString
import com.evrodex.tvguideengine.helper.defaultSystemTheme
import com.evrodex.tvguideengine.helper.getTimeIntervalString
import com.evrodex.tvguideengine.helper.getTimeString
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.evrodex.tvguideengine.notification.NotificationHelper
import com.evrodex.tvguideengine.ui.customlists.ListActivity
import com.evrodex.tvguideengine.ui.subscribtion.SubscriptionActivity
import com.evrodex.twicedialog.dialog.TwiceRateDialog
import java.util.ArrayList
import java.util.Date

/**
 * Cached my-lists dialog. It is non-null while that dialog exists, and its dismiss listener sets
 * it back to null so the next open rebuilds the view and the observer.
 */
@Volatile
private var myListsDialog: AlertDialog? = null

/**
 * Cached create-list dialog. While it is non-null, showAddListDialog reuses it rather than
 * building another.
 */
@Volatile
var newListDialog: AlertDialog? = null

/**
 * Offers to keep the dark theme, switch to light, or let the system decide. It appears only when
 * the shown flag is unset and the saved preference is forced night mode.
 */
fun showDarkThemeDialog(context: Context?) {
    if (context == null) {
        return
    }
    if (!MyPreferenceManager.darkThemeDialogShown(context.applicationContext)) {
        // Only a user with night mode forced on sees the prompt. Everyone else just gets the flag
        // set below.
        if (MyPreferenceManager.getDarkModePref(context.applicationContext) == AppCompatDelegate.MODE_NIGHT_YES) {
            MaterialAlertDialogBuilder(context)
                .setTitle("Dark Theme")
                .setMessage("Like the dark theme? You can switch back to the light theme any time from settings or you can let the system manage when to switch for you.")
                .setPositiveButton("Keep It", KeepDarkThemeOnClick)
                .setNegativeButton("Switch") { di, _ ->
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                    // Applying the mode changes the running app, and persisting it keeps the
                    // stored preference equal to the mode just applied.
                    MyPreferenceManager.persistDarkModePref(context.applicationContext, AppCompatDelegate.MODE_NIGHT_NO)
                    di.dismiss()
                }
                .setNeutralButton("Auto") { di, _ ->
                    AppCompatDelegate.setDefaultNightMode(defaultSystemTheme())
                    // The value returned by defaultSystemTheme() is stored as the preference, so
                    // Auto is kept as that mode rather than as plain day or night.
                    MyPreferenceManager.persistDarkModePref(context.applicationContext, defaultSystemTheme())
                    di.dismiss()
                }
                .show()
                .setCanceledOnTouchOutside(false)
        }
        // The flag is set outside the night-mode check. A user in light mode at this point is
        // therefore never prompted, even after switching to dark later.
        MyPreferenceManager.markDarkThemeDialogAsShown(context.applicationContext)
    }
}

/**
 * Shows the create-list dialog, rejects a blank name, checks the database for a duplicate, then
 * inserts the list and opens it in ListActivity. The click handler casts the context to
 * LifecycleOwner and AppCompatActivity, and the view's context to MainActivity.
 */
fun showAddListDialog(context: Context?) {
    if(context == null){
        return
    }
    // Reuse branch: a cached dialog is shown again if it is hidden, and it is never rebuilt while
    // the field stays non-null.
    if(newListDialog != null){
        if(newListDialog!!.isShowing.not()) {
            newListDialog!!.show()
        }
        return
    }
    val view =
        LayoutInflater.from(context).inflate(R.layout.dialog_create_list, null)
    val listNameEditText = view.findViewById<EditText>(R.id.listNameEditText)
    // Create gets a null listener here and its real handler is attached after show(). This stops
    // the button from auto-dismissing, so a validation error leaves the dialog open.
    newListDialog = MaterialAlertDialogBuilder(context)
        .setTitle("New List")
        .setView(view)
        .setPositiveButton("Create", null)
        .setNeutralButton("Cancel", CancelNewListOnClick)
        .setOnDismissListener(ForgetNewListDialogOnDismiss)
        .show()
    val button = newListDialog?.getButton(AlertDialog.BUTTON_POSITIVE)
    button?.setOnClickListener {
        // The text is trimmed first, so a whitespace-only name such as "  " becomes "" and is
        // rejected.
        if (listNameEditText.text.toString().trim() == "") {
            Toast.makeText(
                context,
                "List name can't be empty",
                Toast.LENGTH_LONG
            ).show()
            return@setOnClickListener
        }
        val listDao = AppDatabase
            .getDatabase(context).listDao()
        // Queries by the trimmed name. A non-empty result means the name is already taken.
        val liveData = listDao.loadAllByNames(listNameEditText.text.toString().trim())
        liveData.observe(
            context as LifecycleOwner,
            androidx.lifecycle.Observer { dbLists ->
                if (dbLists == null) {
                    return@Observer
                }
                if (dbLists.isEmpty()) {
                    // The id joins the name and the creation millis. For example, "Sports" at
                    // 1700000000000 gives "Sports-1700000000000".
                    val now = System.currentTimeMillis()
                    val name = listNameEditText.text.toString().trim()
                    val dbList = DBList("$name-$now", name, now, ArrayList())
                    ListDBRepository.getInstance().addList(dbList)
                    newListDialog?.dismiss()
                    ListActivity.startActivity(
                        context as AppCompatActivity,
                        dbList
                    )
                    (view.context as MainActivity).firebaseAnalytics.logSimpleEvent(
                        "create_new_channel_list",
                        "Create List"
                    )
                } else {
                    Toast.makeText(
                        context,
                        "Another list already has this name",
                        Toast.LENGTH_LONG
                    ).show()
                }
                // The observer is removed after the first non-null emission. Without this, the
                // emission caused by the insert itself would show the duplicate toast. Each Create
                // click registers a fresh observer.
                liveData.removeObservers(context as LifecycleOwner)
            })
    }
}

/**
 * Shows the list picker, fed by a live query of all lists. The default entry clears the applied
 * list. Any other list is applied only for premium users and only if it has channels. New List
 * opens showAddListDialog for premium users and the subscription screen otherwise.
 */
fun MainActivity.showMyListsDialog() {
    val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    // The event is logged on every call, including when an existing dialog is only shown again.
    firebaseAnalytics.logNoParamsEvent("open_lists_dialog")
    if (myListsDialog != null){
        if(!myListsDialog!!.isShowing) {
            myListsDialog!!.show()
        }
        return
    }
    val view = ManageListsView(this)
    view.setOnItemClickListener onItemClickListener@{ clickedList ->
        val listIsDefault = clickedList.id == ManageListsView.ID_DEFAULT_LIST
        // The default entry stands for all channels. It is handled before the premium check, so
        // free users can always return to it.
        if (listIsDefault) {
            MyPreferenceManager.clearAppliedList(this)
            Toast.makeText(
                this,
                "All channels",
                Toast.LENGTH_LONG
            )
                .show()
            myListsDialog?.dismiss()
            // Every change of the applied list is followed by a data refresh request and an
            // options-menu invalidation, so the content and the toolbar both update.
            this.uiViewModel.requestDataRefresh.postValue(true)
            invalidateOptionsMenu()
            return@onItemClickListener
        }
        if (this.subscriptionStateViewModel.isSubscribedToPremium().not()
        ) {
            // If subscription data has not loaded yet, the click does nothing. Otherwise the data
            // is passed to SubscriptionActivity serialized as JSON.
            val subscriptionData = this.subscriptionStateViewModel.subscriptionData.value ?: return@onItemClickListener
            SubscriptionActivity.startActivity(this, Gson().toJson(subscriptionData).toString(), SubscriptionActivity.REJECTED_TYPE_APPLY_LIST)
            this.firebaseAnalytics.logSingleParamEvent(
                "consult_subscription_plans",
                "from_where",
                "apply_list"
            )
            return@onItemClickListener
        }

        // A list with no channels is refused before anything is stored or refreshed.
        if (clickedList.channelNames.isEmpty()) {
            Toast.makeText(
                this,
                "List has no channels, add channels before applying it",
                Toast.LENGTH_LONG
            )
                .show()
            return@onItemClickListener
        }
        MyPreferenceManager.applyList(this, clickedList)
        Toast.makeText(
            this,
            "List applied",
            Toast.LENGTH_LONG
        )
            .show()
        myListsDialog?.dismiss()
        this.uiViewModel.requestDataRefresh.postValue(true)
        invalidateOptionsMenu()
        (view.context as MainActivity).firebaseAnalytics.logSimpleEvent(
            "apply_channel_list",
            "Apply list"
        )
    }
    // When ManageListsView asks for a refresh, the applied list is cleared and the same menu and
    // data refresh run as for the default entry.
    view.setOnRequireRefreshListener {
        MyPreferenceManager.clearAppliedList(this)
        invalidateOptionsMenu()
        this.uiViewModel.requestDataRefresh.postValue(true)
    }
    val liveData = AppDatabase
        .getDatabase(this).listDao().getAll()
    // The observer is bound to the activity and also removed on dismiss. Each emission passes a
    // copied ArrayList to updateData.
    liveData.observe(this, androidx.lifecycle.Observer { dbLists ->
        if (dbLists == null) {
            return@Observer
        }
        view.updateData(ArrayList(dbLists))
    })
    myListsDialog = MaterialAlertDialogBuilder(this)
        .setTitle("My Lists")
        .setNeutralButton("Cancel", null)
        .setPositiveButton("New List") { _, _ ->
            if (this.subscriptionStateViewModel.isSubscribedToPremium()) {
                showAddListDialog(this)
            } else {
                val subscriptionData = this.subscriptionStateViewModel.subscriptionData.value ?: return@setPositiveButton
                SubscriptionActivity.startActivity(this, Gson().toJson(subscriptionData).toString(), SubscriptionActivity.REJECTED_TYPE_NEW_LIST)
                this.firebaseAnalytics.logSingleParamEvent(
                    "consult_subscription_plans",
                    "from_where",
                    "create_new_list"
                )
            }
        }
        .setOnDismissListener {
            liveData.removeObservers(this)
            // Clearing the cache here makes the next call build a new view and register a new
            // observer, which is needed because the old observer was just removed.
            myListsDialog = null
        }
        .setView(view)
        .create()
    myListsDialog?.show()

}

/**
 * onAction receives true for Delete and false for Cancel. Closing the dialog by back or an outside
 * touch calls it with neither.
 */
fun showListRemoveConfirmation(context: Context?, onAction: (remove: Boolean) -> Unit) {
    if (context == null) return
    MaterialAlertDialogBuilder(context)
        .setTitle("Delete list")
        .setMessage("Are you sure you want to delete this list?")
        .setPositiveButton("Delete") { _, _ -> onAction(true) }
        .setNeutralButton("Cancel") { _, _ -> onAction(false) }
        .create().show()
}

/**
 * Same pattern as the remove confirmation: true for Save, false for Discard, and no callback when
 * the dialog is closed without a button.
 */
fun showListDiscardConfirmation(context: Context?, title: String, onAction: (remove: Boolean) -> Unit ) {
    if (context == null) return
    MaterialAlertDialogBuilder(context)
        .setTitle(title)
        .setPositiveButton("Save") { _, _ -> onAction(true) }
        .setNegativeButton("Discard") { _, _ -> onAction(false) }
        .create().show()
}

/**
 * Congratulates a new premium user and offers a shortcut. The positive button opens
 * showMyListsDialog first, then dismisses this dialog.
 */
fun MainActivity.showPremiumCongratulatingDialog() {
     MaterialAlertDialogBuilder(this).setIcon(R.drawable.ic_premium_account_settings).setTitle("Congratulations !")
        .setMessage("\nYou are now a premium user. " +
                "You can create and manage channel lists from the \"add list\" button on the toolbar. " +
                "You can also add as many favorite shows as you want.\n\nFeel free to contact us via " +
                "\"Priority support\" in the premium section of the app drawer for any inquiries.\n")
         .setPositiveButton("Create My First List") { di, _ ->
             showMyListsDialog()
             di.dismiss()
         }
         .setNegativeButton("Later", PremiumCongratsLaterOnClick)
         .create().show()

}

/**
 * Returns the indeterminate progress dialog so the caller can dismiss it once sending finishes.
 */
fun AppCompatActivity.showLoadingDialog(): ProgressDialog {
    val progress = ProgressDialog.show(
        this,
        "Sending...",
        "",
        true
    )
    progress.show()
    return progress
}

/**
 * Wraps the context in the given theme so the popup uses that style. menuOps runs after inflation
 * and before show(), so callers can change items before they appear.
 */
fun showPopupMenu(context: Context, anchor: View, @MenuRes menuRes: Int, listener: PopupMenu.OnMenuItemClickListener, @StyleRes theme: Int = R.style.PopupMenuLight, menuOps: ((menu: Menu)-> Unit)? = null){
    val wrapper = ContextThemeWrapper(context,theme)
    val menu = PopupMenu(wrapper, anchor)
    menu.menuInflater.inflate(menuRes, menu.menu)
    menu.setOnMenuItemClickListener(listener)
    menuOps?.invoke(menu.menu)
    menu.show()
}

/**
 * The snackbar is indefinite, so it stays until its Dismiss action, which closes it through the
 * captured reference, or until something else dismisses it.
 */
fun showDismissibleSnackBar(parent: View, message: String) {
    val snackBar =
        Snackbar.make(parent, message, Snackbar.LENGTH_INDEFINITE)
    snackBar.setBackgroundTint(ContextCompat.getColor(parent.context, R.color.colorContentContainer))
        .setAction("Dismiss") { snackBar.dismiss() }
        .show()

}

/**
 * Builds onboarding from the activity's flags. Provider and region pages are added only when
 * requireProvider or requireRegions is set, and the primetime, welcome and time-format pages are
 * always added. Each page saves its choice through MyPreferenceManager, and the finish listener
 * completes setup.
 */
fun MainActivity.showOnBoardingDialog(){
    val onboardingDialog = OnboardingDialog(this)
    if(requireProvider) {
        onboardingDialog.addSingleChoiceInterface(
            SingleChoiceBuilder()
                .setTitle("Service Provider")
                .setSubtitle("Select your provider")
                .setDrawable(R.drawable.ic_provider_router)
                .setValues(ArrayList(resources.getStringArray(R.array.providers).toList()))
                .onPersistChoice {
                    MyPreferenceManager.persistProvider(it, applicationContext)
                    FirebaseAnalytics.getInstance(this).logEvent(
                        "select_provider",
                        "provider_name" to it
                    )
                })
    }
    if(requireRegions){
        // Country "uk" gets two pages, one for the BBC region and one for the ITV region. Every
        // other country gets a single generic region page.
        if(this.country == "uk") {
            onboardingDialog.addSingleChoiceInterface(
                builder = SingleChoiceBuilder()
                    .setTitle("BBC region")
                    .setSubtitle("Select BBC region")
                    .setDrawable(R.drawable.ic_region)
                    .setValues(ArrayList(resources.getStringArray(R.array.bbc_regions).toList()))
                    .onPersistChoice {
                        MyPreferenceManager.persistBbcRegion(it, applicationContext)
                    }
            ).addSingleChoiceInterface(
                builder = SingleChoiceBuilder()
                    .setTitle("ITV region")
                    .setSubtitle("Select ITV region")
                    .setDrawable(R.drawable.ic_region)
                    .setValues(ArrayList(resources.getStringArray(R.array.itv_regions).toList()))
                    .onPersistChoice {
                        MyPreferenceManager.persistItvRegion(it, applicationContext)
                    }
            )
        }else{
            onboardingDialog.addSingleChoiceInterface(
                builder = SingleChoiceBuilder()
                    .setTitle("Region")
                    .setSubtitle("Select your region, you can change it any time later.")
                    .setDrawable(R.drawable.ic_region)
                    .setValues(ArrayList(resources.getStringArray(R.array.regions).toList()))
                    .onPersistChoice {
                        MyPreferenceManager.persistRegion(it, applicationContext)
                    }
            )
        }
    }
    // The dialog is made non-cancelable and cannot be dismissed by an outside touch. Onboarding is
    // marked as shown only inside the finish listener.
    onboardingDialog
        .setDismissOnTouchOutside(false)
        .setCancelable(false)
        .addCustomInterface(
            PrimeTimeSpotFragment(),
            InterfaceData(
                "Primetime Spot",
                "Select the suitable primetime spot for you",
                R.drawable.ic_prime_time
            )
        )
        .addWelcomeInterface(
            "Welcome to ${getString(R.string.app_name)}",
            getString(R.string.welcome_message),
            R.drawable.ic_header_logo
        )
        .addSingleChoiceInterface(
            SingleChoiceBuilder()
                .setTitle("Time Format")
                .setSubtitle(
                    "Choose the time system you're most comfortable with"
                )
                .setDrawable(R.drawable.ic_watch)
                .setValues(arrayListOf("12-hour format", "24-hour format"))
                .onPersistChoice {
                    // Anything other than the exact 12-hour label maps to 24. For example,
                    // "24-hour format" gives 24.
                    val timeSystem = when (it) {
                        "12-hour format" -> 12
                        else -> 24
                    }
                    MyPreferenceManager.persistTimeSystem(applicationContext, timeSystem)
                }
        )
        .addOnFinishListener {
            Log.d("Dialogs:", "addOnFinishListener invoked")
            resolveAccountType()
            // With a channelId extra in the launch intent, the start destination and the graph are
            // left untouched. Otherwise home becomes the start destination and the graph is set
            // again.
            if(intent?.getStringExtra("channelId") == null) {
                navGraph.setStartDestination(R.id.nav_home)
                navController.setGraph(navGraph)
            }
            // The shown flag is stored last, after the account and navigation steps have run.
            MyPreferenceManager.markDialogAsShown(applicationContext)
        }.create().show()
}

/**
 * Configures TwiceRateDialog and calls show(). The counts, threshold and action handlers are
 * handed to that library, which decides when the prompt actually appears.
 */
fun Activity.setupAppRatePrompt(){
    TwiceRateDialog.Builder(this)
        .promptAfter(1)
        .postponedPromptAfter(4)
        .acceptedRating(3)
        .supportMail("support@mail.example")
        .iconDrawable(R.drawable.ic_rate_review)
        .title("App rating")
        .message("Enjoying the App? Would you mind taking a moment to rate it? Thank you for your support!")
        .positiveAction("Rate it", onPositiveAction = NoActionOnRateIt)
        .neutralAction( "Later", NoActionOnRateLater)
        .negativeAction("No, Thanks", NoActionOnNoThanks)
        .build()
        .show()
}


/**
 * Debug view of one show's reminder. Timestamps are in seconds and prior is taken in minutes. For
 * example, start 1000 with prior 5 gives (1000 - 300) * 1000 = 700000 ms as the trigger time. The
 * interval line uses 24-hour formatting.
 */
fun reminderDebugStatusDialog(context: Context, dbShow: DBShow){
    val isScheduled = NotificationHelper.isReminderScheduled(dbShow.id, context)
    val triggerTime = ((dbShow.startTimeStamp - dbShow.prior *60L) * 1000L)
        .getTimeString()
    MaterialAlertDialogBuilder(context)
        .setTitle("Reminder Status")
        .setMessage("Is scheduled: $isScheduled" +
                "\nTime interval: ${(dbShow.startTimeStamp.times(1000L)).getTimeIntervalString((dbShow.endTimeStamp.times(1000L)), 24)}" +
                "\nTrigger Time: $triggerTime")
        .show()
}

/**
 * Explains the current subscription state. info pairs the message (first) with the title (second),
 * and the action button calls onTakeAction.
 */
fun subscriptionInfoDialog(context: Context,subscriptionStatus: SubscriptionStatus,onTakeAction: ()->Unit){
    // The expiry date is formatted only when expiryTimeMillis is present.
    val nextDate = subscriptionStatus.expiryTimeMillis?.let { Date(it).dayString() }
    val info = when(subscriptionStatus.accountStatus){
        SubscriptionStatus.AccountStatus.Active, SubscriptionStatus.AccountStatus.FreeTrial -> {
            "Your subscription is active until the next billing date: $nextDate" to "Subscription active"
        }
        SubscriptionStatus.AccountStatus.GracePeriod -> {
            "Your subscription is in grace period due to payment issues. " +
                    "You will keep getting premium features until  $nextDate , after this date you will lose access to premium unless you fix your payment method" to "Subscription in grace period"
        }
        SubscriptionStatus.AccountStatus.Cancelled -> {
            "Your subscription was cancelled, you will keep having access to premium features until the expiration date: $nextDate" +
                    " .You can restore your subscription to keep enjoying premium features" to "Subscription cancelled"
        }
        SubscriptionStatus.AccountStatus.Hold -> {
            "There is a problem with your subscription. You need to fix your payment method to regain access to premium features" to "Subscription on hold"
        }
        // Expired and any unlisted state give an empty title and message.
        SubscriptionStatus.AccountStatus.Expired -> {
            "" to ""
        }
        else ->{
            "" to ""
        }
    }
    // Active, free-trial, expired and all other states fall into else and get no action text.
    val actionText = when (subscriptionStatus.accountStatus) {
        SubscriptionStatus.AccountStatus.Cancelled -> {
            "Restore"
        }
        SubscriptionStatus.AccountStatus.Hold, SubscriptionStatus.AccountStatus.GracePeriod -> {
            "Fix Payment"
        }
        else -> {
            ""
        }
    }
    val builder = MaterialAlertDialogBuilder(context)
        .setTitle(info.second)
        .setMessage(info.first)
        .setIcon(R.drawable.ic_info)
        .setNegativeButton("Dismiss", DismissSubscriptionInfoOnClick)
    // Only states that need user action get a positive button
    if (actionText.isNotEmpty()) {
        builder.setPositiveButton(actionText) { _, _ -> onTakeAction() }
    }
    builder.show()
}

/**
 * Keeps appearing until the user taps Got It. The flag is set only there, so closing the dialog
 * any other way lets it show on a later call.
 */
fun showcaseRecurringReminder(context: Context){
    if(MyPreferenceManager.recurringShowcaseDialogShown(context)){
        Log.d("Dialogs", "recurringShowcase: dialog already shown")
        return
    }
    val dialog = MaterialAlertDialogBuilder(context)
        .setTitle("Recurring reminders")
        .setIcon(R.drawable.ic_reminder)
        .setMessage("You can now enable recurring reminders for the shows on your favorites' list, open the drop down menu of a favorite" +
                " show then select \"Enable recurring reminder\"")
        .setPositiveButton("Got It") { di, _ ->
            MyPreferenceManager.markRecurringShowcaseDialogAsShown(context)
            di.dismiss()
        }
        .create()
    // The dialog is built now but shown 800 ms later on the main looper, so the context must still
    // be usable at that point.
    Handler(Looper.getMainLooper()).postDelayed({
        dialog.show()
    }, 800L)

}
