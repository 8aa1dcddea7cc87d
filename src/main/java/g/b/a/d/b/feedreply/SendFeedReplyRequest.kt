/*
 * Request body for a direct reply to a feed post: feed id, messages, action, reply type and price.
 */
package g.b.a.d.b.feedreply

import com.google.gson.annotations.SerializedName

data class SendFeedReplyRequest(
        @SerializedName("feed_id") val feedId: String,
        @SerializedName("message") val message: List<Message>,
        @SerializedName("action") val action: String?,
        @SerializedName("reply_type") val replyType: String?,
        @SerializedName("price") val price: Int)
