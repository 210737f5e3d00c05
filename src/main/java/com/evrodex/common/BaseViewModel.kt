/*
 * Base AndroidViewModel that returns the application already cast to MyApplication, which throws
 * if it is another type. The SavedStateHandle is accepted but not stored here.
 */
package com.evrodex.common

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import com.evrodex.tvguideengine.MyApplication

abstract class BaseViewModel(
    application: Application, handle: SavedStateHandle
) : AndroidViewModel(application){

    fun getMyApplication() = getApplication<Application>() as MyApplication
}
