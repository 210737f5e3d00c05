package com.evrodex.tvguideengine.ui.common

import androidx.annotation.IdRes
import com.evrodex.tvguideengine.R

fun getIdToEnum(@IdRes integer: Int?): SortStatus = when (integer) {

    R.id.action_filter_provider -> SortStatus.SORT_PROVIDER_POS

    R.id.action_filter_a_z -> SortStatus.SORT_A_Z
    R.id.action_filter_z_a -> SortStatus.SORT_Z_A
    R.id.action_filter_recent -> SortStatus.SORT_RECENT
    else -> SortStatus.SORT_UNKNOWN
}


fun getEnumToId(status: SortStatus) = when (status) {
    SortStatus.SORT_PROVIDER_POS -> R.id.action_filter_provider
    SortStatus.SORT_A_Z -> R.id.action_filter_a_z
    SortStatus.SORT_Z_A -> R.id.action_filter_z_a
    SortStatus.SORT_RECENT -> R.id.action_filter_recent
    else -> R.id.action_filter_a_z
}
