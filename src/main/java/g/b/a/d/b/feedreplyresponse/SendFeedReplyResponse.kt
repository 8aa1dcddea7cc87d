/*
 * Holds the server's answer to a feed reply; every field defaults, so absent keys stay null or
 * false, and data-class equality ignores members inherited from CoinBalanceResponse.
 */
package g.b.a.d.b.feedreplyresponse

import app.model.CoinBalanceResponse
import com.google.gson.annotations.SerializedName

data class SendFeedReplyResponse(
        @SerializedName("match_id") var matchId: String? = null,
        @SerializedName("message") var message: String? = null,
        @SerializedName("success") var success: Boolean = false,
        @SerializedName("time_left") var timeLeft: Long? = null,
        @SerializedName("block_status") var blockStatus: String? = null,
        @SerializedName("blocked_user_time") var blockedUserTime: Long? = null

) : CoinBalanceResponse()
