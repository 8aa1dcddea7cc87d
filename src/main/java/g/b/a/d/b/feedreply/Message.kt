/*
 * Describes one chat message, the element of the message list in both reply requests, with a
 * required body and senderId plus optional attachment and timing fields.
 */
package g.b.a.d.b.feedreply

import com.google.gson.annotations.SerializedName

/**
 * Only duration has a default; every other value must be passed, null included.
 */
data class Message(
        @SerializedName("attachmentBody") val attachmentBody: String?,
        @SerializedName("attachmentType") val attachmentType: Int,
        @SerializedName("body") val body: String,
        @SerializedName("bmark") val bmark: Boolean,
        @SerializedName("colorHex") val colorHex: String?,
        @SerializedName("fromNeargroup") val fromNeargroup: Boolean,
        @SerializedName("id") val id: String?,
        @SerializedName("isCom") val isCom: Boolean,
        @SerializedName("matchId") val matchId: String?,
        @SerializedName("msgStatus") val msgStatus: Int,
        @SerializedName("question") val question: String?,
        @SerializedName("senderId") val senderId: String,
        @SerializedName("date") val date: Double?,
        @SerializedName("duration") val duration: Int? = null
)
