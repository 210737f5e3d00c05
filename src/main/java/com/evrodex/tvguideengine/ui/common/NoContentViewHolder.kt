/*
 * View holder whose item view is the no-content layout, inflated into the parent without attaching
 * it.
 */
package com.evrodex.tvguideengine.ui.common

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evrodex.tvguideengine.R

class NoContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.view_holder_no_content, parent, false)
)
