/*
 * Runs the search screen. The keyboard's search action sends the typed text to a SearchViewModel
 * scoped to this fragment, which keeps its state across configuration changes. The model's results
 * LiveData fills a vertical list, and tapping a result navigates to the detail destination with
 * channel_name and show_id arguments. The activity-wide UiViewModel is only used to set the action
 * bar title.
 */
package com.evrodex.tvguideengine.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.data.netmodel.ShallowChannel
import com.evrodex.tvguideengine.data.netmodel.ShallowShow
import com.evrodex.tvguideengine.domain.domainmodel.ActionBarState
import com.evrodex.tvguideengine.ui.common.UiViewModel

/**
 * Searches channels and shows by text; a show opens its details, a channel the details of its show on air
 */
class SearchFragment : Fragment() {

    private val dataModel: SearchViewModel by viewModels()
    private val uiModel: UiViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter starts empty. Observing below delivers the model's current list, initially
        // the placeholder marker, once the view is started.
        val adapter = SearchAdapter(ArrayList()) { item -> openResult(item) }
        view.findViewById<RecyclerView>(R.id.searchRecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            this.adapter = adapter
        }
        val editText = view.findViewById<EditText>(R.id.searchEditText)
        editText.setOnEditorActionListener { textView, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The raw text is passed on, and the ViewModel trims it and handles blank input.
                // Returning true consumes only the search action; other editor actions fall
                // through to default handling.
                dataModel.search(textView.text.toString())
                true
            } else false
        }
        // With viewLifecycleOwner, updates stop when the view is destroyed. Each result list is
        // copied into a new ArrayList before it reaches the adapter.
        dataModel.results.observe(viewLifecycleOwner) { results ->
            adapter.updateData(ArrayList(results))
        }
    }

    override fun onStart() {
        super.onStart()
        uiModel.visibleContent.postValue(ActionBarState(title = "Search"))
    }

    private fun openResult(item: Any) {
        val bundle = Bundle()
        when (item) {
            is ShallowShow -> {
                bundle.putString("channel_name", item.channelName)
                bundle.putString("show_id", item.id)
            }
            is ShallowChannel -> {
                // A channel with no shows opens nothing. Otherwise its first show is opened, under
                // the channel's name.
                if (item.shows.isEmpty()) return
                bundle.putString("channel_name", item.name)
                bundle.putString("show_id", item.shows[0].id)
            }
            else -> return
        }
        findNavController().navigate(R.id.nav_detail, bundle)
    }
}
