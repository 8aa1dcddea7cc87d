/*
 * Holds a chat message in nearly the same shape as Message, but with date as a nullable Firebase
 * Timestamp instead of a Long and without currentUserId. Gson names come from SerializedName,
 * while isCom, downloadBuffer and isPlaying carry Firebase PropertyName instead.
 */
package com.velvitix.android.data.remote.chat

import androidx.annotation.Keep
import com.google.firebase.Timestamp
import com.google.firebase.database.PropertyName
import com.google.gson.annotations.SerializedName

@Keep
data class MessageFireStore(
    @SerializedName("attachmentBody")
    val attachmentBody: String?,
    @SerializedName("attachmentType")
    val attachmentType: Int,
    @SerializedName("body")
    val body: String,
    @SerializedName("date")
    val date: Timestamp?,
    @SerializedName("fromNeargroup")
    val fromNeargroup: Boolean,
    @SerializedName("id")
    val id: String,
    @SerializedName("matchId")
    val matchId: String,
    @SerializedName("msgStatus")
    val msgStatus: Int?,
    @SerializedName("senderId")
    val senderId: String,
    @SerializedName("colorHex")
    val colorHex: String?,
    @SerializedName("question")
    val question: String?,

    @SerializedName("bmark")
    var bmark: Boolean?,
    @PropertyName("isCom")
    val isCom: Boolean,
    @SerializedName("duration")
    val duration: Int?,
    @PropertyName("downloadBuffer")
    var downloadBuffer: Int,
    @PropertyName("isPlaying")
    var isPlaying: Int,
    @SerializedName("deleteIds")
    var deleteIds: ArrayList<String>?,
    @SerializedName("replyData")
    var replyData: ReplyData?,
) {
    /**
     * Supplies the empty defaults a reflection-based mapper needs, with date left null; its 18
     * arguments follow the primary constructor's order, so the two must change together.
     */
    constructor() : this("", 0, "", null, false, "", "", null, "", null, null, false, false, null, 0, 0, null, null)
}
