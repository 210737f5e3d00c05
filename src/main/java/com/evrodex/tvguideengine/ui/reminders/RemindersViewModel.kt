/*
 * Exposes the reminders saved in the app database as LiveData, queried once when the view model is
 * created.
 */
package com.evrodex.tvguideengine.ui.reminders

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.evrodex.tvguideengine.data.AppDatabase
import com.evrodex.tvguideengine.data.dbmodel.DBShow

class RemindersViewModel(application: Application) : AndroidViewModel(application) {

    // the stored reminders, by start time
    val reminders: LiveData<List<DBShow>> = AppDatabase.getDatabase(application).showDao().getAll()
}
