/*
 * Wraps a freshly inflated header row; passing false to inflate leaves attaching the view to the
 * RecyclerView, not the parent.
 */
package com.evrodex.tvguideengine.ui.showoccurrences

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evrodex.tvguideengine.R

class DayHeaderViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(
        LayoutInflater
            .from(parent.context)
            .inflate(R.layout.adapter_show_occ_header, parent, false)
    )
