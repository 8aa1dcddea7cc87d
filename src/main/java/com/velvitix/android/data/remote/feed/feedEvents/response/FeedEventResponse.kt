/*
 * Gson model for a feed-event reply: a server message plus a success flag.
 */
package com.velvitix.android.data.remote.feed.feedEvents.response

import com.google.gson.annotations.SerializedName

data class FeedEventResponse(@SerializedName("message")val message: String,
                             @SerializedName("success")val success: Boolean
)
