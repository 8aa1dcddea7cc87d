package app.feed.list

import com.google.gson.annotations.SerializedName

/**
 * This is the class for the response object of feeds API
 */
class GetFeedsResponse {

    /**
     * Arraylist Array of the feeds
     */
    @SerializedName("data")
    val data: ArrayList<FeedItem>? = null

    /**
     * Flag whether the api request is successful or not
     */
    @SerializedName("success")
    var success: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetFeedsResponse) return false

        // List equality calls FeedItem.equals on each element. Lists holding the same
        // unencryptedIds in the same order are equal even when likes or counts differ.
        return data == other.data && success == other.success
    }

    override fun hashCode(): Int {
        var result = data?.hashCode() ?: 0
        result = 31 * result + (if (success) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "GetFeedsResponse(data=$data, success=$success)"
    }


}
