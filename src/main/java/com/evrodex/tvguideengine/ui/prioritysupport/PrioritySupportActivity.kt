/*
 * Shows the purchase details it was started with and lets the user send them, with a message, by
 * email. startActivity puts the info into the intent, and onCreate reads it back before building
 * the text. sendMail sets up a Composer and copies its recipient, subject and message into a
 * mailto intent opened through a chooser. If no app can take it, a toast appears instead.
 */
package com.evrodex.tvguideengine.ui.prioritysupport

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.evrodex.commonutils.Composer
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.data.netmodel.PurchaseSupportInfo

class PrioritySupportActivity : AppCompatActivity() {

    companion object {
        private const val KEY_SUPPORT_INFO = "support_info"
        /**
         * The single recipient of every support mail.
         */
        private const val SUPPORT_MAIL = "support@mail.example"

        /**
         * The info travels as a Serializable extra, the same form onCreate reads it back as.
         */
        fun startActivity(from: Activity, supportInfo: PurchaseSupportInfo) {
            val intent = Intent(from, PrioritySupportActivity::class.java)
            intent.putExtra(KEY_SUPPORT_INFO, supportInfo)
            from.startActivity(intent)
        }
    }

    private lateinit var supportInfo: PurchaseSupportInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_priority_support)
        title = "Priority support"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Non-null cast: starting the activity without this extra throws here.
        supportInfo = intent.getSerializableExtra(KEY_SUPPORT_INFO) as PurchaseSupportInfo
        findViewById<TextView>(R.id.supportInfoText).text = supportInfoText()
        findViewById<Button>(R.id.sendButton).setOnClickListener { sendMail() }
    }

    /**
     * The same text goes on screen and into the mail body, so both show identical details.
     */
    private fun supportInfoText(): String =
        "Premium: ${if (supportInfo.isPremium) "yes" else "no"}\n" +
                "Order ID: ${supportInfo.orderId}\n" +
                "Purchase token: ${supportInfo.purchaseToken}\n" +
                "Acknowledged: ${if (supportInfo.isAcknowledged) "yes" else "no"}\n" +
                "Auto-renewing: ${if (supportInfo.isAutoRenewing) "yes" else "no"}\n" +
                "Purchase time: ${supportInfo.purchaseTime}"

    private fun sendMail() {
        // An empty message is allowed; the mail then carries only the details after two blank
        // lines.
        val message = findViewById<EditText>(R.id.messageInput).text.toString()
        val composer = Composer()
            .showChooser(true)
            .setAddresses(SUPPORT_MAIL)
            .setSubject("Priority support")
            .setMessage("$message\n\n${supportInfoText()}")
        // The mailto: scheme with no address limits handlers to email apps, and the recipient
        // comes from EXTRA_EMAIL.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
            putExtra(Intent.EXTRA_EMAIL, composer.addresses)
            putExtra(Intent.EXTRA_SUBJECT, composer.subject)
            putExtra(Intent.EXTRA_TEXT, composer.message)
        }
        // Thrown when no activity can handle the chooser intent; the user gets a short toast
        // instead.
        try {
            startActivity(Intent.createChooser(intent, composer.chooserTitle))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "No email app found", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes this activity rather than navigating up a hierarchy.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
