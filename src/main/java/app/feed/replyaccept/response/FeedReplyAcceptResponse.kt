/*
 * Gson-mapped result of accepting a feed reply; when a key is absent, message stays null and
 * success stays false.
 */
package app.feed.replyaccept.response

import com.google.gson.annotations.SerializedName

data class FeedReplyAcceptResponse(

    @SerializedName("message")
    var message: String? = null,

    @SerializedName("success")
    var success: Boolean = false

)
