/*
 * On dismissal, clears the shared newListDialog reference so it no longer holds the closed dialog.
 */
package com.evrodex.tvguideengine.ui.dialog

import android.content.DialogInterface

internal object ForgetNewListDialogOnDismiss : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        newListDialog = null
    }
}
