/*
 * Request body carrying a match id and two user ids; the two user id keys are snake_case on the
 * wire.
 */
package com.velvitix.android.data.remote.chat.chatRevealBot.request

import com.google.gson.annotations.SerializedName

data class ChatRevealUserImageBotRequest(
    @SerializedName("matchId") val matchId: String,
    @SerializedName("match_user_id") val matchUserId: String,
    @SerializedName("user_id") val userId: String
)
