/*
 * Holds one episode row inflated from its layout; the parent supplies context and layout params
 * but the view is not attached.
 */
package com.evrodex.tvguideengine.ui.showoccurrences

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evrodex.tvguideengine.R

class EpisodeViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(
        LayoutInflater
            .from(parent.context)
            .inflate(R.layout.adapter_show_occ, parent, false)
    )
