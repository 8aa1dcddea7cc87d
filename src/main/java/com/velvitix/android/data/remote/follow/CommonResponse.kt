package com.velvitix.android.data.remote.follow

import com.google.gson.annotations.SerializedName

/**
 * The plain success/message reply of the follow, reward, schedule and room endpoints; absent keys
 * read as false and null.
 */
data class CommonResponse(
    @SerializedName("success")
    val isSuccess: Boolean = false,
    @SerializedName("message")
    val message: String? = null
)
