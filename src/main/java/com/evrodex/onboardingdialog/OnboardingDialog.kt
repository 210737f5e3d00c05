/*
 * Gathers onboarding pages through chained calls. create then builds the Dialog and copies the
 * cancel, outside-touch and finish settings into it, and show attaches the dialog to the
 * activity's fragment manager. The dialog reads the page list through a lambda that returns this
 * same list. create must run before show, or the lateinit dialog throws.
 */
package com.evrodex.onboardingdialog

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.evrodex.onboardingdialog.builder.SingleChoiceBuilder
import com.evrodex.onboardingdialog.fragment.BaseOnboardingFragment
import com.evrodex.onboardingdialog.fragment.SingleChoiceFragment
import com.evrodex.onboardingdialog.fragment.WelcomeFragment
import com.evrodex.onboardingdialog.model.InterfaceData

class OnboardingDialog(private val context: Context) {
    companion object {
        private const val FRAGMENT_TAG = "on_boarding_dialog"
    }

    private val onBoardingInterfaces : ArrayList<Pair<InterfaceData?, BaseOnboardingFragment>> = ArrayList()
    private var dismissOnClickOutside = false
    private var cancelable = false
    private lateinit var dialog : Dialog
    private var onFinish : (() -> Unit)? = null

    fun addWelcomeInterface(title: String, message: String, picture: Int): OnboardingDialog{
        // Inserted at index 0 so the welcome page comes first whatever the call order. If it is
        // called twice, the later page goes first.
        onBoardingInterfaces.add(0, Pair(null, WelcomeFragment.getInstance(title, message, picture)))
        return this
    }

    fun addSingleChoiceInterface(builder: SingleChoiceBuilder): OnboardingDialog{
        val fragment = SingleChoiceFragment.getInstance(builder.values)
        // The builder's persistence callback is handed directly to the fragment.
        fragment.onPersistChoice = builder.onPersist
        onBoardingInterfaces.add(
            Pair(
                InterfaceData(
                    builder.title,
                    builder.subtitle,
                    builder.drawableId
                ),
                fragment
            )
        )
        return this
    }

    fun addMultipleChoiceInterface(): OnboardingDialog{
        return this
    }

    fun addCustomInterface(fragment: BaseOnboardingFragment, interfaceData: InterfaceData? = null): OnboardingDialog{
        onBoardingInterfaces.add(Pair(interfaceData, fragment))
        return this
    }

    fun addOnFinishListener(onFinish: () -> Unit): OnboardingDialog {
        // A second call replaces the earlier listener.
        this.onFinish = onFinish
        return this
    }

    fun setDismissOnTouchOutside(dismiss: Boolean): OnboardingDialog{
        this.dismissOnClickOutside = dismiss
        return this
    }

    fun setCancelable(value: Boolean): OnboardingDialog{
        this.cancelable = value
        return this
    }

    fun create(): OnboardingDialog{
        // Each call builds a new Dialog. Settings changed after this call are not copied into it.
        dialog = Dialog()
        dialog.isCancelable = cancelable
        dialog.canceledOnTouchOutside = dismissOnClickOutside
        dialog.getInterfaces = {
            onBoardingInterfaces
        }
        dialog.onFinish = this.onFinish
        return this
    }

    fun show(){
        // The cast throws ClassCastException if the context is not an AppCompatActivity.
        dialog.show((context as AppCompatActivity).supportFragmentManager, FRAGMENT_TAG)
    }
}
