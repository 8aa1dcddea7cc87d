package app.feed.create.request

import com.google.gson.annotations.SerializedName

/**
 * This is the request class of feed creation api
 */
data class CreateFeedsRequest(

    /**
     * The feed creation code
     */
    @SerializedName("code")
    val code: String,

    /**
     * The feed description
     */
    @SerializedName("feedText")
    val feedText: String,

    /**
     * The feed type
     */
    @SerializedName("feedType")
    val feedType: String,

    /**
     * The feed hashtag
     */
    @SerializedName("hashtag")
    val hashtag: String?,

    /**
     * The feed media data
     */
    @SerializedName("mediaData")
    val mediaData: CreateFeedsMediaData,

    /**
     * The feed price
     */
    @SerializedName("price")
    val price: Int
)
