/*
 * Turns a click into a support email whose subject joins the app name, installed version name and
 * "Support", sent to the builder's support address.
 */
package com.evrodex.twicedialog.dialog

import android.view.View

import com.evrodex.twicedialog.R
import com.evrodex.twicedialog.utils.IntentUtil

internal class SendSupportMailOnClick(private val positiveActionOnClick: PositiveActionOnClick) : View.OnClickListener {

    override fun onClick(view: View?) {

        val builder = positiveActionOnClick.rateDialog.builder

        // With app name Foo and version 1.2, the subject is "Foo 1.2: Support".
        val subject = (builder.context.getString(R.string.app_name)
                + " " + builder.context.packageManager.getPackageInfo(builder.context.packageName, 0).versionName
                + ": Support")

        IntentUtil.sendMail(builder.context, "Send mail", subject, mail = builder.supportMail!!)

    }
}
