package com.evrodex.commonutils

internal class Composer {
    var showChooser: Boolean = false
    var chooserTitle: String = "Email client"
    var subject: String? = null
    var message: String? = null
    var addresses: Array<out String>? = null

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
        this.addresses = addresses
    }
}
