/*
 * Carries user feedback as a Gson-mapped JSON body: free text, a list of option strings, a player
 * id and a source, all nullable.
 */
package app.feed.feedback

import com.google.gson.annotations.SerializedName

class UserFeedbackBody {
    @SerializedName("feedBack")
    var feedBack: String? = null

    @SerializedName("feedBackOption")
    var feedBackOption: List<String>? = null

    @SerializedName("playerId")
    var playerId: String? = null

    @SerializedName("source")
    var source: String? = null


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserFeedbackBody) return false
        // The option list is compared element by element in order, so the same choices in a
        // different order make the bodies unequal.
        return feedBack == other.feedBack &&
                feedBackOption == other.feedBackOption &&
                playerId == other.playerId &&
                source == other.source
    }

    override fun hashCode(): Int {
        var result = feedBack?.hashCode() ?: 0
        // The list hash also depends on element order, which keeps it consistent with equals.
        result = 31 * result + (feedBackOption?.hashCode() ?: 0)
        result = 31 * result + (playerId?.hashCode() ?: 0)
        result = 31 * result + (source?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Body(feedBack=$feedBack, feedBackOption=$feedBackOption, playerId=$playerId, source=$source)"
    }
}
