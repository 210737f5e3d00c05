/*
 * Supplies the wrapped fragment itself on every call, as a fixed owner.
 */
package com.evrodex.tvguideengine.ui.showdetails

import androidx.fragment.app.Fragment

class FragmentOwnerProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
