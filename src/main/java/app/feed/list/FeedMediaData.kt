package app.feed.list

import com.google.gson.annotations.SerializedName

/**
 * This is a media data for the GETFeeds API
 */
data class FeedMediaData
/**
 * Constructor function
 */(

    /**
     * Color of the feed background
     */
    @SerializedName("colorCode")
    val colorCode: String,

    /**
     * Image url of the media feed
     */
    @SerializedName("imageUrl")
    val imageUrl: String?,

    /**
     * Duration of the media, if any
     */
    @SerializedName("duration")
    val duration: Int?
)
