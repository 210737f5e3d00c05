/*
 * Lazily supplies the host activity's default view model factory; requireActivity throws if the
 * fragment is not yet attached.
 */
package com.evrodex.tvguideengine.ui.showdetails

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProducer(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
