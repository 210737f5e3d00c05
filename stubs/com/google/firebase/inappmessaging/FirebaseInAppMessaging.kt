// Stand-in for Firebase In-App Messaging (com.google.firebase:firebase-inappmessaging-display): it holds the
// listeners the app registers. There is no campaign server: a test shows a message by displayTestMessage.
package com.google.firebase.inappmessaging

import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.InAppMessage

fun interface FirebaseInAppMessagingImpressionListener {
    fun impressionDetected(inAppMessage: InAppMessage)
}

interface FirebaseInAppMessagingClickListener {
    fun messageClicked(message: InAppMessage, action: Action)
}

class FirebaseInAppMessaging private constructor() {

    private val impressionListeners = mutableListOf<FirebaseInAppMessagingImpressionListener>()
    private val clickListeners = mutableListOf<FirebaseInAppMessagingClickListener>()

    fun addImpressionListener(listener: FirebaseInAppMessagingImpressionListener) {
        impressionListeners.add(listener)
    }

    fun addClickListener(listener: FirebaseInAppMessagingClickListener) {
        clickListeners.add(listener)
    }

    // For tests: the message is shown (impression listeners) and, when an action is given, the user taps it
    fun displayTestMessage(message: InAppMessage, action: Action?) {
        impressionListeners.toList().forEach { it.impressionDetected(message) }
        if (action != null) clickListeners.toList().forEach { it.messageClicked(message, action) }
    }

    companion object {
        private val defaultInstance by lazy { FirebaseInAppMessaging() }

        @JvmStatic
        fun getInstance(): FirebaseInAppMessaging = defaultInstance
    }
}
