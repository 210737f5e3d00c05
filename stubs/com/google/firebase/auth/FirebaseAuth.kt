// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): anonymous sign-in succeeds at once
// (unless a test sets signInError).
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseUser internal constructor(val uid: String) {
    /**
     * Always true here, unlike the SDK, which gives false for non-anonymous users.
     */
    val isAnonymous: Boolean get() = true
}

class AuthResult internal constructor(val user: FirebaseUser?)

class FirebaseAuth private constructor() {

    var currentUser: FirebaseUser? = null
        private set

    // set by a test alone: sign-in fails with it, as it does offline
    var signInError: Exception? = null

    fun signOut() {
        currentUser = null
    }

    fun signInAnonymously(): Task<AuthResult> {
        signInError?.let { return Tasks.forException(it) }
        val user = currentUser ?: FirebaseUser(UUID.randomUUID().toString()).also { currentUser = it }
        return Tasks.forResult(AuthResult(user))
    }

    companion object {
        private val defaultInstance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = defaultInstance
    }
}
