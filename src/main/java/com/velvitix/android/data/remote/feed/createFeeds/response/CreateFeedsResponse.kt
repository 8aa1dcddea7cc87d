/*
 * Gson-mapped reply to a feed-creation call; every field but success is nullable, and data reuses
 * the getFeeds Data model.
 */
package com.velvitix.android.data.remote.feed.createFeeds.response

import com.google.gson.annotations.SerializedName
import com.velvitix.android.data.remote.feed.getFeeds.response.Data

data class CreateFeedsResponse(
    @SerializedName("message") val message: String?,
    @SerializedName("success") val success: Boolean,
    @SerializedName("time_left") val timeLeft: Long?,
    @SerializedName("block_status") val blockStatus: String?,
    @SerializedName("data") val feedData: Data?
)
