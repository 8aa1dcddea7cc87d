/*
 * Feed item attached to a feed DM; each string defaults to an empty string rather than null.
 */
package app.feed.dm

import com.google.gson.annotations.SerializedName

data class Feed(
    @SerializedName("feedId")
    var feedId: String? = "",
    @SerializedName("feedText")
    var feedText: String? = "",
    @SerializedName("feedTime")
    var feedTime: String? = "",
    @SerializedName("hashtag")
    var hashtag: String? = ""
)
