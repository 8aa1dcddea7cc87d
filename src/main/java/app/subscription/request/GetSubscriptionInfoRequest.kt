/*
 * Pairs an Authentication with a Body under the "authentication" and "body" JSON keys, and both
 * default to null.
 */
package app.subscription.request

import app.auth.Authentication
import com.google.gson.annotations.SerializedName

data class GetSubscriptionInfoRequest(
    @SerializedName("authentication")
    var authentication: Authentication?=null,
    @SerializedName("body")
    var body: Body?=null
)
