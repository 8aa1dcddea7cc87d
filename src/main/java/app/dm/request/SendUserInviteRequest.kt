/*
 * Invite envelope for Gson; both fields are nullable and mutable, so they can be assigned after
 * construction.
 */
package app.dm.request

import app.auth.Authentication
import app.model.message.request.Body
import com.google.gson.annotations.SerializedName

data class SendUserInviteRequest(
    @SerializedName("authentication")
    var authentication: Authentication? = null,
    @SerializedName("body")
    var body: Body? = null
)
