/*
 * Holds the feed creation result that Gson fills from JSON keys: status, block timing, the created
 * feed and an error text, on top of inherited fields. equals, hashCode and toString use only the
 * fields declared here, so responses that differ only in inherited fields compare equal.
 */
package app.feed.create.response

import app.feed.list.FeedItem
import app.model.CoinBalanceResponse
import com.google.gson.annotations.SerializedName

/**
 * This is the response class of the create feeds api
 */
class CreateFeedsResponse : CoinBalanceResponse() {

    /**
     * The message in response
     */
    @SerializedName("message")
    var message: String? = null

    /**
     * The success status of the api
     */
    @SerializedName("success")
    var success: Boolean = false

    /**
     * The time left
     */
    @SerializedName("time_left")
    var timeLeft: Long? = null

    /**
     * The block status
     */
    @SerializedName("block_status")
    var blockStatus: String? = null

    /**
     * The created feed from the "data" key; null when the key is absent.
     */
    @SerializedName("data")
    var feedData: FeedItem? = null

    @SerializedName("error")
    var error: String? = null

    @SerializedName("blocked_user_time")
    var blockedUserTime: Long? = null

    @SerializedName("duration")
    var duration: Int? = null


    /**
     * Equals override
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is CreateFeedsResponse) return false

        // feedData goes through FeedItem.equals, which matches on unencryptedId alone, so feeds
        // that differ in other fields still compare equal.
        return message == other.message && success == other.success && timeLeft == other.timeLeft && blockStatus == other.blockStatus && feedData == other.feedData && error == other.error && blockedUserTime == other.blockedUserTime && duration == other.duration
    }

    /**
     * Hashcode override
     */
    override fun hashCode(): Int {
        // Folds the same eight fields that equals compares, multiplying by 31 at each step; a null
        // field adds 0, so equal objects get equal hashes.
        var result = message?.hashCode() ?: 0
        result = 31 * result + (if (success) 1 else 0)
        result = 31 * result + (timeLeft?.hashCode() ?: 0)
        result = 31 * result + (blockStatus?.hashCode() ?: 0)
        result = 31 * result + (feedData?.hashCode() ?: 0)
        result = 31 * result + (error?.hashCode() ?: 0)
        result = 31 * result + (blockedUserTime?.hashCode() ?: 0)
        // An Int hashes to its own value, so duration is added directly.
        result = 31 * result + (duration ?: 0)
        return result
    }

    /**
     * ToString override
     */
    override fun toString(): String {
        return "CreateFeedsResponse(message=$message, success=$success, timeLeft=$timeLeft, blockStatus=$blockStatus, feedData=$feedData, error=$error, blockedUserTime=$blockedUserTime, duration=$duration)"
    }


}
