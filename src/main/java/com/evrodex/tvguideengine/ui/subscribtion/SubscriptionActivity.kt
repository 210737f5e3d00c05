/*
 * Shows subscription offers parsed from a JSON string in the launching intent and hands the chosen
 * offer's SKU back to the caller as an activity result. The companion's startActivity packs the
 * JSON and an optional rejection code into extras and launches for a result. onCreate decodes both
 * and fills a ListAdapter with one MainContent row per offer. When a rejection code is present,
 * onCreate also inserts a RejectionMessage row at the top 600 ms later. A subscribe tap sets
 * RESULT_CODE_SUBSCRIPTION_REQUEST with the SKU under KEY_SUB_SKU and finishes, while an empty
 * offer list shows only an error row.
 */
package com.evrodex.tvguideengine.ui.subscribtion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.data.remoteconfig.RemoteConfigRepository
import java.io.Serializable

class SubscriptionActivity : AppCompatActivity() {

    companion object {
        /**
         * The two extra keys stay private to the launch path, but KEY_SUB_SKU is public so the
         * caller can read the SKU from the result intent.
         */
        private const val KEY_EXTRA_DATA = "extra_data"
        private const val KEY_EXTRA_REJECTED = "rejected_action"
        const val KEY_SUB_SKU = "sub_sku"

        /**
         * These codes must stay nonzero, because onCreate treats a rejection extra of 0 as no
         * rejection.
         */
        const val REJECTED_TYPE_NEW_LIST = 1
        const val REJECTED_TYPE_APPLY_LIST = 2
        const val REJECTED_TYPE_FAVORITES_LIMIT = 3

        /**
         * subData must be a JSON array whose field names match SubscriptionData, since onCreate
         * parses it with Gson into List<SubscriptionData>; the caller's onActivityResult receives
         * REQUEST_CODE.
         */
        fun startActivity(
            from: Activity,
            subData: String,
            rejectedAction: Int? = null
        ) {
            val intent = Intent(from, SubscriptionActivity::class.java)
            intent.putExtra(KEY_EXTRA_DATA, subData)
            // The extra is written only for a non-null code, so a null code is later read back as
            // the default 0.
            rejectedAction?.let { intent.putExtra(KEY_EXTRA_REJECTED, it) }
            from.startActivityForResult(intent, REQUEST_CODE)
        }

        const val REQUEST_CODE = 101
        const val RESULT_CODE_SUBSCRIPTION_REQUEST = 102
    }

    /**
     * Looks the RecyclerView up on every access, so it is usable only after onCreate has installed
     * the SubscriptionAdapter; before that the cast fails.
     */
    private val mAdapter: SubscriptionAdapter
        get() = findViewById<RecyclerView>(R.id.subscriptionRecycler).adapter as SubscriptionAdapter

    /**
     * Gson fills these fields by name from the JSON, and an empty trialPeriod selects the
     * non-trial wording in onBindViewHolder.
     */
    data class SubscriptionData(
        var name: String,
        var description: String,
        var trialPeriod: String,
        var price: String,
        var priceCurrencyCode: String,
        var subscriptionPeriod: String,
        var sku: String
    ) : Serializable

    sealed class Content {
        class MainContent(val data: SubscriptionData) : Content()
        class RejectionMessage(val message: String) : Content()
    }

    private lateinit var subData: List<SubscriptionData>
    private var rejectedAction: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)
        val gson = Gson()
        this.subData = gson.fromJson(
            intent.extras?.getString(KEY_EXTRA_DATA),
            object : TypeToken<List<SubscriptionData>>() {}.type
        )

        // A missing extra reads as 0, which means no rejected action
        this.rejectedAction =
            if (intent.extras?.getInt(KEY_EXTRA_REJECTED) != 0) intent.extras?.getInt(KEY_EXTRA_REJECTED) else null

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)
        supportActionBar?.title = "Subscriptions"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        var dynamicRejectedPart = ""

        // Only codes 1 and 2 fill in the phrase; code 3 uses its own string resource below, and
        // any other code leaves the phrase empty.
        when (this.rejectedAction) {
            REJECTED_TYPE_NEW_LIST -> dynamicRejectedPart =
                "Creating new lists"
            REJECTED_TYPE_APPLY_LIST -> dynamicRejectedPart =
                "Applying a list"
        }


        val recyclerView = findViewById<RecyclerView>(R.id.subscriptionRecycler)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = SubscriptionAdapter()

        if (subData.isNotEmpty()) {
            // Every insertion scrolls the list back to position 0, so the rejection row that is
            // added later at the top comes into view.
            mAdapter.registerAdapterDataObserver(object :
                RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    findViewById<RecyclerView>(R.id.subscriptionRecycler).smoothScrollToPosition(0)
                }
            })
            mAdapter.submitList(subData.map { Content.MainContent(it) })
            // The message is submitted 600 ms after the offers as a separate insertion, which the
            // observer above answers by scrolling to the top.
            this.rejectedAction?.let { rej ->
                recyclerView.postDelayed({

                    val msg = if (rej == REJECTED_TYPE_FAVORITES_LIMIT) {
                        // The favorites-limit text is the fav_limit_info resource, formatted with
                        // the limit count from the remote general config.
                        resources.getString(
                            R.string.fav_limit_info,
                            RemoteConfigRepository.generalConfig.favoriteLimitCount
                        )
                    } else {
                        "$dynamicRejectedPart is a premium feature, subscribe to premium to enjoy this feature."
                    }

                    // currentList is read-only, so it is copied before prepending; with two offers
                    // the new list is [message, offer1, offer2], and the diff reports a single
                    // insertion at 0.
                    val list = mAdapter.currentList.toMutableList()
                    list.add(0, Content.RejectionMessage(msg))
                    mAdapter.submitList(list)
                }, 600)

            }
        } else {
            // On this path no observer is registered and no rejection message is added, even when
            // a rejection code was passed.
            mAdapter.submitList(listOf(Content.RejectionMessage("Couldn't retrieve subscription data")))
        }
    }


    inner class SubscriptionAdapter :
        ListAdapter<Content, RecyclerView.ViewHolder>(SubDiffCallback()) {

        /**
         * View types used to choose between the two holder classes.
         */
        private val typeSubscription = 0
        private val typeRejectionMessage = 1

        override fun getItemViewType(position: Int): Int {
            return if (getItem(position) is Content.MainContent) typeSubscription else typeRejectionMessage
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                typeSubscription -> {
                    val viewHolder = SubscriptionViewHolder(parent)

                    // The click listener is set once, when the holder is created, so it reads the
                    // holder's position at click time rather than at bind time, because a holder
                    // is rebound to other rows as the list scrolls.
                    viewHolder.itemView.findViewById<Button>(R.id.subscribeButton)
                        .setOnClickListener {

                            val item = currentList[viewHolder.absoluteAdapterPosition]
                            val selectedSubscription = (item as Content.MainContent).data
                            val i = Intent()
                            // This intent carries the SKU to the caller's onActivityResult; the
                            // activity then closes.
                            i.putExtra(KEY_SUB_SKU, selectedSubscription.sku)
                            setResult(RESULT_CODE_SUBSCRIPTION_REQUEST, i)
                            finish()
                        }

                    viewHolder
                }
                else -> {
                    RejectionMessageViewHolder(parent)
                }
            }

        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is SubscriptionViewHolder) {
                val item = currentList[position]
                val selectedSubscription = (item as Content.MainContent).data

                holder.itemView.findViewById<TextView>(R.id.titleView).text =
                    selectedSubscription.name.replace(Regex("\\(.*\\)"), "")

                // Besides building the body text, each branch also sets the button label; the
                // price reads as the currency code directly followed by the price, then "/" and
                // the period.
                val body =
                    if (selectedSubscription.trialPeriod != "") {
                        holder.itemView.findViewById<Button>(R.id.subscribeButton).text =
                            "Try It For Free"
                        "Try the app at its best for free. You will get a ${selectedSubscription.trialPeriod} trial period then you will get charged <span style=\"color: #EF5466;\">${selectedSubscription.priceCurrencyCode}${selectedSubscription.price}/${selectedSubscription.subscriptionPeriod}</span> with no commitment, you can cancel at anytime."
                    } else {
                        holder.itemView.findViewById<Button>(R.id.subscribeButton).text =
                            "Subscribe"
                        "Subscribe to premium to enjoy the app experience at its best with only <span style=\"color: #EF5466;\">${selectedSubscription.priceCurrencyCode}${selectedSubscription.price}/${selectedSubscription.subscriptionPeriod}</span> with no commitment, you can cancel at anytime."
                    }

                val html =
                    "<ul>\n" +
                            "<li>&nbsp;Create your custom channel lists with the desired order</li>\n" +
                            "<li>&nbsp;Unlimited number of favorite shows</li>\n" +
                            "<li>&nbsp;Enjoy an ad free experience</li>\n" +
                            "<li>&nbsp;Get priority support</li>\n" +
                            "</ul>\n" +
                            "<p>&nbsp;</p>\n" +
                            "<p>$body</p>"
                // COMPACT mode renders the bullet list and paragraphs with single line breaks
                // between blocks.
                holder.itemView.findViewById<TextView>(R.id.htmlContent).text = HtmlCompat.fromHtml(
                    html,
                    HtmlCompat.FROM_HTML_MODE_COMPACT
                )

            } else if (holder is RejectionMessageViewHolder) {
                // Rejection rows only show their message text and have no click handling.
                holder.itemView.findViewById<TextView>(R.id.rejectedActionText).text =
                    (currentList[position] as Content.RejectionMessage).message
            }
        }

    }

    /**
     * The layout is inflated with attachToRoot false because RecyclerView adds the item view to
     * the parent itself.
     */
    class SubscriptionViewHolder(parent: ViewGroup) :

        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.subscription_adapter, parent, false)
        )

    class RejectionMessageViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_rejection_message, parent, false)
        )

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow behaves like back, which finishes without calling setResult,
            // so the caller gets the default RESULT_CANCELED.
            android.R.id.home -> {
                onBackPressed();true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

    class SubDiffCallback : DiffUtil.ItemCallback<Content>() {

        /**
         * Offers match on data-class equality across all seven fields, and messages match on their
         * text; rows of different kinds never match.
         */
        override fun areItemsTheSame(oldItem: Content, newItem: Content): Boolean {
            return ((oldItem is Content.MainContent && newItem is Content.MainContent && oldItem.data == newItem.data)
                    || (oldItem is Content.RejectionMessage && newItem is Content.RejectionMessage && oldItem.message == newItem.message))
        }

        /**
         * Because this always returns true, rows judged the same item are never rebound after a
         * new list is submitted.
         */
        override fun areContentsTheSame(oldItem: Content, newItem: Content): Boolean {
            return true
        }
    }


}
