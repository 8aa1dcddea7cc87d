/*
 * Gson-mapped feelings response: a success flag plus the nested Data payload.
 */
package com.velvitix.android.data.remote.feed.getFeelings

import com.google.gson.annotations.SerializedName

data class GetFeelingsResponse(
    @SerializedName("data")
    val `data`: Data,
    @SerializedName("success")
    val success: Boolean
)
