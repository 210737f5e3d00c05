package com.evrodex.tvguideengine.data.customlists

import com.evrodex.tvguideengine.data.dbmodel.DBList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Writes the custom channel lists; the lists are read through ListDAO's LiveData
 */
class ListDBRepository private constructor(private val listDAO: ListDAO) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // also saves a renamed list or its changed channels
    fun addList(list: DBList) {
        scope.launch { listDAO.insert(list) }
    }

    fun removeList(list: DBList) {
        scope.launch { listDAO.delete(list) }
    }

    companion object {
        @Volatile
        private var INSTANCE: ListDBRepository? = null

        fun initialize(listDAO: ListDAO) {
            INSTANCE = ListDBRepository(listDAO)
        }

        fun getInstance(): ListDBRepository {
            return INSTANCE ?: throw IllegalStateException("ListDBRepository is not initialized")
        }
    }
}
