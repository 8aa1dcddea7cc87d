/*
 * Holds a comments reply read by Gson; the data and feed_data lists may each be null.
 */
package app.feed.dto

import com.google.gson.annotations.SerializedName

data class GetCommentsResponse(
    @SerializedName("data")
    val data: List<CommentItem>?,

    @SerializedName("feed_data")
    val feedData: List<CommentFeedData>?,

    @SerializedName("success")
    val success: Boolean,
)
