/*
 * Click handler whose sole action is dismissing the dialog that was clicked.
 */
package com.evrodex.tvguideengine.ui.dialog

import android.content.DialogInterface

object DismissSubscriptionInfoOnClick : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
