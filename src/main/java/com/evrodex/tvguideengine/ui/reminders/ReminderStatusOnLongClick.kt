/*
 * Handles a long press on a reminder row: it looks up the DBShow at the holder's current adapter
 * position, queries its scheduled state and opens a status dialog. It returns false for a
 * placeholder or missing position, leaving the press unconsumed.
 */
package com.evrodex.tvguideengine.ui.reminders

import android.view.View
import com.evrodex.tvguideengine.data.dbmodel.DBShow
import com.evrodex.tvguideengine.notification.NotificationHelper
import com.evrodex.tvguideengine.ui.dialog.reminderDebugStatusDialog

internal class ReminderStatusOnLongClick(
    private val holder: ReminderAdapter.ReminderViewHolder
) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {

        val show = holder.reminderAdapter.mReminderList.getOrNull(holder.absoluteAdapterPosition) as? DBShow ?: return false
        val id = show.id
        val context = holder.itemView.context

        NotificationHelper.isReminderScheduled(id, context)

        reminderDebugStatusDialog(context, show)
        return true
    }
}
