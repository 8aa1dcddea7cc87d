/*
 * Gson request body for ending a chat, carrying match, self and locale details along with optional
 * block data. Its JSON keys mix camelCase and snake_case exactly as the @SerializedName values
 * give them, so renaming a Kotlin property leaves the wire name unchanged.
 */
package com.velvitix.android.data.remote.chat.report

import com.google.gson.annotations.SerializedName

data class EndConvoRequest(
    @SerializedName("botMatchId")
    val botMatchId: String,
    @SerializedName("matchChannelId")
    val matchChannelId: String,
    @SerializedName("matchGender")
    val matchGender: String,
    @SerializedName("matchId")
    val matchId: String,
    @SerializedName("match_locale")
    val matchLocale: String,
    @SerializedName("matchUserType")
    val matchUserType: String,
    @SerializedName("selfGender")
    val selfGender: String,
    @SerializedName("self_locale")
    val selfLocale: String,
    @SerializedName("totalChatCount")
    val totalChatCount: String,
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("user_type")
    val userType: String,
    @SerializedName("block_data")
    val blockData: BlockData?,
    @SerializedName("isFireStore")
    val isFireStore: Boolean,
)
