/*
 * Base for onboarding pages whose onDestroy calls onPersistChoice before Fragment teardown, so
 * subclasses save their input.
 */
package com.evrodex.onboardingdialog.fragment

import androidx.fragment.app.Fragment

abstract class BaseOnboardingFragment : Fragment() {

    abstract fun onPersistChoice()

    abstract fun requireHeader(): Boolean

    override fun onDestroy() {
        onPersistChoice()

        super.onDestroy()
    }
}
