/*
 * Wraps a value as success, loading, or error with an exception.
 */
package com.evrodex.tvguideengine.billing

sealed class Resource<T>{
    class Success<T>(val data:T):Resource<T>()
    class Loading<T>(val data:T):Resource<T>()
    class Error<T>(val data:T,val exception: Exception):Resource<T>()
}
