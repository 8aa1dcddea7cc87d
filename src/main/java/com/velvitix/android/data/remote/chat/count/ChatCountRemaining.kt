/*
 * Gson reply that carries chat-now counts and a time value.
 */
package com.velvitix.android.data.remote.chat.count

import com.google.gson.annotations.SerializedName

/**
 * Missing keys read as zero through the defaults, and chat_time is a Long rather than an Int.
 */
data class ChatCountRemaining(
    @SerializedName("chatNowCount")
    val chatNowCount: Int = 0,

    @SerializedName("chat_time")
    val chat_time: Long = 0,

    @SerializedName("remainingChatNowCount")
    val remainingChatNowCount: Int = 0
)
