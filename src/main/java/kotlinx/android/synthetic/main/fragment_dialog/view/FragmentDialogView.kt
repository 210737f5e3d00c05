// The view accessors of layout fragment_dialog (as kotlin-android-extensions generated them), for onboardingdialog.Dialog
package kotlinx.android.synthetic.main.fragment_dialog.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.evrodex.onboardingdialog.R

/**
 * Each property runs findViewById on every read, with no caching, and is declared non-null, so a
 * view without that id fails on first access.
 */
val View.viewPager: ViewPager get() = findViewById(R.id.viewPager)

val View.nextButton: Button get() = findViewById(R.id.nextButton)

val View.previousButton: Button get() = findViewById(R.id.previousButton)

val View.titleView: TextView get() = findViewById(R.id.titleView)

val View.subtitleView: TextView get() = findViewById(R.id.subtitleView)

val View.drawableView: ImageView get() = findViewById(R.id.drawableView)
