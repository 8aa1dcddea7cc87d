/*
 * Holds one chat entry as parsed from JSON by Gson, with each property bound to its JSON key
 * through SerializedName. The var properties, such as the last message, unread count and clear
 * time, can be changed after parsing, while the rest stay fixed. The no-argument constructor fills
 * every field with a default.
 */
package com.velvitix.android.data.remote.chat

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from removing or renaming this class, which Gson builds by reflection.
 * The property audio_call reads the JSON key isAudio, not its own name.
 */
@Keep
data class ChatFriendsModel(
    @SerializedName("botMatchId") val botMatchId: String?,
    @SerializedName("channelId") val channelId: String,
    @SerializedName("channelType") val channelType: String,
    @SerializedName("createdTime") val createdTime: Long,
    @SerializedName("gender") val gender: String,
    @SerializedName("imageUrl") val imageUrl: String,
    @SerializedName("matchId") val matchId: String,
    @SerializedName("matchStatus") var matchStatus: Int,
    @SerializedName("name") val name: String,
    @SerializedName("locale") val locale: String?,

    @SerializedName("isFireStore") var isFireStore: Boolean?,
    @SerializedName("chat_type") val chat_type: Int?,
    @SerializedName("isAudio") val audio_call: Boolean?,
    @SerializedName("chat_delete") val chat_delete: Boolean?,
    @SerializedName("clearTime") var clearTime: Long?,

    @SerializedName("lastChatTime") var lastChatTime: Long?,
    @SerializedName("lastMessage") var lastMessage: String?,
    @SerializedName("latestMessageId") var latestMessageId: String?,
    @SerializedName("photoRevealed") var photoRevealed: Boolean?,
    @SerializedName("tapToReveal") var tapToReveal: Boolean?,
    @SerializedName("unReadMessageCount") var unReadMessageCount: Int,
    @SerializedName("expirationTime") var expirationTime: Long?,

    @SerializedName("typingNotificationTime") var typingNotificationTime: Long,
    @SerializedName("attachmentType") var attachmentType: Int?,
    @SerializedName("updatedTime") var updatedTime: String
) {
    // Gson uses a no-argument constructor when one exists, so JSON keys that are absent keep these
    // defaults instead of becoming null in non-null fields. The values are positional: matchId is
    // "123456", clearTime is 0, and typingNotificationTime is the creation time.
    constructor() : this(
        null, "", "",
        0, "", "",
        "123456", 0, "",
        null, false, null,
        false, false, 0,
        null, null, null,
        false, false, 0,
        null, System.currentTimeMillis(), null,
        "c_t"
    )
}
