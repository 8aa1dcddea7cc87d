/*
 * Post text and a numeric feedType, which defaults to 0.
 */
package app.feed.request

import com.google.gson.annotations.SerializedName

data class FeedData(
    @SerializedName("feedText")
    var feedText: String? = null,
    @SerializedName("feedType")
    var feedType: Int = 0
)
