/*
 * Checks premium subscriptions against the billing stub. A plan chosen from settings leads to a
 * Play flow, which the stub always cancels, so premium comes only from
 * BillingClient.addTestPurchase. A purchase whose server status in Firestore marks it as on hold
 * shows one dialog and grants nothing. Priority support mails the account details. Each purchase
 * reaches the app through the stub's listener callbacks on the main looper. The tests then read
 * the result through subscriptionStateViewModel, the visible texts, the dialogs and
 * MyPreferenceManager.
 */
package com.evrodex.tvguideengine

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingClient
import com.evrodex.tvguideengine.AppDriver.app
import com.evrodex.tvguideengine.AppDriver.idle
import com.evrodex.tvguideengine.AppDriver.tap
import com.evrodex.tvguideengine.AppDriver.visibleText
import com.evrodex.tvguideengine.AppDriver.waitFor
import com.evrodex.tvguideengine.data.netmodel.SubscriptionStatusNET
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.evrodex.tvguideengine.ui.prioritysupport.PrioritySupportActivity
import com.evrodex.tvguideengine.ui.subscribtion.SubscriptionActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@Config(qualifiers = "w411dp-h1200dp")
class SubscriptionTest : AppTest() {

    @Test
    fun aChosenPlanGoesToPlayAndOnlyAPurchaseMakesThePremium() {
        val activity = AppDriver.openSettings()
        val root = activity.window.decorView
        waitFor("the account row") { "Subscribe to premium" in visibleText(root) }
        assertTrue("You have no active subscriptions" in visibleText(root))

        tap(root, "Subscribe to premium")
        // single() also fails if the event was logged more than once for this one tap.
        assertEquals("drawer", FirebaseAnalytics.getInstance(app).loggedEvents
            .single { it.name == "consult_subscription_plans" }.params?.getString("from_where"))
        // Robolectric records started activities without launching them, so the plans screen is
        // built by hand from the same intent.
        val request = shadowOf(activity).nextStartedActivityForResult
        val plans = Robolectric.buildActivity(SubscriptionActivity::class.java, request.intent).setup().get()
        waitFor("the plans") { "Subscribe" in visibleText(plans.window.decorView) }
        val texts = visibleText(plans.window.decorView).map { it.trim() }
        assertTrue(texts.containsAll(listOf("Premium monthly", "Try It For Free", "Premium yearly", "Subscribe")))
        assertFalse(texts.any { it.startsWith("Remove ads") })

        // Choosing a plan finishes the plans screen; Robolectric does not pass its result back by
        // itself, so receiveResult hands it to the settings activity.
        tap(plans.window.decorView, "Subscribe")
        assertTrue(plans.isFinishing)
        shadowOf(activity).receiveResult(request.intent, shadowOf(plans).resultCode, shadowOf(plans).resultIntent)
        idle()
        // The stub's launchBillingFlow always answers USER_CANCELED; BillingLifecycle logs this,
        // and the account stays unsubscribed.
        assertTrue(ShadowLog.getLogsForTag("BillingLifecycle").any { it.msg.contains("cancelled the purchase") })
        assertFalse(activity.subscriptionStateViewModel.isSubscribedToPremium())
        assertTrue("Subscribe to premium" in visibleText(root))

        // The stub reports the purchase as completed to every connected client; waitFor polls
        // until the account row shows it.
        BillingClient.addTestPurchase(app, "premium_version_yearly")
        waitFor("the premium account") { "You are subscribed to premium" in visibleText(root) }
        assertTrue("Congratulations !" in visibleText(ShadowDialog.getLatestDialog().window!!.decorView))
        assertTrue(MyPreferenceManager.isPremiumUser(app))
    }

    @Test
    fun aSubscriptionOnHoldGrantsNothingAndAsksOnceToFixThePayment() {
        val purchase = BillingClient.addTestPurchase(app, "premium_version")
        // The status document is keyed by the purchase token; its expiry lies one day (86_400_000
        // ms) in the past while it still renews. With it the app treats the purchase that Play
        // lists as on hold.
        FirebaseFirestore.getInstance().collection("subscriptions").document(purchase.purchaseToken).set(
            SubscriptionStatusNET(
                "premium_version", purchase.purchaseToken, purchase.orderId, "0",
                (System.currentTimeMillis() - 86_400_000L).toString(), autoRenewing = true, paymentState = 0
            )
        )
        val activity = AppDriver.launchReturning().get()
        waitFor("the account-on-hold dialog") { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue("Subscription on hold" in visibleText(dialog.window!!.decorView))
        assertFalse(activity.subscriptionStateViewModel.isSubscribedToPremium())
        assertFalse(MyPreferenceManager.isPremiumUser(app))

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The positive button opens Play's subscription management for this SKU and package.
        assertEquals(
            "https://play.google.com/store/account/subscriptions?sku=premium_version&package=${app.packageName}",
            shadowOf(app).nextStartedActivity.dataString
        )
        AppDriver.launch()
        idle()
        // getShownDialogs holds every dialog of the test, so exactly one AlertDialog after a
        // second launch means the on-hold question is not asked again.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is AlertDialog })
    }

    @Test
    fun prioritySupportSendsTheAccountInfoByMail() {
        val purchase = BillingClient.addTestPurchase(app, "premium_version")
        val activity = AppDriver.openSettings()
        // Waits until the stub's purchase has reached the view model, so the support screen sees a
        // premium account.
        waitFor("the premium account") { activity.subscriptionStateViewModel.isSubscribedToPremium() }
        tap(activity.window.decorView, "Developer menu")
        tap(activity.window.decorView, "Priority support")
        // The support screen is built from the intent the developer menu started, as Robolectric
        // does not launch it.
        val support = Robolectric.buildActivity(PrioritySupportActivity::class.java, shadowOf(activity).nextStartedActivity)
            .setup().get()
        val info = support.findViewById<TextView>(R.id.supportInfoText).text.toString()
        assertTrue(info, info.contains("Premium: yes") && info.contains("Order ID: ${purchase.orderId}"))

        support.findViewById<EditText>(R.id.messageInput).setText("My lists are gone")
        support.findViewById<View>(R.id.sendButton).performClick()
        val chooser = shadowOf(support).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        assertArrayEquals(arrayOf("support@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        // The mail body starts with the typed message and contains the same account info shown on
        // the screen.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.let { it.startsWith("My lists are gone") && info in it })
    }
}
