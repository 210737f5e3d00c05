/*
 * Shows the user's channel lists in a vertical RecyclerView inflated at construction and reports
 * actions through two host-set callbacks. The host pushes data via updateData, which forwards to
 * ListElementAdapter; the adapter always prepends a synthetic "All Channels" default entry. Each
 * row's Apply state comes from MyPreferenceManager, and a popup on non-default rows opens
 * ListActivity or removes the list through ListDBRepository. Before the first updateData the
 * adapter is empty and nothing shows.
 */
package com.evrodex.tvguideengine.ui.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.data.customlists.ListDBRepository
import com.evrodex.tvguideengine.data.dbmodel.DBList
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.evrodex.tvguideengine.ui.customlists.ListActivity

class ManageListsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object ViewTypes {
        private const val TYPE_VIEW_CONTENT = 0
        private const val TYPE_VIEW_NO_CONTENT = 1
        private const val TYPE_VIEW_UNKNOWN = 2

        private const val KEY_EMPTY = "empty"

        /**
         * Id of the synthetic default row; rows with this id get special handling for Apply, the
         * popup and the count label.
         */
        const val ID_DEFAULT_LIST = "default_list_id"
    }

    /**
     * Set by the host; invoked with the row's current DBList when its Apply button is pressed.
     * Null means the tap is ignored.
     */
    internal var onItemClick: ((dbList: DBList) -> Unit)? = null
    /**
     * Invoked only when the list removed from the popup has the same id as the applied list.
     */
    internal var onRequireRefresh: (() -> Unit)? = null

    init {
        initializeView()
    }

    fun setOnItemClickListener(onItemClickListener: (dbList: DBList) -> Unit) {
        onItemClick = onItemClickListener
    }

    fun setOnRequireRefreshListener(onRequireRefresh: () -> Unit) {
        this.onRequireRefresh = onRequireRefresh
    }

    private fun initializeView() {
        inflate(context, R.layout.dialog_manage_lists, this)
        setupViews()
    }

    private fun setupViews() {
        findViewById<RecyclerView>(R.id.listsRecyclerView).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = ListElementAdapter()
        }
    }

    fun updateData(data: ArrayList<DBList>) {
        val adapter = findViewById<RecyclerView>(R.id.listsRecyclerView).adapter as ListElementAdapter
        adapter.updateData(data)
    }

    inner class ListElementAdapter(private val items: ArrayList<Any> = ArrayList())
        : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        inner class ContentViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_list_item, parent, false)
        ) {
            fun bind(item: DBList) = with(itemView){
                // Reads the item by layoutPosition at click time rather than capturing item, so
                // the callback gets whatever now sits at that row.
                findViewById<Button>(R.id.applyListButton).setOnClickListener { onItemClick?.invoke(items[layoutPosition] as DBList) }
                // Default row is enabled only while a list is applied; other rows are enabled
                // unless equal to the applied list. E.g. with list X applied, X's row is disabled
                // and labelled "Applied".
                findViewById<Button>(R.id.applyListButton).isEnabled = when (item.id) {
                    ID_DEFAULT_LIST -> MyPreferenceManager.isListApplied(itemView.context)
                    else -> item != MyPreferenceManager.getAppliedList(itemView.context)
                }
                findViewById<Button>(R.id.applyListButton).text =
                    if (findViewById<Button>(R.id.applyListButton).isEnabled) "Apply" else "Applied"

                if (item.id == ID_DEFAULT_LIST) {
                    // INVISIBLE, not GONE, so the button still takes its layout space; the default
                    // row offers no edit or remove.
                    findViewById<ImageButton>(R.id.moreDropDown).visibility = View.INVISIBLE
                } else {
                    // Reset explicitly because holders are recycled; a holder last used for the
                    // default row would otherwise stay invisible.
                    findViewById<ImageButton>(R.id.moreDropDown).visibility = View.VISIBLE
                    findViewById<ImageButton>(R.id.moreDropDown).setOnClickListener {
                        val popup = PopupMenu(it.context, it)
                        popup.menuInflater.inflate(R.menu.menu_my_list_popup, popup.menu)

                        popup.setOnMenuItemClickListener { res ->
                            when (res.itemId) {
                                // Requires this view's context to be an AppCompatActivity; any
                                // other context throws ClassCastException here.
                                R.id.action_edit_list -> ListActivity.startActivity(
                                    this@ManageListsView.context as AppCompatActivity,
                                    items[layoutPosition] as DBList
                                )
                                R.id.action_remove_list -> {
                                    val selectedList = items[layoutPosition] as DBList
                                    // Removes from the repository only; this adapter's items keep
                                    // the row until updateData is called again.
                                    ListDBRepository.getInstance().removeList(selectedList)
                                    // Compares ids, not whole objects; the refresh callback runs
                                    // only when the removed list is the applied one.
                                    if (selectedList.id == MyPreferenceManager
                                            .getAppliedList(this@ManageListsView.context)
                                            ?.id
                                    ) {
                                        onRequireRefresh?.invoke()
                                    }
                                }
                            }
                            return@setOnMenuItemClickListener true
                        }
                        popup.show()
                    }
                }

                findViewById<TextView>(R.id.itemNameTextView).text = item.name
                // E.g. a list with 3 channel names shows "3 channels"; the default row always
                // shows "Default" regardless of its empty channel list.
                findViewById<TextView>(R.id.itemCountTextView).text = when {
                    item.id == ID_DEFAULT_LIST -> "Default"
                    item.channelNames.isEmpty() -> "Empty"
                    else -> "${item.channelNames.size} channels"
                }

            }
        }

        inner class NoContentViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_show_no_data, parent, false)) {

            /**
             * Text is set once at creation since onBindViewHolder never binds this holder type.
             */
            init {
                itemView.findViewById<TextView>(R.id.text).text = "You have no lists"
            }

        }

        /**
         * Replaces all items; index 0 is always the synthetic default list, so after this call the
         * count is newList.size + 1.
         */
        fun updateData(newList: ArrayList<DBList>) {
            items.clear()
            items.add(DBList(ID_DEFAULT_LIST, "All Channels",0, ArrayList()))
            items.addAll(newList)
            notifyDataSetChanged()
        }

        private fun markAsEmpty() {
            items.clear()
            items.add(KEY_EMPTY)

            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                TYPE_VIEW_CONTENT -> ContentViewHolder(parent)
                else -> NoContentViewHolder(parent)
            }
        }

        override fun getItemCount() = items.size

        /**
         * DBList rows map to CONTENT; the empty marker and any other object map to NO_CONTENT.
         */
        override fun getItemViewType(position: Int): Int = when (items[position]) {
            is DBList -> TYPE_VIEW_CONTENT
            KEY_EMPTY -> TYPE_VIEW_NO_CONTENT
            else -> TYPE_VIEW_NO_CONTENT
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is ContentViewHolder -> {
                    val item = items[position] as DBList
                    holder.bind(item)
                }

            }
        }
    }

}
