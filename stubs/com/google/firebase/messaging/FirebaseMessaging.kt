// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): topic subscriptions are kept,
// no message ever arrives.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging private constructor() {

    private val topics = mutableSetOf<String>()

    val subscribedTopics: Set<String>
        get() = synchronized(topics) { topics.toSet() }

    fun subscribeToTopic(topic: String): Task<Void> {
        synchronized(topics) { topics.add(topic) }
        return Tasks.forResult(null)
    }

    companion object {
        private val defaultInstance by lazy { FirebaseMessaging() }

        @JvmStatic
        fun getInstance(): FirebaseMessaging = defaultInstance
    }
}
