/*
 * Holds the JSON body for fetching feeds: the isFirst flag, a player id, a last_id and a
 * country_code, each mapped by Gson's SerializedName.
 */
package app.feed.getfeeds

import com.google.gson.annotations.SerializedName

class GetFeedsBody {
    /**
     * The Kotlin name is first while the wire key is isFirst, so renaming the property leaves the
     * JSON unchanged.
     */
    @SerializedName("isFirst")
    var first: Boolean = false

    @SerializedName("playerId")
    var playerId: String? = null

    @SerializedName("last_id")
    var lastId: String? = null

    @SerializedName("country_code")
    var countryCode: String? = null


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetFeedsBody) return false
        return first == other.first &&
                playerId == other.playerId &&
                lastId == other.lastId &&
                countryCode == other.countryCode
    }

    override fun hashCode(): Int {
        // Seeds the hash with 1 or 0 for the flag before folding in the three nullable strings.
        var result = if (first) 1 else 0
        result = 31 * result + (playerId?.hashCode() ?: 0)
        result = 31 * result + (lastId?.hashCode() ?: 0)
        result = 31 * result + (countryCode?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Body(isFirst=$first, playerId=$playerId, last_id=$lastId, country_code=$countryCode)"
    }
}
