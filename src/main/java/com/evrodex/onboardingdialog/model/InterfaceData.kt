package com.evrodex.onboardingdialog.model

/**
 * A data class holding data for use in Onboarding Components.
 */
data class InterfaceData(
        var title: String,
        var subtitle: String?,
        var drawableId: Int?
)
