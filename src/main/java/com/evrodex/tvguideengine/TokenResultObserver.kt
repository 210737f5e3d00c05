/*
 * Bridges a LiveData token result into a suspended coroutine: a non-null Success or Failure
 * resumes the continuation once and then unregisters the observer held in the shared reference, so
 * later emissions cannot resume it again.
 */
package com.evrodex.tvguideengine

import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class TokenResultObserver
    (
    private val continuation: CancellableContinuation<String>,
    private val observer: AtomicReference<Observer<MyApplication.TokenResult>?>,
    private val application: MyApplication
) : Observer<MyApplication.TokenResult> {
    override fun onChanged(value: MyApplication.TokenResult?) {
        if (value == null)
            return
        if (value is MyApplication.TokenResult.Success) {
            val result = value.freshToken
            continuation.resume(result)
            application.tokenSynchronized.removeObserver(observer.get()!!)
        } else if (value is MyApplication.TokenResult.Failure) {
            // Failure resumes with an empty string rather than an exception.
            continuation.resume("")
            application.tokenSynchronized.removeObserver(observer.get()!!)
        }
    }
}
