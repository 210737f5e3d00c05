/*
 * Click handler that only dismisses the dialog; it changes no theme setting itself.
 */
package com.evrodex.tvguideengine.ui.dialog

import android.content.DialogInterface

internal object KeepDarkThemeOnClick : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
