package app.dm.request

import app.auth.Authentication
import app.model.message.request.Body2
import com.google.gson.annotations.SerializedName

/**
 * Same envelope as the DM request, but both parts are nullable and start null.
 */
data class SendUserInviteRequest(
    @SerializedName("authentication")
    var authentication: Authentication? = null,
    @SerializedName("body")
    var body: Body2? = null
)
