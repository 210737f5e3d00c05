/*
 * Holds the favorites list's footer row, a layout inflated into the parent with no data bound to
 * it.
 */
package com.evrodex.tvguideengine.ui.favoriteshows

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.evrodex.tvguideengine.R

class FooterViewHolder(parent:ViewGroup): RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.adapter_fav_show_footer,parent,false))
