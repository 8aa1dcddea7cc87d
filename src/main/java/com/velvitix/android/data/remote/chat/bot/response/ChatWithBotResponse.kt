/*
 * Gson reply to a bot message.
 */
package com.velvitix.android.data.remote.chat.bot.response

import com.google.gson.annotations.SerializedName

/**
 * JSON success fills iSuccess and message fills msg, and missing keys leave false or null.
 */
data class ChatWithBotResponse(
    @SerializedName("success")
    var iSuccess: Boolean = false,

    @SerializedName("message")
    var msg: String? = null
)
