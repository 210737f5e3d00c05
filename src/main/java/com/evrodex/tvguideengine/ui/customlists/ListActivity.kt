/*
 * Edits a working copy of a DBList and keeps the list as it was opened in savedList, to tell
 * whether anything changed. currentList() copies the typed name into the working list; save,
 * onBackPressed, onSaveInstanceState and the add-channels button all call it first. Channel
 * changes come back from BrowseChannelActivity in onActivityResult and replace the working list.
 * Saving or deleting also updates or clears the applied list in preferences when it has the same
 * id.
 */
package com.evrodex.tvguideengine.ui.customlists

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.data.customlists.ListDBRepository
import com.evrodex.tvguideengine.data.dbmodel.DBList
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.evrodex.tvguideengine.ui.dialog.showListDiscardConfirmation
import com.evrodex.tvguideengine.ui.dialog.showListRemoveConfirmation

/**
 * Edits a custom list: its name and its channels (added through BrowseChannelActivity); saves or deletes it
 */
class ListActivity : AppCompatActivity() {

    companion object {
        private const val KEY_LIST = "list"

        fun startActivity(activity: AppCompatActivity, list: DBList) {
            val intent = Intent(activity, ListActivity::class.java)
            // The list travels as an extra and is read back in onCreate with getSerializableExtra.
            intent.putExtra(KEY_LIST, list)
            activity.startActivity(intent)
        }
    }

    /**
     * savedList is the list as opened: it is compared in onBackPressed and removed on delete. list
     * is the working copy edited on this screen.
     */
    private lateinit var savedList: DBList
    private lateinit var list: DBList

    private val nameEditText get() = findViewById<EditText>(R.id.listNameEditText)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        supportActionBar?.title = "Edit list"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        savedList = intent.getSerializableExtra(KEY_LIST) as DBList
        // After recreation, the edited copy saved in onSaveInstanceState is used. Otherwise the
        // copy gets its own channelNames ArrayList, so edits can't change savedList's list.
        list = (savedInstanceState?.getSerializable(KEY_LIST) as DBList?)
            ?: savedList.copy(channelNames = ArrayList(savedList.channelNames))

        nameEditText.setText(list.name)
        findViewById<RecyclerView>(R.id.listChannelsRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@ListActivity, RecyclerView.VERTICAL, false)
            adapter = ChannelsAdapter()
        }
        findViewById<Button>(R.id.addChannelsButton).setOnClickListener {
            val edited = currentList()
            // BrowseChannelActivity gets yet another copy with its own channel list, so it never
            // changes this screen's working list in place.
            BrowseChannelActivity.startActivity(this, edited.copy(channelNames = ArrayList(edited.channelNames)))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // currentList() runs first, so the saved state holds the name typed so far, even if it was
        // never saved.
        outState.putSerializable(KEY_LIST, currentList())
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result that carries data replaces the working list. The name typed on this
        // screen is applied to it again on the next currentList() call.
        if (requestCode == BrowseChannelActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            list = data.getSerializableExtra(BrowseChannelActivity.KEY_LIST) as DBList
            // notifyDataSetChanged is used because the whole list object was replaced and the
            // adapter reads it fresh.
            findViewById<RecyclerView>(R.id.listChannelsRecyclerView).adapter?.notifyDataSetChanged()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_list_activity, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_save_list -> save()
            // Deletion acts on savedList, the stored version, and only after the user confirms.
            R.id.action_delete_list -> showListRemoveConfirmation(this) { remove ->
                if (remove) {
                    ListDBRepository.getInstance().removeList(savedList)
                    // If the deleted list is the one applied, the preference is cleared so it
                    // doesn't point at a list that was removed.
                    if (MyPreferenceManager.getAppliedList(this)?.id == savedList.id) {
                        MyPreferenceManager.clearAppliedList(this)
                    }
                    finish()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Compared with DBList's equals against the list as opened; if nothing differs, the screen
        // closes without asking.
        if (currentList() == savedList) {
            super.onBackPressed()
        } else {
            // Choosing save runs save(), which keeps the screen open and shows an error if the
            // name is empty.
            showListDiscardConfirmation(this, "Save the changes of this list?") { save ->
                if (save) save() else finish()
            }
        }
    }

    private fun currentList(): DBList {
        // The name is trimmed, so "  News " becomes "News" and a name of only spaces counts as
        // empty in save().
        list = list.copy(name = nameEditText.text.toString().trim())
        return list
    }

    private fun save() {
        val edited = currentList()
        if (edited.name.isEmpty()) {
            nameEditText.error = "List name can't be empty"
            return
        }
        // The edited copy keeps the original list's id when it is passed to addList.
        ListDBRepository.getInstance().addList(edited)
        // Keeps the applied list in preferences in step with the edit when the ids match.
        if (MyPreferenceManager.getAppliedList(this)?.id == edited.id) {
            MyPreferenceManager.applyList(this, edited)
        }
        finish()
    }

    /**
     * Reads the activity's current list on every bind, so replacing list and notifying is enough
     * to refresh the rows.
     */
    inner class ChannelsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Each row shows the name of one entry in channelNames.
            holder.itemView.findViewById<TextView>(android.R.id.text1).text = list.channelNames[position].name
        }

        override fun getItemCount() = list.channelNames.size
    }
}
