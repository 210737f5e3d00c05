/*
 * Shows a dialog where the user sets up a recurring reminder for one programme. The user picks
 * channels, chooses whether to include repeats, and picks how long before the show to be reminded.
 * The view model supplies a UiState that switches the layout between progress, form and error
 * views. It also supplies an info object that fills the form: title, channel names, preselected
 * channels, repeats flag and prior. The selectedChannels LiveData is shared by the fragment and
 * its inner ChannelAdapter: check box changes write it, rows read it when bound, and its observer
 * enables the Enable button only while it is non-empty. Pressing Enable builds a RecurringReminder
 * from the current widget values, passes it to the onEnable callback and then dismisses the
 * dialog.
 */
package com.evrodex.tvguideengine.ui.favoriteshows

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.domain.domainmodel.FavoriteShow
import com.evrodex.tvguideengine.helper.getPriorToSpinnerPosition
import com.evrodex.tvguideengine.helper.getSpinnerPositionToPrior
import com.evrodex.tvguideengine.ui.favoriteshows.RecurringReminderViewModel.UiState

class RecurringReminderDialog : DialogFragment() {

    companion object {
        const val FRAGMENT_TAG = "recurring_dialog_fragment"
        const val KEY_PROGRAMME_ID = "programme_id"
        const val KEY_EDIT_EXISTENT = "edit"

        @JvmStatic
        fun newInstance(programmeId: String, edit: Boolean) = RecurringReminderDialog().apply {
            arguments = Bundle().apply {
                putString(KEY_PROGRAMME_ID, programmeId)
                putBoolean(KEY_EDIT_EXISTENT, edit)
            }
        }

        /**
         * Any dialog already shown under FRAGMENT_TAG is removed in the same transaction, so at
         * most one copy is on screen. onEnable is kept only in a field, not in the arguments, so a
         * re-created instance starts with it null, and Enable then only dismisses.
         */
        fun showDialog(
            programmeId: String,
            fm: FragmentManager,
            edit: Boolean,
            onEnable: ((FavoriteShow.RecurringReminder) -> Unit)? = null,
        ) {
            val ft = fm.beginTransaction()
            val prev = fm.findFragmentByTag(FRAGMENT_TAG)
            if (prev != null) {
                ft.remove(prev)
            }

            // show() commits this transaction, so pressing back pops the entry and closes the
            // dialog.
            ft.addToBackStack(null)

            val dialog = newInstance(programmeId, edit)
            dialog.onEnable = onEnable
            dialog.show(ft, FRAGMENT_TAG)
        }

    }

    /**
     * Scoped to this fragment, so it survives configuration changes but is cleared when the dialog
     * is finally removed.
     */
    private val viewModel: RecurringReminderViewModel by viewModels()

    /**
     * Read on first use. requireArguments throws if there are no arguments, and the !! throws if
     * no id was stored.
     */
    internal val programmeId by lazy { requireArguments().getString(KEY_PROGRAMME_ID)!! }

    private val edit by lazy { requireArguments().getBoolean(KEY_EDIT_EXISTENT, false) }

    /**
     * The same mutable set instance is changed in place and then reassigned as the value, because
     * assigning is what notifies the observers.
     */
    internal val selectedChannels = MutableLiveData<MutableSet<String>>(mutableSetOf())

    internal var onEnable: ((FavoriteShow.RecurringReminder) -> Unit)? = null

    /**
     * Only usable after onViewCreated has installed the adapter. requireView throws before the
     * view exists, and the cast fails if another adapter is set.
     */
    private val mAdapter get() = requireView().findViewById<RecyclerView>(R.id.channelChoiceRecyclerView).adapter as ChannelAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_recurring_reminder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // In edit mode the buttons read Save and Discard, otherwise Enable and Dismiss; both
        // buttons dismiss the dialog either way.
        if (edit) {
            requireView().findViewById<Button>(R.id.enableButton).text = "Save"
            requireView().findViewById<Button>(R.id.dismissButton).text = "Discard"
        } else {
            requireView().findViewById<Button>(R.id.enableButton).text = "Enable"
            requireView().findViewById<Button>(R.id.dismissButton).text = "Dismiss"
        }

        // Every field is read from the widgets at click time, so it reflects whatever the user
        // changed after the view model filled the form. excludedChannels is always sent empty.
        requireView().findViewById<Button>(R.id.enableButton).setOnClickListener {
            onEnable?.invoke(
                FavoriteShow.RecurringReminder(
                    enabled = true,
                    includeRepeats = requireView().findViewById<Switch>(R.id.includeRepeatsSwitch).isChecked,
                    selectedChannels = selectedChannels.value!!.toList(),
                    excludedChannels = emptyList(),
                    prior = getSpinnerPositionToPrior(
                        requireView().findViewById<Spinner>(R.id.remindBeforeSpinner).selectedItemPosition
                    )
                )
            )
            // Runs after the callback, so the callback gets the reminder before the dialog is
            // dismissed.
            dismiss()
        }

        requireView().findViewById<Button>(R.id.dismissButton).setOnClickListener {
            dismiss()
        }

        // This must run before the info observer below is registered, because that observer
        // reaches the adapter through mAdapter.
        requireView().findViewById<RecyclerView>(R.id.channelChoiceRecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = ChannelAdapter()
        }

        // Each new info replaces the whole selection with a copy of info.selectedChannels,
        // discarding any check box changes made before it arrived. The selection is set before
        // submitList so that rows bound for the new list read it.
        viewModel.infoLiveData.observe(viewLifecycleOwner) { info ->
            selectedChannels.value = info.selectedChannels.toMutableSet()

            mAdapter.submitList(info.channels)

            requireView().findViewById<TextView>(R.id.recurringTitle).text = info.title

            requireView().findViewById<Switch>(R.id.includeRepeatsSwitch).isChecked = info.includeRepeats

            requireView().findViewById<Spinner>(R.id.remindBeforeSpinner)
                .setSelection(getPriorToSpinnerPosition(info.prior))
        }

        // With no channel ticked the Enable button is disabled, which keeps the !! in its click
        // handler from meeting a null set.
        selectedChannels.observe(viewLifecycleOwner) { set ->
            requireView().findViewById<Button>(R.id.enableButton).isEnabled = set.isNotEmpty()
        }

        // Loading shows only the progress bar, Presenting shows the form and hides progress and
        // error, and Error shows only the error text. In Error both buttons are hidden, so the
        // dialog can only be closed by back or by touching outside, as it stays cancelable by
        // default.
        viewModel.uiState.observe(viewLifecycleOwner) { state ->
            when (state) {
                UiState.Loading -> {
                    requireView().findViewById<ImageView>(R.id.titleIcon).visibility = View.GONE
                    requireView().findViewById<Spinner>(R.id.remindBeforeSpinner).visibility = View.GONE
                    requireView().findViewById<View>(R.id.divider2).visibility = View.GONE
                    requireView().findViewById<View>(R.id.divider3).visibility = View.GONE
                    requireView().findViewById<View>(R.id.divider4).visibility = View.GONE
                    requireView().findViewById<View>(R.id.divider5).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.recurringTitle).visibility = View.GONE
                    requireView().findViewById<Switch>(R.id.includeRepeatsSwitch).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.recurringRecyclerHeader).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.channelChoiceRecyclerView).visibility = View.GONE
                    requireView().findViewById<Button>(R.id.enableButton).visibility = View.GONE
                    requireView().findViewById<Button>(R.id.dismissButton).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.errorTextMessage).visibility = View.GONE

                    requireView().findViewById<ProgressBar>(R.id.recurringProgress).visibility = View.VISIBLE
                }

                UiState.Presenting -> {
                    requireView().findViewById<ImageView>(R.id.titleIcon).visibility = View.VISIBLE
                    requireView().findViewById<Spinner>(R.id.remindBeforeSpinner).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.divider2).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.divider3).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.divider4).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.divider5).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.recurringTitle).visibility = View.VISIBLE
                    requireView().findViewById<Switch>(R.id.includeRepeatsSwitch).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.recurringRecyclerHeader).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.channelChoiceRecyclerView).visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.enableButton).visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.dismissButton).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.errorTextMessage).visibility = View.GONE

                    requireView().findViewById<ProgressBar>(R.id.recurringProgress).visibility = View.GONE
                }

                UiState.Error -> {
                    requireView().findViewById<ImageView>(R.id.titleIcon).visibility = View.GONE
                    requireView().findViewById<Spinner>(R.id.remindBeforeSpinner).visibility = View.GONE
                    requireView().findViewById<View>(R.id.divider2).visibility = View.GONE
                    requireView().findViewById<View>(R.id.divider3).visibility = View.GONE
                    requireView().findViewById<View>(R.id.divider4).visibility = View.GONE
                    requireView().findViewById<View>(R.id.divider5).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.recurringTitle).visibility = View.GONE
                    requireView().findViewById<Switch>(R.id.includeRepeatsSwitch).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.recurringRecyclerHeader).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.channelChoiceRecyclerView).visibility = View.GONE
                    requireView().findViewById<Button>(R.id.enableButton).visibility = View.GONE
                    requireView().findViewById<Button>(R.id.dismissButton).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.errorTextMessage).visibility = View.VISIBLE

                    requireView().findViewById<ProgressBar>(R.id.recurringProgress).visibility = View.GONE
                }
            }
        }


    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }

    /**
     * dialog is non-null here because the fragment is shown with show(), which creates the dialog.
     */
    override fun onResume() {
        // Stretch the dialog to the full width, height still wrapped
        dialog!!.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        super.onResume()
    }

    /**
     * Rows are plain channel name strings. The class is inner so the listeners can read and write
     * the fragment's selectedChannels.
     */
    internal inner class ChannelAdapter :
        ListAdapter<String, ChannelAdapter.ChannelViewHolder>(ChannelItemDiffUtil()) {

        /**
         * Listeners are attached once per view holder rather than on every bind. They look up the
         * row's item through adapterPosition when the event fires, so they stay correct after the
         * holder is recycled.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
            val viewHolder = ChannelViewHolder(parent)
            with(viewHolder.itemView) {
                // Tapping the channel name toggles its check box
                findViewById<TextView>(R.id.channelTitle).setOnClickListener {
                    // Changing the check box here also runs its checked-change listener, so the
                    // selection is updated through that single path.
                    val checkBox = findViewById<CheckBox>(R.id.channelCheckBox)
                    checkBox.isChecked = !checkBox.isChecked
                }
                // Keep the selected channel set in sync with the check boxes
                findViewById<CheckBox>(R.id.channelCheckBox).setOnCheckedChangeListener { _, isChecked ->
                    val position = viewHolder.adapterPosition
                    // NO_POSITION means the holder has been removed or its position is not yet
                    // known, so there is no item to toggle.
                    if (position != RecyclerView.NO_POSITION) {
                        val channel = getItem(position)
                        // If the value is null a fresh set is used. For example, ticking "BBC One"
                        // when the set is {ITV} gives {ITV, BBC One}, and the reassignment
                        // re-enables the Enable button.
                        val set = selectedChannels.value ?: mutableSetOf()
                        if (isChecked) set.add(channel) else set.remove(channel)
                        selectedChannels.value = set
                    }
                }
            }
            return viewHolder
        }

        /**
         * The check box state comes from the shared set rather than from the row, so a recycled
         * holder shows the selection of its new item.
         */
        override fun onBindViewHolder(rHolder: ChannelViewHolder, position: Int) {
            val item = getItem(position)
            with(rHolder.itemView) {
                findViewById<TextView>(R.id.channelTitle).text = item
                findViewById<CheckBox>(R.id.channelCheckBox).isChecked =
                    item in selectedChannels.value.orEmpty()
            }
        }

        /**
         * Each row is inflated from its own layout holding the channel title and its check box.
         */
        inner class ChannelViewHolder constructor(parent: ViewGroup) :
            RecyclerView.ViewHolder(
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.view_holder_rec_dialog, parent, false)
            )
    }

    /**
     * Rows are matched by string equality. With old list [A, B] and new list [B, C], DiffUtil
     * keeps B, removes A and inserts C.
     */
    private class ChannelItemDiffUtil : DiffUtil.ItemCallback<String>() {
        override fun areItemsTheSame(oldItem: String, newItem: String) =
                oldItem == newItem

        /**
         * Equal strings carry nothing further to compare, so matched rows are always reported as
         * unchanged.
         */
        override fun areContentsTheSame(oldItem: String, newItem: String) = true
    }

}
