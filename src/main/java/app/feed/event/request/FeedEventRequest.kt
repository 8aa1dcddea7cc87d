package app.feed.event.request

import com.google.gson.annotations.SerializedName

/**
 * This is the request data class of the feed event api request
 */
data class FeedEventRequest(

    /**
     * The type of feed action
     */
    @SerializedName("action")
    val action: String,


    /**
     * The unique id of the feed
     */
    @SerializedName("feed_id")
    val feedId: String,

    /**
     * THe text of the report if the action is report
     */
    @SerializedName("report_text")
    val reportText: String?
)
