/*
 * Wraps an untyped result, an optional error and a status code defaulting to 0.
 */
package com.velvitix.android.network

data class ApiResponse(
    val response: Any? = null,
    val error: Throwable? = null,
    val statusCode:Int=0
)
