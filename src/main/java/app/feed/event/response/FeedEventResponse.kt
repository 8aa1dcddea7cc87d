package app.feed.event.response

import com.google.gson.annotations.SerializedName

/**
 * The response data class of the feed event api response
 */
class FeedEventResponse {

    /**
     * The message string of the API
     */
    @SerializedName("message")
    var message: String? = null

    /**
     * The success flag of the api
     */
    @SerializedName("success")
    var success: Boolean = false


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeedEventResponse) return false

        return message == other.message && success == other.success
    }

    /**
     * The hash agrees with equals: message hash times 31, plus 1 when success is true. With a null
     * message and success true it is 1.
     */
    override fun hashCode(): Int {
        var result = message?.hashCode() ?: 0
        result = 31 * result + (if (success) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "FeedEventResponse(message=$message, success=$success)"
    }


}
