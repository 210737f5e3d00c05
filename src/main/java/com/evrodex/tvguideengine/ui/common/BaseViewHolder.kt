/*
 * Base ViewHolder that inflates the given layout into the parent without attaching it; subclasses
 * fill in the views in bind.
 */
package com.evrodex.tvguideengine.ui.common

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(parent: ViewGroup, @LayoutRes layoutRes: Int) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
) {
    abstract fun bind(item: T)
}
