// Stand-in for Firebase core (com.google.firebase:firebase-common): the default app, with nothing to connect to.
// The other Firebase stand-ins work in-process and need no initialization.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor() {

    companion object {
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? = FirebaseApp()
    }
}
