/*
 * Gson maps this request body to match_id, match_user_id and match_status; only the status may be
 * null.
 */
package com.velvitix.android.data.remote.feedReplyAccept.request

import com.google.gson.annotations.SerializedName

data class FeedReplyAcceptRequest(
    @SerializedName("match_id")
    val matchId: String,

    @SerializedName("match_user_id")
    val matchUserId: String,

    @SerializedName("match_status")
    val matchStatus: Int? ,
)
