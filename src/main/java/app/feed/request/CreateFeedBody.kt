/*
 * Body for creating a feed post: text and type, optional media, hashtags and author. Gson writes
 * countryCode under the key country_code, and isAnonymous defaults to false.
 */
package app.feed.request

import com.google.gson.annotations.SerializedName

data class CreateFeedBody(
    @SerializedName("feedData")
    var feedData: FeedData? = null,
    @SerializedName("hashtag")
    var hashtag: String? = null,
    @SerializedName("isAnonymous")
    var isAnonymous: Boolean = false,
    @SerializedName("playerId")
    var playerId: String? = null,
    @SerializedName("userHashtag")
    var userHashtag: List<String>? = null,
    @SerializedName("mediaData")
    var mediaData: MediaData? = null,
    @SerializedName("country_code")
    var countryCode: String? = null,

)
