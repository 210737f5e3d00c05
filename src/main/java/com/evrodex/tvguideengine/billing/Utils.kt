/*
 * Picks the highest-ranked purchase from a list, and writes timestamped log messages under a
 * per-installation path in the Firebase Realtime Database.
 */
package com.evrodex.tvguideengine.billing

import android.util.Log
import com.android.billingclient.api.Purchase
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.iid.FirebaseInstanceId

// Yearly wins outright; monthly beats remove-ads; remove-ads only if nothing else was found
val List<Purchase>.superiorPurchase: Purchase?
    get() {
        var superior:Purchase? = null
        forEach {
            if(it.sku == SKU.PREMIUM_YEARLY)
                // Returning at once lets yearly win from any position, e.g. [remove-ads, monthly,
                // yearly] yields yearly.
                return it
            else if((it.sku == SKU.PREMIUM_MONTHLY)||((it.sku == SKU.REMOVE_ADS)&&(superior==null)))
                // A later monthly overwrites an earlier pick, including remove-ads.
                superior = it
        }
        return superior
    }

fun logToDatabase(message:String){
    FirebaseInstanceId.getInstance().id.also {
        Log.d("logToDatabase", "logToDatabase: $it")
        // Messages are keyed by the current millisecond, so two in the same millisecond overwrite
        // each other.
        FirebaseDatabase.getInstance().getReference("test/remoteLogs/${it}").child(System.currentTimeMillis().toString()).setValue(message)
    }
}
