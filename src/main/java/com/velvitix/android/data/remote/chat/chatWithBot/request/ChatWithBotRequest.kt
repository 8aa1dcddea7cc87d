/*
 * Body for sending a chat message to a bot: the match id, the message text, the sender and
 * recipient channel ids, and the recipient channel type.
 */
package com.velvitix.android.data.remote.chat.chatWithBot.request

import com.google.gson.annotations.SerializedName

data class ChatWithBotRequest(
    @SerializedName("matchId") val matchId: String,
    @SerializedName("message") val message: String,
    @SerializedName("recipientChannelId") val recipientChannelId: String,
    @SerializedName("recipientChannelType") val recipientChannelType: String,
    @SerializedName("senderChannelId") val senderChannelId: String
)
