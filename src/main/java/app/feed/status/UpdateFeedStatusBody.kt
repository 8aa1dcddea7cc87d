/*
 * Holds the JSON body for changing a feed's status: feed id, an integer status, locale, player id
 * and reason, with Gson keys set by SerializedName.
 */
package app.feed.status

import com.google.gson.annotations.SerializedName

class UpdateFeedStatusBody {

    @SerializedName("feedId")
    var feedId: String? = null

    @SerializedName("feedStatus")
    var feedStatus: Int = 0

    @SerializedName("locale")
    var locale: String? = null

    @SerializedName("playerId")
    var playerId: String? = null

    @SerializedName("reason")
    var reason: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpdateFeedStatusBody) return false
        return feedId == other.feedId &&
                feedStatus == other.feedStatus &&
                locale == other.locale &&
                playerId == other.playerId &&
                reason == other.reason
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode extension on a nullable receiver returns 0 for a null feedId, matching
        // the null-safe form used for the other fields.
        var result = feedId.hashCode()
        result = 31 * result + feedStatus
        result = 31 * result + (locale?.hashCode() ?: 0)
        result = 31 * result + (playerId?.hashCode() ?: 0)
        result = 31 * result + (reason?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Body(feedId=$feedId, feedStatus=$feedStatus, locale=$locale, playerId=$playerId, reason=$reason)"
    }
}
