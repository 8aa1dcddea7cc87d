package com.velvitix.android.data.remote.feed.feedEvents.request

import com.google.gson.annotations.SerializedName

/**
 * Request model for feed event APIs
 */
data class FeedEventRequest(
    @SerializedName("action") val action: String,
    @SerializedName("feed_id") val feedId: String,
    @SerializedName("report_text") val reportText: String?
)
