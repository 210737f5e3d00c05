// The view accessors of layout fragment_container (as kotlin-android-extensions generated them), for LiveContainerFragment
package kotlinx.android.synthetic.main.fragment_container

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.evrodex.tvguideengine.R
import com.google.android.material.tabs.TabLayout

val Fragment.containerViewPager: ViewPager get() = requireView().findViewById(R.id.containerViewPager)

val Fragment.daysTabLayout: TabLayout get() = requireView().findViewById(R.id.daysTabLayout)
