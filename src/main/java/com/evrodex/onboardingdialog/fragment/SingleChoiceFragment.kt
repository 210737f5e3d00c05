/*
 * Shows a list of strings as radio buttons and reports the checked button's text through a
 * callback when the fragment is destroyed. getInstance stores the list in the arguments Bundle,
 * onCreate reads it back, and onViewCreated adds one button per value, with a listener recording
 * the checked text in choice. The base onDestroy then calls onPersistChoice, which passes choice
 * on.
 */
package com.evrodex.onboardingdialog.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.evrodex.onboardingdialog.R
import java.util.ArrayList

internal class SingleChoiceFragment: BaseOnboardingFragment() {
    /**
     * Receives the selected text; if no caller sets it, nothing is reported.
     */
    var onPersistChoice: ((String) -> Unit)? = null
    private lateinit var values: ArrayList<String>
    private lateinit var choice: String

    companion object {
        private const val KEY_VALUE_NAMES = "value_names"

        /**
         * Returns an instance of this Fragment.
         */
        fun getInstance(valueNames: ArrayList<String>): SingleChoiceFragment {
            val arguments = Bundle()
            arguments.putStringArrayList(KEY_VALUE_NAMES, valueNames)

            val fragment = SingleChoiceFragment()
            fragment.arguments = arguments

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing list falls back to empty, so no buttons are added; a missing arguments Bundle
        // makes the !! throw.
        values = arguments!!.getStringArrayList(KEY_VALUE_NAMES) ?: ArrayList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_single_choice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RadioGroup>(R.id.radioGroup)
                .setOnCheckedChangeListener { group, checkedId ->
                    val radioButton = group.findViewById<RadioButton>(checkedId) ?: return@setOnCheckedChangeListener
                    choice = radioButton.text.toString()
                }
        values.forEachIndexed { index, value ->
            val radioButton = RadioButton(context)
            // Button ids equal list positions, so with values ["A", "B"] the ids are 0 and 1, and
            // check(0) below selects "A".
            radioButton.id = index
            radioButton.text = value
            radioButton.textSize = 18F
            radioButton.setPadding(40, 40, 40, 40)
            requireView().findViewById<RadioGroup>(R.id.radioGroup).addView(radioButton)

            radioButton.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }

        // The listener was attached before this call, so checking fires it and choice starts as
        // the first value; with an empty list no button has id 0, the lookup returns null and
        // choice stays unset.
        requireView().findViewById<RadioGroup>(R.id.radioGroup).check(0)
    }

    override fun onPersistChoice() {
        // choice is set only once a button has been checked, so the callback is skipped if nothing
        // was ever selected.
        if (::choice.isInitialized) onPersistChoice?.invoke(choice)
    }

    override fun requireHeader() = true
}
