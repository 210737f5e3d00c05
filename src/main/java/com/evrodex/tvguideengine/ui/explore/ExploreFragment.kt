/*
 * Loads the categories from ExploreViewModel into a vertical list and sets the action bar title
 * through the shared UiViewModel. Each emission hides the progress bar and installs a new
 * CategoryAdapter over that list, so the adapter is replaced rather than updated. Tapping a row
 * navigates to the category details destination with arguments built from the category's key and
 * name.
 */
package com.evrodex.tvguideengine.ui.explore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.domain.domainmodel.ActionBarState
import com.evrodex.tvguideengine.domain.domainmodel.Category
import com.evrodex.tvguideengine.ui.categorydetails.CategoryDetailsFragmentArgs
import com.evrodex.tvguideengine.ui.common.UiViewModel

/**
 * The list of categories (genres); a category opens its details
 */
class ExploreFragment : Fragment() {

    /**
     * Fragment-scoped, so the categories are requested once per fragment instance and survive
     * configuration changes.
     */
    private val dataModel: ExploreViewModel by viewModels()
    private val uiModel: UiViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_explore, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.categoriesRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        dataModel.categories.observe(viewLifecycleOwner) { categories ->
            view.findViewById<ProgressBar>(R.id.categoriesProgress).visibility = View.GONE
            // The adapter's list is fixed, so each new emission needs a new adapter.
            recyclerView.adapter = CategoryAdapter(categories)
        }
    }

    override fun onStart() {
        super.onStart()
        // Posted on every start, so the title comes back after returning from the details screen.
        uiModel.visibleContent.postValue(ActionBarState(title = "Explore"))
    }

    inner class CategoryAdapter(private val categories: List<Category>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
            ) {}
            // The listener is set once per holder and looks up the position at click time, so a
            // recycled holder opens the category it currently shows.
            holder.itemView.setOnClickListener {
                val category = categories[holder.absoluteAdapterPosition]
                findNavController().navigate(
                    R.id.nav_category_details,
                    CategoryDetailsFragmentArgs(category.key, category.name).toBundle()
                )
            }
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Rows use the display name built in ExploreViewModel, not the raw key.
            holder.itemView.findViewById<TextView>(android.R.id.text1).text = categories[position].name
        }

        override fun getItemCount() = categories.size
    }
}
