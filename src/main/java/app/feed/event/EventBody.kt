/*
 * Holds the JSON payload of a feed event; Gson maps each nullable property to the key named in its
 * SerializedName, and every field stays null until assigned.
 */
package app.feed.event

import com.google.gson.annotations.SerializedName

class EventBody {
    @SerializedName("event")
    var event: String? = null

    @SerializedName("feedId")
    var feedId: String? = null

    @SerializedName("feedPlayerId")
    var feedPlayerId: String? = null

    @SerializedName("playerId")
    var playerId: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventBody) return false
        return event == other.event &&
                feedId == other.feedId &&
                feedPlayerId == other.feedPlayerId &&
                playerId == other.playerId
    }

    override fun hashCode(): Int {
        // Folds the four fields in the same order equals compares them, with null counting as 0,
        // so an all-null body hashes to 0.
        var result = event?.hashCode() ?: 0
        result = 31 * result + (feedId?.hashCode() ?: 0)
        result = 31 * result + (feedPlayerId?.hashCode() ?: 0)
        result = 31 * result + (playerId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Body(event=$event, feedId=$feedId, feedPlayerId=$feedPlayerId, playerId=$playerId)"
    }
}
