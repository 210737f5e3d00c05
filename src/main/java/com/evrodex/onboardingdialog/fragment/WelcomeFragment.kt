/*
 * Displays a static welcome page made of a title, a message and an image taken from the arguments
 * Bundle. getInstance packs the three values, onCreate unpacks them into fields, and onViewCreated
 * binds them to the inflated layout's views. It collects no input, so onPersistChoice does
 * nothing, and requireHeader returns false, unlike the single-choice page.
 */
package com.evrodex.onboardingdialog.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evrodex.onboardingdialog.R

internal class WelcomeFragment: BaseOnboardingFragment() {
    private lateinit var title: String
    private lateinit var message: String
    /**
     * Replaced in onCreate before onViewCreated reads it.
     */
    private var drawableId = -111

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"
        private const val KEY_DRAWABLE_ID = "drawable_id"

        /**
         * Returns an instance of this Fragment.
         */
        fun getInstance(title: String, message: String, drawableId: Int): WelcomeFragment {
            val arguments = Bundle()
            arguments.putString(KEY_TITLE, title)
            arguments.putString(KEY_MESSAGE, message)
            arguments.putInt(KEY_DRAWABLE_ID, drawableId)

            val fragment = WelcomeFragment()
            fragment.arguments = arguments

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both strings are required: a missing Bundle or key makes the !! throw here instead of
        // leaving the fields uninitialised for onViewCreated.
        title = arguments!!.getString(KEY_TITLE)!!
        message = arguments!!.getString(KEY_MESSAGE)!!
        drawableId = arguments!!.getInt(KEY_DRAWABLE_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_welcome, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.titleView).text = title
        requireView().findViewById<TextView>(R.id.messageView).text = message

        // The image is set only when the fragment has a context, because getDrawable needs one to
        // resolve the resource id.
        if (context != null) {
            requireView().findViewById<ImageView>(R.id.drawableView)
                    .setImageDrawable(ContextCompat.getDrawable(context!!,drawableId))
        }
    }

    override fun onPersistChoice() { }

    override fun requireHeader() = false
}
