/*
 * Gson-mapped body for accepting a feed reply, with Kotlin names mapped to snake_case keys; video
 * defaults to false when not given.
 */
package app.feed.replyaccept.request

import com.google.gson.annotations.SerializedName

data class FeedReplyAcceptRequest(

    @SerializedName("match_id")
    val matchId: String,
    @SerializedName("match_user_id")
    val matchUserId: String,
    @SerializedName("match_status")
    val matchStatus: Int?,
    @SerializedName("isFireStore")
    val isFireStore: Boolean,
    @SerializedName("video")
    val video: Boolean = false

)
