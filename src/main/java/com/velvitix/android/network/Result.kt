/*
 * Wraps a call outcome as success data, a bare status code, or a thrown error.
 */
package com.velvitix.android.network

sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class StatusCode(val code: Int) : Result<Nothing>()
    data class Error(val error: Throwable) : Result<Nothing>()
}
