// Part of the Google Mobile Ads SDK (AdMob) stand-in: how its full-screen ads show, a blank full-screen dialog over
// the activity that the user closes with a tap or Back.
package com.google.android.gms.ads

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.View

internal object BlankFullScreenAd {

    fun show(activity: Activity, callback: FullScreenContentCallback?) {
        if (activity.isFinishing || activity.isDestroyed) {
            callback?.onAdFailedToShowFullScreenContent(AdError(0, "The activity is finishing", "com.google.android.gms.ads"))
            return
        }
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(View(activity).apply {
            setBackgroundColor(Color.WHITE)
            setOnClickListener { dialog.dismiss() }
        })
        dialog.setOnDismissListener { callback?.onAdDismissedFullScreenContent() }
        dialog.show()
        callback?.onAdShowedFullScreenContent()
    }
}
