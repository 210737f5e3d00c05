/*
 * Turns each list pair into one pager page: the fragment becomes the page and the optional header
 * data supplies its title.
 */
package com.evrodex.onboardingdialog

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.evrodex.onboardingdialog.fragment.BaseOnboardingFragment
import com.evrodex.onboardingdialog.model.InterfaceData

/**
 * With this behavior only the visible page is resumed, while the other pages stay at a lower
 * lifecycle state.
 */
class MyPagerAdapter(fm: FragmentManager, private val list : ArrayList<Pair<InterfaceData?, BaseOnboardingFragment>>) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        return list[position].second
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Returns null when the page has no InterfaceData.
        return list[position].first?.title
    }
}
