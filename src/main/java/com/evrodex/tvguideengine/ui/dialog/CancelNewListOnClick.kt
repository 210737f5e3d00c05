/*
 * Click handler that only dismisses the dialog whose button was pressed.
 */
package com.evrodex.tvguideengine.ui.dialog

import android.content.DialogInterface

internal object CancelNewListOnClick : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
