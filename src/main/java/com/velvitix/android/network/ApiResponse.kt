package com.velvitix.android.network

/**
 * Carries a parsed result, an error, or both as null. statusCode stays 0 unless the caller
 * supplies a status.
 */
data class ApiResponse(
    val response: Any?,
    val error: Throwable?,
    val statusCode:Int=0
)
