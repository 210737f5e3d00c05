package com.evrodex.onboardingdialog.builder

import java.util.ArrayList

/**
 * A builder class for creating a Single Choice UI component for use in an Onboarding Dialog.
 */
class SingleChoiceBuilder {
    /**
     * Title defaults to empty, while subtitle, drawable and callback stay null until their setters
     * run.
     */
    internal var title = ""
    internal var subtitle: String? = null
    internal var drawableId: Int? = null
    /**
     * Receives the text of the chosen value.
     */
    internal var onPersist: ((String) -> Unit)? = null
    internal var values = ArrayList<String>()

    /**
     * Sets the title of the component.
     * @param title the title.
     * @return this builder, to chain calls.
     */
    fun setTitle(title: String): SingleChoiceBuilder {
        this.title = title

        return this
    }

    /**
     * Sets the subtitle of the component.
     * @param subtitle the subtitle.
     * @return this builder, to chain calls.
     */
    fun setSubtitle(subtitle: String): SingleChoiceBuilder {
        this.subtitle = subtitle

        return this
    }

    /**
     * Sets the drawable to be used as the icon of the component.
     * @param drawableId the drawable ID.
     * @return this builder, to chain calls.
     */
    fun setDrawable(drawableId: Int): SingleChoiceBuilder {
        this.drawableId = drawableId

        return this
    }

    /**
     * Sets a function to be executed when the component is persisted.
     * @param onPersist the function.
     * @return this builder, to chain calls.
     */
    fun onPersistChoice(onPersist: (String) -> Unit): SingleChoiceBuilder {
        this.onPersist = onPersist

        return this
    }

    /**
     * Sets the list of string values to be shown as choices.
     * @param values the values to be shown.
     * @return this builder, to chain calls.
     */
    fun setValues(values: ArrayList<String>): SingleChoiceBuilder {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show
        // here.
        this.values = values

        return this
    }
}
