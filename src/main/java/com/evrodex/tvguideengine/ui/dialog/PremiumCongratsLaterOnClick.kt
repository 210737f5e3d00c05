/*
 * Click handler that just dismisses the dialog whose button was clicked.
 */
package com.evrodex.tvguideengine.ui.dialog

import android.content.DialogInterface

internal object PremiumCongratsLaterOnClick : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
