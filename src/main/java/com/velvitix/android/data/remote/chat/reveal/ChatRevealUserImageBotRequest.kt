/*
 * Gson request body that names a match and two user ids.
 */
package com.velvitix.android.data.remote.chat.reveal

import com.google.gson.annotations.SerializedName

/**
 * matchUserId goes out as match_user_id and userId as user_id.
 */
data class ChatRevealUserImageBotRequest(
    @SerializedName("matchId")
    val matchId: String,

    @SerializedName("match_user_id")
    val matchUserId: String,

    @SerializedName("user_id")
    val userId: String
)
