/*
 * Extension helpers for FirebaseAnalytics that build the parameter Bundle for an event from
 * different argument shapes: none, one string pair, an item name with an optional id, or any
 * number of pairs. Every parameter is stored as a string. The Activity property gets the shared
 * analytics instance from the application object.
 */
package com.evrodex.common

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrodex.tvguideengine.MyApplication

/**
 * Passes a null Bundle rather than an empty one, so the event carries no parameters at all.
 */
fun FirebaseAnalytics.logNoParamsEvent(eventType: String) = logEvent(eventType, null)

fun FirebaseAnalytics.logSingleParamEvent(eventType: String, parameterName: String, parameterValue: String) {
    logEvent(eventType, Bundle().apply {
        putString(parameterName, parameterValue)
    })
}

fun FirebaseAnalytics.logSimpleEvent(
    eventType: String,
    name: String,
    id: String? = null
) {
    this.logEvent(
        eventType, Bundle().apply {
            // ITEM_ID is added only when an id is given, while ITEM_NAME is always set.
            if (id != null) {
                putString(FirebaseAnalytics.Param.ITEM_ID, id)
            }
            putString(FirebaseAnalytics.Param.ITEM_NAME, name)
        }
    )
}

fun FirebaseAnalytics.logEvent(eventName: String, vararg params: Pair<String, String>) {
    this.logEvent(
        eventName, Bundle().apply {
            // If two pairs share a key, the later putString replaces the earlier value. With no
            // pairs, an empty Bundle is sent.
            params.forEach {
                putString(it.first, it.second)
            }
        }
    )
}

val Activity.firebaseAnalytics: FirebaseAnalytics
    get() {
        // The cast throws ClassCastException if the application object is not a MyApplication.
        return (application as MyApplication).firebaseAnalytics
    }
