/*
 * Gson maps success to iSuccess and the nullable message to msg.
 */
package com.velvitix.android.data.remote.chat.chatWithBot.response

import com.google.gson.annotations.SerializedName

data class ChatWithBotResponse(
    @SerializedName("success") val iSuccess: Boolean,
    @SerializedName("message") val msg: String?
)
