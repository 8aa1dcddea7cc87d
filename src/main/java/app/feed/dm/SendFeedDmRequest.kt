/*
 * Gson envelope pairing authentication with a feed-DM body; both stay null until assigned.
 */
package app.feed.dm

import app.auth.Authentication
import com.google.gson.annotations.SerializedName

data class SendFeedDmRequest(
    @SerializedName("authentication")
    var authentication: Authentication? = null,
    @SerializedName("body")
    var body: SendFeedDmBody? = null
)
