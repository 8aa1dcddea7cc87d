package app.feed.create.request

import com.google.gson.annotations.SerializedName

/**
 * The class holds the media data required for creating feed
 */
data class CreateFeedsMediaData
/**
 * Constructor
 */(

    /**
     * the color code of the feed
     */
    @SerializedName("colorCode")
    val colorCode: String,

    /**
     * the duration of the feed media, if any
     */
    @SerializedName("duration")
    val duration: Int? = null
)
