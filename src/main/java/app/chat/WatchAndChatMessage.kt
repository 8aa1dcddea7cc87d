/*
 * Gson-mapped chat message with an ID, sender name and ID, body, numeric date and attachment type.
 */
package app.chat

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor;
 * attachmentType is nullable but starts at 0.
 */
data class WatchAndChatMessage(
    @SerializedName("message_id")
    val messageId: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("body")
    val body: String = "",
    @SerializedName("date")
    var date: Long = 0,
    @SerializedName("sender_id")
    val senderId: String = "",
    @SerializedName("attachmentType")
    var attachmentType: Int? = 0
)
