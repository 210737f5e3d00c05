// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): one random id per process.
package com.google.firebase.iid

import java.util.UUID

class FirebaseInstanceId private constructor() {

    val id: String = UUID.randomUUID().toString()

    companion object {
        private val defaultInstance by lazy { FirebaseInstanceId() }

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = defaultInstance
    }
}
