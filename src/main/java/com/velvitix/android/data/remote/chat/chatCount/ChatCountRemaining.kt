/*
 * Holds chat-count figures that Gson reads by the annotated keys; each one defaults to zero when
 * absent.
 */
package com.velvitix.android.data.remote.chat.chatCount

import com.google.gson.annotations.SerializedName

data class ChatCountRemaining(
    @SerializedName("chatNowCount")
    val chatNowCount: Int = 0,
    @SerializedName("chat_time")
    val chat_time: Long = 0L,
    @SerializedName("remainingChatNowCount")
    val remainingChatNowCount: Int = 0
)
