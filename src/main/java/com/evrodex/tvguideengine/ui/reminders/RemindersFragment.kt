/*
 * Lists the reminders the user has stored. The fragment observes RemindersViewModel and hands each
 * emission to a ReminderAdapter, which also receives the view model and the nav controller. An
 * empty result is replaced by a one-item list holding the string "no_data" in place of rows. On
 * start it posts the action bar title.
 */
package com.evrodex.tvguideengine.ui.reminders

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.domain.domainmodel.ActionBarState
import com.evrodex.tvguideengine.ui.common.UiViewModel

/**
 * The reminders the user has set
 */
class RemindersFragment : Fragment() {

    /**
     * Scoped to this fragment.
     */
    private val dataModel: RemindersViewModel by viewModels()
    private val uiModel: UiViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_reminders, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new adapter is built for each view, so it never holds a nav controller from an earlier
        // view.
        val adapter = ReminderAdapter(dataModel, findNavController())
        view.findViewById<RecyclerView>(R.id.remindersRecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            this.adapter = adapter
        }
        // The list passed on holds either the stored DBShow rows or the single "no_data" string.
        dataModel.reminders.observe(viewLifecycleOwner) { reminders ->
            adapter.updateData(if (reminders.isEmpty()) arrayListOf("no_data") else ArrayList(reminders))
        }
    }

    override fun onStart() {
        super.onStart()
        // postValue updates the shared action bar state.
        uiModel.visibleContent.postValue(ActionBarState(title = "Reminders"))
    }
}
