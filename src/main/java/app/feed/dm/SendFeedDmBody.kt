/*
 * Combines a feed item and its message data for a feed DM.
 */
package app.feed.dm

import com.google.gson.annotations.SerializedName

data class SendFeedDmBody(
    @SerializedName("feed")
    var feed: Feed? = null,
    @SerializedName("msgData")
    var msgData: MsgData? = null
)
