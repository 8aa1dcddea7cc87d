/*
 * Maps one comment on a feed post from JSON, tied to the post by feed_id and to its author by
 * user_id.
 */
package app.feed.dto

import com.google.gson.annotations.SerializedName

/**
 * Without defaults, Kotlin callers must pass every value.
 */
data class CommentItem(
    @SerializedName("comment_id") var commentId: String,
    @SerializedName("commentText") var commentText: String,
    @SerializedName("feed_id") var feedId: String,
    @SerializedName("image") var image: String,
    @SerializedName("isCreator") var isCreator: Boolean,
    @SerializedName("name") var name: String,
    @SerializedName("status") var status: String,
    @SerializedName("time") var time: Long,
    @SerializedName("user_id") var userId: String
)
