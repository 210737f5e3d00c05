// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): it records the events it is given,
// one recorder per application, readable through loggedEvents.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import java.util.WeakHashMap

class FirebaseAnalytics private constructor() {

    object Param {
        const val ITEM_ID = "item_id"
        const val ITEM_NAME = "item_name"
    }

    class Event(val name: String, val params: Bundle?)

    private val events = mutableListOf<Event>()

    val loggedEvents: List<Event>
        get() = synchronized(events) { events.toList() }

    /**
     * This stub keeps any event name, unlike Firebase Analytics, which drops events with invalid
     * or reserved names.
     */
    fun logEvent(name: String, params: Bundle?) {
        synchronized(events) { events.add(Event(name, params?.let { Bundle(it) })) }
    }

    companion object {
        private val instances = WeakHashMap<Context, FirebaseAnalytics>()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = synchronized(instances) {
            instances.getOrPut(context.applicationContext ?: context) { FirebaseAnalytics() }
        }
    }
}
