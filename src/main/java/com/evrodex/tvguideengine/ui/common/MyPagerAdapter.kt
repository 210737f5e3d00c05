/*
 * Holds an ordered list of fragments with a matching list of titles and serves both to a
 * ViewPager, resuming only the page on screen. Pages are added with addPage, removed with
 * removePage or dropped all at once by clear, and each call changes both lists together, so index
 * i of one always belongs to index i of the other. On a data-set refresh, getItemPosition lets the
 * pager keep pages still held and drop the rest.
 */
package com.evrodex.tvguideengine.ui.common

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import java.util.LinkedList

class MyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragmentList = LinkedList<Fragment>()
    private val pageTitleList = LinkedList<CharSequence>()

    val pagesCount get() = fragmentList.size

    /**
     * Returns the adapter itself, so clear().addPage(...) can be written as one expression.
     */
    fun clear() = apply {
        fragmentList.clear()
        pageTitleList.clear()
    }

    fun addPage(title: String, fragment: Fragment) {
        fragmentList.add(fragment)
        pageTitleList.add(title)
    }

    /**
     * Looks the fragment up by equals and removes the entries at that same index from both lists,
     * e.g. pages [A, B, C] minus B removes index 1 from each list; returns false and leaves both
     * lists as they were when the fragment is not held.
     */
    fun removePage(fragment: Fragment): Boolean {
        val indexOf = fragmentList.indexOf(fragment)
        return if (indexOf >= 0) {
            fragmentList.removeAt(indexOf)
            pageTitleList.removeAt(indexOf)
            true
        } else { false }
    }

    /**
     * Position must be in 0 until pagesCount, or the list throws.
     */
    override fun getItem(position: Int): Fragment = fragmentList[position]

    override fun getCount() = fragmentList.size

    override fun getPageTitle(position: Int): CharSequence = pageTitleList[position]

    // pages are rebuilt when the groups change: let the pager drop the fragments it holds
    override fun getItemPosition(obj: Any): Int = fragmentList.indexOf(obj).let { if (it >= 0) it else POSITION_NONE }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position)
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
    }
}
