/*
 * Request body for replying to a feed post through one of its comments; it carries the
 * SendFeedReplyRequest fields plus comment_id and comment_user_id.
 */
package app.feed.dto

import g.b.a.d.b.feedreply.Message
import com.google.gson.annotations.SerializedName

data class CommentFeedReplyRequest(
        @SerializedName("feed_id") val feedId: String,
        @SerializedName("message") val message: List<Message>,
        @SerializedName("action") val action: String?,
        @SerializedName("reply_type") val replyType: String?,
        @SerializedName("comment_id") val commentId: String?,
        @SerializedName("comment_user_id") val commentUserId: String?,
        @SerializedName("price") val price: Int)
