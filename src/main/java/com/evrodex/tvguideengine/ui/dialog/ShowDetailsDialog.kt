/*
 * Shows one Show's title, its time interval formatted for the stored time system, and its
 * description in a full-width dialog. The dialog closes on a button press or an outside touch.
 * Callers set it up through withShow and then call show(), which needs the context to be an
 * AppCompatActivity. The Show is saved to and restored from the instance state under "show", so a
 * recreated dialog still has it.
 */
package com.evrodex.tvguideengine.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.domain.domainmodel.Show
import com.evrodex.tvguideengine.domain.domainmodel.getTimeIntervalString
import com.evrodex.tvguideengine.helper.MyPreferenceManager

class ShowDetailsDialog : DialogFragment() {
    /**
     * Set only by withShow; show() casts it to AppCompatActivity to reach the support fragment
     * manager.
     */
    private lateinit var mContext: Context

    /**
     * Must be set by withShow or by the saved state before onViewCreated reads it, or the lateinit
     * access throws.
     */
    private lateinit var show: Show

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first creation there is no saved state and the Show comes from withShow. After
        // recreation it is read back from the saved state, so Show must be Serializable for the
        // cast to succeed.
        savedInstanceState?.let {
            show = it.getSerializable("show") as Show
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_show_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.let {
            it.setCanceledOnTouchOutside(true)
        }

        requireView().findViewById<TextView>(R.id.nameShowDialogTextView).text = show.title
        requireView().findViewById<TextView>(R.id.intervalShowDialogTextView).text =
            getTimeIntervalString(show, MyPreferenceManager.retrieveTimeSystem(context))
        requireView().findViewById<TextView>(R.id.descriptionShowDialogTextView).text =
            show.description
        requireView().findViewById<Button>(R.id.closeShowDialogButtonView).setOnClickListener {
            dismiss()
        }
    }


    // Let the dialog window span the full width and wrap its content height
    override fun onResume() {
        if (dialog!!.window != null) {
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("show", show)
        super.onSaveInstanceState(outState)
    }

    /**
     * Returns this so the call can be chained straight into show().
     */
    fun withShow(context: Context, show: Show): ShowDetailsDialog {
        mContext = context
        this.show = show
        return this
    }

    fun show() {
        // Throws ClassCastException if the context passed to withShow is not an AppCompatActivity.
        val fragmentManager = (mContext as AppCompatActivity).supportFragmentManager
        show(fragmentManager, TAG_FRAGMENT)
    }

    companion object {
        /**
         * Tag under which the dialog is added to the fragment manager.
         */
        const val TAG_FRAGMENT = "show_details_dialog_fragment"
    }
}
