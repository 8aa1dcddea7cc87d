/*
 * Gson request body that sends one message within a match to a bot channel.
 */
package com.velvitix.android.data.remote.chat.bot.request

import com.google.gson.annotations.SerializedName

/**
 * Every field is non-null and required, and each property name already equals its JSON key.
 */
data class ChatWithBotRequest(
    @SerializedName("matchId")
    val matchId: String,

    @SerializedName("message")
    val message: String,

    @SerializedName("recipientChannelId")
    val recipientChannelId: String,

    @SerializedName("recipientChannelType")
    val recipientChannelType: String,

    @SerializedName("senderChannelId")
    val senderChannelId: String,
)
