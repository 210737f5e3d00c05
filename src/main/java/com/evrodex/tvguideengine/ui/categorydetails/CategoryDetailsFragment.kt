/*
 * Shows a genre's upcoming shows in a vertical list, fed by CategoryDetailsViewModel. The progress
 * bar is hidden on the first emission, and the action bar title is set to the genre name through
 * the activity-scoped UiViewModel. Adapter events navigate in one of two ways: to the show's
 * occurrences with programmeId, image and title as safe-args, or to the detail destination by id
 * with a channel name and show id in a plain Bundle.
 */
package com.evrodex.tvguideengine.ui.categorydetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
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
 * The upcoming shows of one category (genre); a show leads to its upcoming episodes
 */
class CategoryDetailsFragment : Fragment() {

    private val dataModel: CategoryDetailsViewModel by viewModels()
    private val uiModel: UiViewModel by activityViewModels()
    /**
     * Lazy, so requireArguments runs at first use in onStart, when the fragment already has its
     * arguments.
     */
    private val args by lazy { CategoryDetailsFragmentArgs.fromBundle(requireArguments()) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_category_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = CategoryDetailsAdapter { event ->
            when (event) {
                is CategoryDetailsEvent.OnShowItemClick -> findNavController().navigate(
                    CategoryDetailsFragmentDirections.catDetToShowOcc(
                        event.show.programmeId, event.show.image, event.show.title
                    )
                )
                is CategoryDetailsEvent.RequestShowDetails -> {
                    // The detail destination gets plain string keys rather than generated args, so
                    // these key names are the only link to what it reads.
                    val bundle = Bundle()
                    bundle.putString("channel_name", event.channelName)
                    bundle.putString("show_id", event.showId)
                    findNavController().navigate(R.id.nav_detail, bundle)
                }
            }
        }
        view.findViewById<RecyclerView>(R.id.categoryDetailsRecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            this.adapter = adapter
        }
        // Observed with viewLifecycleOwner, so the observer goes away with the view while the
        // ViewModel and its data survive.
        dataModel.items.observe(viewLifecycleOwner) { items ->
            view.findViewById<ProgressBar>(R.id.categoryDetailsProgress).visibility = View.GONE
            // submitList lets the adapter diff the new list against the old one instead of
            // rebinding every row.
            adapter.submitList(items)
        }
    }

    override fun onStart() {
        super.onStart()
        // Posted on every start, so the genre title comes back after returning from a screen that
        // changed the title.
        uiModel.visibleContent.postValue(ActionBarState(title = args.genreName))
    }
}
