/*
 * Gson fills ChatNowResponse from a JSON reply, and message and block_status stay null when those
 * keys are absent.
 */
package com.velvitix.android.data.remote.chat.chatnow.response

import com.google.gson.annotations.SerializedName

data class ChatNowResponse(
    @SerializedName("message") val message: String?,
    @SerializedName("success") val success: Boolean,
    @SerializedName("block_status") val blockStatus: String?
)
