/*
 * Gson envelope that pairs authentication with a required user-DM body.
 */
package app.dm.request

import app.auth.Authentication
import com.google.gson.annotations.SerializedName

data class SendUserDmRequest(
    @SerializedName("authentication")
    val authentication: Authentication,
    @SerializedName("body")
    val body: SendUserDmBody
)
