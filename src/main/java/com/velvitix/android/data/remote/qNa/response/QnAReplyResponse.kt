package com.velvitix.android.data.remote.qNa.response

import com.google.gson.annotations.SerializedName

/**
 * The answer to a QnA reply: the chat opened with the user (matchId), or, for a user who must wait
 * or go premium, the time left.
 */
data class QnAReplyResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String?,
    @SerializedName("matchId")
    val matchId: String?,
    @SerializedName("timeLeft")
    val timeLeft: Long?
)
