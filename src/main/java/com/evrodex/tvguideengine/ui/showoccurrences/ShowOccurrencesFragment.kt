/*
 * Shows a programme's upcoming episodes. The title and picture come straight from the navigation
 * arguments, and the list comes from ShowOccurrencesViewModel's episodes LiveData through
 * ShowOccAdapter. The adapter reports user actions as ShowOccEvents. An episode tap opens the
 * detail destination with the same channel_name and show_id arguments the search screen builds.
 * The repeats toggle goes back to the ViewModel.
 */
package com.evrodex.tvguideengine.ui.showoccurrences

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.domain.domainmodel.ActionBarState
import com.evrodex.tvguideengine.ui.common.UiViewModel

/**
 * The upcoming episodes of a programme, under its picture and title
 */
class ShowOccurrencesFragment : Fragment() {

    private val dataModel: ShowOccurrencesViewModel by viewModels()
    private val uiModel: UiViewModel by activityViewModels()
    /**
     * Lazy because requireArguments throws until arguments are set. The first read happens in
     * onViewCreated.
     */
    private val args by lazy { ShowOccurrencesFragmentArgs.fromBundle(requireArguments()) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_show_occurrences, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.showOccTitle).text = args.programmeTitle
        // Glide.with(this) ties the load to this fragment's lifecycle, so it pauses when the
        // fragment stops and is cleared when it is destroyed.
        Glide.with(this).load(args.showPicture).into(view.findViewById<ImageView>(R.id.showOccImage))

        val adapter = ShowOccAdapter { event -> handleEvent(event) }
        view.findViewById<RecyclerView>(R.id.showOccRecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            this.adapter = adapter
        }
        // Updates stop when the view is destroyed, and a recreated view receives the latest list
        // again.
        dataModel.episodes.observe(viewLifecycleOwner) { contents ->
            adapter.submitList(contents)
        }
    }

    override fun onStart() {
        super.onStart()
        // Set on every start, so coming back from the details screen restores this programme's
        // title.
        uiModel.visibleContent.postValue(ActionBarState(title = args.programmeTitle))
    }

    private fun handleEvent(event: ShowOccEvents) {
        when (event) {
            is ShowOccEvents.OnEpisodeClick -> {
                val bundle = Bundle()
                bundle.putString("channel_name", event.episode.channelName)
                bundle.putString("show_id", event.episode.showId)
                findNavController().navigate(R.id.nav_detail, bundle)
            }
            is ShowOccEvents.OnShowRepeatsCheckChange -> dataModel.handleEvent(event)
        }
    }
}
