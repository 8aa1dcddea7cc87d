/*
 * Follow result that adds success, message and a CommentItem payload under data to the fields it
 * inherits from CoinBalanceResponse.
 */
package app.follow

import app.feed.dto.CommentItem
import app.model.CoinBalanceResponse
import com.google.gson.annotations.SerializedName

class FollowResponse : CoinBalanceResponse() {
    @SerializedName("success")
    var success: Boolean = false

    @SerializedName("message")
    var message: String? = null

    @SerializedName("data")
    var data: CommentItem? = null
}
