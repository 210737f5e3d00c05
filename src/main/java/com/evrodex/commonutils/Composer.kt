/*
 * Holds email composition settings and fills them through chainable setters that return the same
 * instance. chooserTitle defaults to "Email client". Subject, message and addresses stay null
 * until they are set.
 */
package com.evrodex.commonutils

internal class Composer {
    var showChooser: Boolean = false
    @set:JvmSynthetic var chooserTitle: String = "Email client"
    @set:JvmSynthetic var subject: String? = null
    @set:JvmSynthetic var message: String? = null
    @set:JvmSynthetic var addresses: Array<out String>? = null

    /**
     * Force an app chooser
     */
    fun showChooser(show: Boolean) = apply {
        this.showChooser = show
    }

    fun setChooserTitle(title: String) = apply {
        this.chooserTitle = title
    }

    fun setSubject(subject: String) = apply {
        this.subject = subject
    }

    fun setMessage(message: String) = apply {
        this.message = message
    }

    fun setAddresses(vararg addresses: String) = apply {
        // The vararg array is stored as passed, so a call with no arguments stores an empty array
        // rather than null.
        this.addresses = addresses
    }
}
