package com.evrodex.onboardingdialog

import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * The dialogs of the library: shown as wide as the screen
 */
abstract class BaseDialogFragment : DialogFragment() {

    override fun onStart() {
        super.onStart()
        // The dialog's window exists only once the dialog is shown, so the layout is set here,
        // after super.onStart().
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
