package com.evrodex.tvguideengine.ui.showdetails

import androidx.fragment.app.Fragment

class ShowDetailsFragmentSpecialInlinedViewModelsClosure(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
