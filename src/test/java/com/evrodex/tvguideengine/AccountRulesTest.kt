package com.evrodex.tvguideengine

import com.evrodex.tvguideengine.billing.AccountType
import com.evrodex.tvguideengine.billing.BillingPeriod
import com.evrodex.tvguideengine.billing.SKU
import com.evrodex.tvguideengine.billing.skuToAccountType
import com.evrodex.tvguideengine.data.Converters
import com.evrodex.tvguideengine.data.billing.SubscriptionStatus
import com.evrodex.tvguideengine.data.billing.SubscriptionStatus.AccountStatus
import com.evrodex.tvguideengine.data.billing.grantAccessToContent
import com.evrodex.tvguideengine.data.billing.superiorConsiderableSubscription
import com.evrodex.tvguideengine.data.netmodel.SubscriptionStatusNET
import com.evrodex.tvguideengine.data.netmodel.getAccountStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountRulesTest {

    /**
     * Each call builds a new instance, so assertSame checks which subscription is picked and not
     * just an equal one.
     */
    private fun status(sku: String, accountStatus: AccountStatus = AccountStatus.Active) =
        SubscriptionStatus("token-$sku", "order-$sku", sku, null, accountStatus)

    @Test
    fun yearlyBeatsMonthlyBeatsRemoveAdsAmongTheSubscriptionsThatCount() {
        val yearly = status(SKU.PREMIUM_YEARLY)
        val monthly = status(SKU.PREMIUM_MONTHLY)
        val removeAds = status(SKU.REMOVE_ADS)
        // Yearly wins wherever it sits in the list, and between monthly and remove-ads the order
        // does not matter either.
        assertSame(yearly, listOf(removeAds, monthly, yearly).superiorConsiderableSubscription)
        assertSame(monthly, listOf(monthly, removeAds).superiorConsiderableSubscription)
        assertSame(monthly, listOf(removeAds, monthly).superiorConsiderableSubscription)
        // An expired subscription does not count, so a lower-ranked one that does count wins, and
        // a list where none counts gives null.
        assertSame(removeAds, listOf(status(SKU.PREMIUM_YEARLY, AccountStatus.Expired), removeAds).superiorConsiderableSubscription)
        assertNull(listOf(status(SKU.PREMIUM_MONTHLY, AccountStatus.Expired)).superiorConsiderableSubscription)
        val onHold = status(SKU.PREMIUM_MONTHLY, AccountStatus.Hold)
        // Hold still counts as a subscription here, even though it grants no access to content.
        assertSame(onHold, listOf(onHold).superiorConsiderableSubscription)

        val premium = skuToAccountType(SKU.PREMIUM_YEARLY, AccountStatus.GracePeriod) as AccountType.Premium
        assertEquals(BillingPeriod.Yearly to AccountStatus.GracePeriod, premium.billingPeriod to premium.accountStatus)
        assertEquals(BillingPeriod.Monthly, (skuToAccountType(SKU.PREMIUM_MONTHLY, AccountStatus.Active) as AccountType.Premium).billingPeriod)
        assertSame(AccountType.RemoveAds, skuToAccountType(SKU.REMOVE_ADS, AccountStatus.Active))
        // Remove-ads keeps its type only while it grants access: on hold it is Free, while premium
        // carries its status inside Premium.
        assertSame(AccountType.Free, skuToAccountType(SKU.REMOVE_ADS, AccountStatus.Hold))
        // An unrecognised product falls back to Free.
        assertSame(AccountType.Free, skuToAccountType("unknown_product", AccountStatus.Active))
    }

    @Test
    fun onlyHoldAndExpiredGrantNothingAndStoredStatusesReadBackAsWritten() {
        val all = listOf(AccountStatus.Active, AccountStatus.GracePeriod, AccountStatus.Cancelled,
            AccountStatus.Hold, AccountStatus.Expired, AccountStatus.FreeTrial)
        assertEquals(listOf(true, true, true, false, false, true), all.map { it.grantAccessToContent })
        val converters = Converters()
        assertEquals(all, all.map { converters.toAccountStatus(converters.fromAccountStatus(it)) })
        // These are the stored integers. Changing them changes what rows already written read back
        // as.
        assertEquals(listOf(0, 1, 2, 3, 4, 5), all.map { converters.fromAccountStatus(it) })
        // A stored value outside the known ones reads back as FreeTrial.
        assertSame(AccountStatus.FreeTrial, converters.toAccountStatus(99))
    }

    @Test
    fun theServerStatusFollowsExpiryRenewalAndPayment() {
        // A day either side of now keeps the expiry comparison clear of the time the test takes to
        // run.
        val future = (System.currentTimeMillis() + 86_400_000L).toString()
        val past = (System.currentTimeMillis() - 86_400_000L).toString()
        fun of(expiry: String, renewing: Boolean, payment: Int?) =
            SubscriptionStatusNET(expiryTimeMillis = expiry, autoRenewing = renewing, paymentState = payment).getAccountStatus()
        assertSame(AccountStatus.Active, of(future, true, 1))
        assertSame(AccountStatus.FreeTrial, of(future, true, 2))
        // With a future expiry, payment state 0 or missing means GracePeriod, and 2 means
        // FreeTrial.
        assertSame(AccountStatus.GracePeriod, of(future, true, 0))
        assertSame(AccountStatus.GracePeriod, of(future, true, null))
        assertSame(AccountStatus.Cancelled, of(future, false, 1))
        // Past the expiry, only a renewing subscription with payment state 0 is on Hold. Every
        // other past case is Expired.
        assertSame(AccountStatus.Hold, of(past, true, 0))
        assertSame(AccountStatus.Expired, of(past, true, 1))
        assertSame(AccountStatus.Expired, of(past, false, 0))
        // A cancelled subscription keeps access until its expiry.
        assertTrue(of(future, false, 1).grantAccessToContent)
    }
}
