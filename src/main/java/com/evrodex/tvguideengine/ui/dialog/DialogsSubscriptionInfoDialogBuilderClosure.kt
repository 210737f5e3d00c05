package com.evrodex.tvguideengine.ui.dialog

import android.content.DialogInterface

object DialogsSubscriptionInfoDialogBuilderClosure : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
