/*
 * Gson envelope pairing authentication with a create-feed body; both start null.
 */
package app.feed.request

import app.auth.Authentication
import com.google.gson.annotations.SerializedName

data class CreateFeedRequest(
    @SerializedName("authentication")
    var authentication: Authentication? = null,
    @SerializedName("body")
    var body: CreateFeedBody? = null
)
