/*
 * Shows a paged onboarding flow inside a dialog fragment. The getInterfaces supplier yields pairs
 * of optional header data and page fragments, and these feed a ViewPager through MyPagerAdapter.
 * The next and previous buttons move one page at a time, and Next on the last page dismisses the
 * dialog and then runs onFinish. After each page change, updateViews sets the button visibility
 * and label and shows or hides the title, subtitle and image header for the current page.
 * getInterfaces and canceledOnTouchOutside are read only when the view and the dialog are created,
 * so they must be set before that.
 */
package com.evrodex.onboardingdialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.evrodex.onboardingdialog.fragment.BaseOnboardingFragment
import com.evrodex.onboardingdialog.model.InterfaceData
import kotlinx.android.synthetic.main.fragment_dialog.view.*

class Dialog : BaseDialogFragment() {
    // The supplier is invoked again on every header lookup, not cached. If it is null,
    // onViewCreated attaches no adapter and no listeners, so the pager stays empty and the buttons
    // do nothing.
    internal var getInterfaces : (() -> ArrayList<Pair<InterfaceData?, BaseOnboardingFragment>>)? = null
    internal var onFinish : (() -> Unit)? = null
    // Read only in onCreateDialog, so a change made after the dialog exists has no effect.
    internal var canceledOnTouchOutside = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getInterfaces?.invoke()?.let {
            requireView().viewPager.adapter = MyPagerAdapter(childFragmentManager, it)
            requireView().nextButton.setOnClickListener {
                // With 3 pages, clicks on items 0 and 1 advance to the next page, while a click on
                // item 2 finishes the flow.
                if(requireView().viewPager.currentItem < requireView().viewPager.adapter!!.count - 1){
                    requireView().viewPager.setCurrentItem(requireView().viewPager.currentItem + 1, true)
                } else {
                    // The dismiss request is issued before the finish callback runs.
                    dismiss()
                    onFinish?.invoke()
                }
            }
            requireView().previousButton.setOnClickListener {
                if(requireView().viewPager.currentItem > 0){
                    requireView().viewPager.setCurrentItem(requireView().viewPager.currentItem - 1, true)
                }
            }
            // Called once here for the first page, because the page change listener is only added
            // after this point.
            updateViews()
            requireView().viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                override fun onPageScrollStateChanged(state: Int) {
                    // NOT NEEDED
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    // NOT NEEDED
                }

                override fun onPageSelected(position: Int) {
                    updateViews()
                }
            })
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        return dialog
    }

    private fun isHeaderRequired(): Boolean {
        getInterfaces?.invoke()?.let {
            // Whether a header is shown depends on the fragment, not on InterfaceData, so a page
            // without InterfaceData can still show a header.
            return it[requireView().viewPager.currentItem]?.second?.requireHeader() ?: false
        }
        return false
    }

    private fun getTitle(): String {
        getInterfaces?.invoke()?.let {
            // The default "Title" is used when the current page has no InterfaceData.
            return it[requireView().viewPager.currentItem]?.first?.title ?: "Title"
        }
        return "Title"
    }

    private fun getSubtitle(): String? {
        getInterfaces?.invoke()?.let {
            return it[requireView().viewPager.currentItem]?.first?.subtitle
        }
        return null
    }

    private fun getDrawableId(): Int? {
        getInterfaces?.invoke()?.let {
            return it[requireView().viewPager.currentItem]?.first?.drawableId
        }
        return null
    }

    private fun updateViews(){
        requireView().previousButton.visibility = if (requireView().viewPager.currentItem == 0) View.GONE else View.VISIBLE
        // The label uses the same test as the next button's click handler, so "Finish" appears
        // exactly on the page where a click ends the flow.
        requireView().nextButton.text = if (requireView().viewPager.currentItem < requireView().viewPager.adapter!!.count - 1) "Next" else "Finish"
        if(isHeaderRequired()){
            requireView().titleView.visibility = View.VISIBLE
            requireView().subtitleView.visibility = View.VISIBLE
            requireView().drawableView.visibility = View.VISIBLE
            requireView().titleView.text = getTitle()
            requireView().subtitleView.apply {
                // The subtitle is hidden when null. For example, a page that needs a header but
                // has no InterfaceData shows only "Title", with no subtitle and no image.
                visibility = if (getSubtitle() == null) View.GONE else {
                    text = getSubtitle()
                    View.VISIBLE
                }
            }
            // The image is hidden when the fragment has no context or the page supplies no
            // drawable id.
            if(context != null && getDrawableId() != null){
                requireView().drawableView.setImageDrawable(ContextCompat.getDrawable(context!!, getDrawableId()!!))
            } else {
                requireView().drawableView.visibility = View.GONE
            }
        } else {
            requireView().titleView.visibility = View.GONE
            requireView().subtitleView.visibility = View.GONE
            requireView().drawableView.visibility = View.GONE
        }
    }
}
