/*
 * Observes the account type and turns one settings preference into the subscription entry point,
 * choosing its title, summary, icon and click action by account type and, for premium, by account
 * status. Any non-null account first gets a click handler that opens Play Store subscription
 * settings and logs an analytics event; the free branch then replaces it with a handler that opens
 * the subscription plans screen. A null account hides the preference. Both handlers cast the
 * fragment's context to MainActivity, so a click needs the fragment attached to that activity.
 */
package com.evrodex.tvguideengine.ui.settings

import android.app.Activity
import androidx.lifecycle.Observer
import androidx.preference.Preference
import com.google.gson.Gson
import com.evrodex.common.firebaseAnalytics
import com.evrodex.common.logNoParamsEvent
import com.evrodex.common.logSingleParamEvent
import com.evrodex.tvguideengine.MainActivity
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.billing.AccountType
import com.evrodex.tvguideengine.data.billing.SubscriptionStatus.AccountStatus
import com.evrodex.tvguideengine.helper.dayString
import com.evrodex.tvguideengine.ui.subscribtion.SubscriptionActivity
import java.util.Date

internal class SubscriptionPrefObserver(private val fragment: SettingsFragment, private val subscriptionPref: Preference?) : Observer<AccountType> {
    override fun onChanged(accountType: AccountType?) {
        val fragment = this.fragment // a bare `fragment` inside Preference.apply {} would mean Preference.fragment

        // This is set before the when so every non-null type starts with the manage handler, and
        // only Free overrides it below.
        if (accountType != null) {
            subscriptionPref?.setOnPreferenceClickListener {
                fragment.billingActionsViewModel.openPlayStoreSubscriptionSettings()
                val mActivity: MainActivity = fragment.context as MainActivity
                mActivity.firebaseAnalytics.logNoParamsEvent("manage_subscriptions")
                true
            }
        }

        when (accountType) {
            // Visibility is only ever turned off here, and no branch turns it back on, so a later
            // non-null value still leaves the preference hidden.
            null -> {
                subscriptionPref?.isVisible = false
            }
            AccountType.RemoveAds -> {
                subscriptionPref?.apply {
                    title = "Manage my subscriptions"
                    summary = "You are subscribed to removeAds"
                    setIcon(R.drawable.ic_manage_subs)
                }
            }
            is AccountType.Premium -> {
                // This repeats the smart cast from the is check. The nested when tests the
                // statuses in turn, and a status not listed keeps whatever text and icon the
                // preference already had.
                val asType = accountType as AccountType.Premium

                when {
                    (asType.accountStatus == AccountStatus.Active || asType.accountStatus == AccountStatus.FreeTrial) -> {
                        subscriptionPref?.apply {
                            title = "Manage my subscriptions"
                            summary = "You are subscribed to premium"
                            setIcon(R.drawable.ic_manage_subs)
                        }
                    }
                    (asType.accountStatus == AccountStatus.GracePeriod) -> {
                        subscriptionPref?.apply {
                            title = "Fix payment method"
                            summary = "Subscription in grace period"
                            setIcon(R.drawable.ic_alert_outline)
                        }
                    }
                    (asType.accountStatus == AccountStatus.Cancelled) -> {
                        subscriptionPref?.apply {
                            title = "Restore subscription"
                            // With no active subscription the expiry falls back to 0, so the
                            // summary shows the day of Date(0) rather than a real expiry.
                            summary = "Cancelled, valid until ${
                                Date(fragment.subViewModel.activeSubscription?.expiryTimeMillis
                                        ?: 0).dayString()
                            }"
                            setIcon(R.drawable.ic_restore_subscription)
                        }

                    }
                    (asType.accountStatus == AccountStatus.Hold) -> {
                        subscriptionPref?.apply {
                            title = "Fix payment method"
                            summary = "Subscription on hold"
                            setIcon(R.drawable.ic_alert_outline)
                        }
                    }
                    (asType.accountStatus == AccountStatus.Expired) -> {
                        subscriptionPref?.apply {
                            title = "Manage subscriptions"
                            summary = "Subscription expired"
                            setIcon(R.drawable.ic_manage_subs)
                        }
                    }

                }
            }
            AccountType.Free -> {
                subscriptionPref?.apply {
                    title = "Subscribe to premium"
                    summary = "You have no active subscriptions"
                    setIcon(R.drawable.ic_premium_account_settings)
                    setOnPreferenceClickListener {
                        // Opening the plans needs an attached activity and loaded subscription
                        // data; otherwise the click does nothing but is still reported as handled.
                        if (fragment.activity != null && fragment.subViewModel.subscriptionData.value != null) {

                            // The subscription data is serialised to a JSON string with Gson and
                            // handed to the plans screen.
                            SubscriptionActivity.startActivity(
                                fragment.context as Activity,
                                Gson().toJson(fragment.subViewModel.subscriptionData.value!!).toString()
                            )

                            val mActivity: MainActivity = fragment.context as MainActivity
                            // The click is logged with its source marked as the drawer, not the
                            // settings screen.
                            mActivity.firebaseAnalytics.logSingleParamEvent(
                                "consult_subscription_plans",
                                "from_where",
                                "drawer"
                            )
                        }
                        true
                    }
                }
            }
        }
    }

}
