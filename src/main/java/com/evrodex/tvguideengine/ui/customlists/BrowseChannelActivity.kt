/*
 * Lists the channels from BrowseChannelsViewModel with checkboxes and edits the received DBList in
 * place as boxes are ticked or cleared. The Add menu item returns the edited list as the activity
 * result. The list is read from saved state before the intent extras, and it is saved again on
 * each state save, so a recreated activity keeps the edits. The adapter holds either channels or
 * one placeholder string, and that string picks whether a loading row or an empty row is shown.
 */
package com.evrodex.tvguideengine.ui.customlists

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.data.dbmodel.DBList
import com.evrodex.tvguideengine.data.dbmodel.ListableChannel
import com.evrodex.tvguideengine.ui.common.BaseViewHolder

/**
 * Browse all channels available in the repo, it display the selection state as well
 */
class BrowseChannelActivity : AppCompatActivity() {

    companion object {
        /**
         * The caller compares this against the request code in its result callback to know the
         * result came from here.
         */
        const val REQUEST_CODE = 641
        const val KEY_LIST = "list"

        const val KEY_LOADING = "loading"
        const val KEY_NO_CONTENT = "no_content"

        const val TYPE_UNKNOWN = -1
        const val TYPE_CONTENT = 0
        const val TYPE_NO_CONTENT = 1
        const val TYPE_LOADING = 2

        /**
         * Passes the list as a Serializable extra and expects the edited copy back under KEY_LIST
         * with RESULT_OK.
         */
        fun startActivity(activity: Activity, list: DBList) {
            val intent = Intent(activity, BrowseChannelActivity::class.java)
            intent.putExtra(KEY_LIST, list)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    private lateinit var list: DBList
    private val dataModel: BrowseChannelsViewModel by viewModels()

    /**
     * Looks up the RecyclerView on every access, so it only works after onCreate has set the
     * layout and assigned the adapter.
     */
    private val adapter: BrowseChannelAdapter
        get() {
            val view = findViewById<RecyclerView>(R.id.addChannelRecyclerView)
            return view.adapter as BrowseChannelAdapter
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_channel)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = "Select channels to add"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The saved copy wins over the intent copy so edits made before a recreation are kept;
        // extras!! throws if the activity was started without extras.
        list = (savedInstanceState?.getSerializable(KEY_LIST) as DBList?)
            ?: intent.extras!!.getSerializable(KEY_LIST) as DBList

        val view: RecyclerView = findViewById(R.id.addChannelRecyclerView)
        view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        view.adapter = BrowseChannelAdapter()
        val channelsLD = dataModel.liveData(list.channelNames)
        channelsLD.observe(this, Observer {
            // A null value shows the loading row; an empty list reaches updateData and becomes the
            // no-content row.
            if (it == null) adapter.markAsLoading() else adapter.updateData(ArrayList(it))
        })

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(KEY_LIST, list)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_browse_channels_activity, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Going back through home leaves the result unset, so the caller gets RESULT_CANCELED and
        // the edits are not returned.
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.action_add_channels -> {
                val intent = Intent().apply {
                    putExtra(KEY_LIST, list)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Items are either ListableChannel rows or a single KEY_LOADING or KEY_NO_CONTENT marker.
     */
    inner class BrowseChannelAdapter(private val items: ArrayList<Any> = ArrayList()) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * An empty list shows the no-content row instead of nothing.
         */
        fun updateData(newList: ArrayList<ListableChannel>) {
            if (newList.isEmpty()) {
                markAsEmpty()
            } else {
                items.clear()
                items.addAll(newList)
                notifyDataSetChanged()
            }
        }

        fun markAsEmpty() {
            items.clear()
            items.add(KEY_NO_CONTENT)
            notifyDataSetChanged()
        }

        fun markAsLoading() {
            items.clear()
            items.add(KEY_LOADING)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {

                TYPE_CONTENT -> ContentViewHolder(parent)

                TYPE_NO_CONTENT -> NoContentViewHolder(parent)

                TYPE_LOADING -> LoadingViewHolder(parent)

                else -> NoContentViewHolder(parent)
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * The markers are matched with string equality; anything else gives TYPE_UNKNOWN, and
         * onCreateViewHolder shows that as a no-content row.
         */
        override fun getItemViewType(position: Int): Int {
            return when (items[position]) {
                is ListableChannel -> TYPE_CONTENT
                KEY_LOADING -> TYPE_LOADING
                KEY_NO_CONTENT -> TYPE_NO_CONTENT
                else -> TYPE_UNKNOWN
            }
        }

        /**
         * Only channel rows need binding; the placeholder rows have fixed content.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ContentViewHolder) {
                holder.bind(items[position] as ListableChannel)
            }
        }

        inner class ContentViewHolder(parent: ViewGroup) :
            BaseViewHolder<ListableChannel>(parent, R.layout.adapter_selectable_channel) {


            override fun bind(item: ListableChannel) {

                Glide.with(itemView).load(item.logo).into(itemView.findViewById<ImageView>(R.id.channelLogo))
                itemView.findViewById<TextView>(R.id.channelTitle).text = item.name
                // Setting isChecked fires the listener from init whenever the state changes, so a
                // reused row also gets its background redone; adding is skipped for a channel
                // already in the list, and removing one that is absent changes nothing.
                itemView.findViewById<CheckBox>(R.id.selectChannelBox).isChecked = list.channelNames.contains(item)
            }

            init {
                // Tapping anywhere in the row toggles the box, which goes through the same
                // listener as a direct tap on the box.
                itemView.findViewById<ConstraintLayout>(R.id.container).setOnClickListener {
                    itemView.findViewById<CheckBox>(R.id.selectChannelBox).toggle()
                }

                itemView.findViewById<CheckBox>(R.id.selectChannelBox)
                    .setOnCheckedChangeListener { compoundButton, isChecked ->
                        itemView.findViewById<ConstraintLayout>(R.id.container).isActivated = isChecked
                        if (isChecked) {
                            itemView.findViewById<ConstraintLayout>(R.id.container).setBackgroundColor(
                                ContextCompat.getColor(
                                    itemView.context,
                                    R.color.colorContentContainer
                                )
                            )
                            // The channel is read at layoutPosition, so the row's current position
                            // picks the item; the contains check stops duplicates when a bind
                            // re-checks an already selected channel.
                            val newChannel = items[layoutPosition] as ListableChannel
                            if (!list.channelNames.contains(newChannel)) {
                                list.channelNames.add(newChannel)
                            }
                        } else {
                            itemView.findViewById<ConstraintLayout>(R.id.container).setBackgroundColor(
                                Color.TRANSPARENT
                            )
                            // Removes the first entry equal to this row's channel.
                            list.channelNames.remove(items[layoutPosition] as ListableChannel)
                        }
                    }
            }

        }


        inner class NoContentViewHolder(parent: ViewGroup) :
            BaseViewHolder<String>(parent, R.layout.adapter_search_no_data) {
            override fun bind(item: String) {
            }

            init {
                // The text is fixed here once, so bind has nothing left to set.
                itemView.findViewById<TextView>(R.id.noDataView).text = "No data, try again later"
            }
        }

        inner class LoadingViewHolder(parent: ViewGroup) :
            BaseViewHolder<String>(parent, R.layout.adapter_search_loading) {
            override fun bind(item: String) {
            }
        }
    }
}
