/*
 * Holds the message text and success flag that Gson reads from a JSON response.
 */
package com.velvitix.android.data.remote.feedReplyAccept.response

import com.google.gson.annotations.SerializedName

data class FeedReplyAcceptResponse(
    @SerializedName("message")
    val message: String,

    @SerializedName("success")
    val success: Boolean
)
