/*
 * Maps a Gson-parsed recurring reminder into the domain model, dropping entries whose id, title or
 * image is missing.
 */
package com.evrodex.tvguideengine.data.netmodel

import com.google.gson.annotations.SerializedName
import com.evrodex.tvguideengine.domain.domainmodel.RecurringReminderInfo

/**
 * SerializedName binds each field to its JSON key, which here mixes capitalised and lowercase
 * names.
 */
data class RecurringReminderInfoNET(
    @SerializedName("ProgrammeId") var programmeId: String?,
    @SerializedName("Title") var title: String?,
    @SerializedName("Image") var imageUrl: String?,
    @SerializedName("channels") var channels: List<String>
)

fun RecurringReminderInfoNET.toRecurringReminder(): RecurringReminderInfo? {
    /**
     * The nullable fields must all be present; channels is passed through unchecked.
     */
    return if (programmeId != null && title != null && imageUrl != null) {
        RecurringReminderInfo(
            programmeId = programmeId!!,
            title = title!!,
            imageUrl = imageUrl!!,
            channels = this.channels
        )
    } else {
        null
    }
}
