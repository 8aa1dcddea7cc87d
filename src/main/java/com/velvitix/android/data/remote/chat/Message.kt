/*
 * Holds one chat message as a data class whose fields are mapped by Gson through SerializedName
 * names, while downloadBuffer and isPlaying carry Firebase PropertyName names instead. Keep stops
 * shrinking tools from removing or renaming it. The no-argument constructor lets reflection-based
 * mappers build an empty instance before filling its fields.
 */
package com.velvitix.android.data.remote.chat

import androidx.annotation.Keep
import com.google.firebase.database.PropertyName
import com.google.gson.annotations.SerializedName

@Keep
data class Message(
    @SerializedName("attachmentBody")
    val attachmentBody: String?,
    @SerializedName("attachmentType")
    var attachmentType: Int,
    @SerializedName("body")
    val body: String,
    @SerializedName("date")
    val date: Long,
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
    @SerializedName("isCom")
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
    @SerializedName("currentUserId")
    val currentUserId: String? = null,
) {
    /**
     * Passes defaults in the primary constructor's order (empty strings, zero, false or null) and
     * leaves currentUserId at its null default, so any new field needs a matching argument here.
     */
    constructor() : this("", 0, "", 0, false, "", "", null, "", null, null, false, false, null, 0, 0, null, null, null)
}
