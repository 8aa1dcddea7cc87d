package com.velvitix.android.data.remote.qNa.request

import com.google.gson.annotations.SerializedName

/**
 * The answers given to a QnA user's questions, with that user's id, type and locale.
 */
data class QnAReplyRequest(
    @SerializedName("feed")
    val feed: List<Qna>,
    @SerializedName("displayed_user_id")
    val displayedUserId: String?,
    @SerializedName("swiped_user_type")
    val swipedUserType: String?,
    @SerializedName("user_locale")
    val userLocale: String?
)
