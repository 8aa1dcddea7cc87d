/*
 * Pairs an Authentication with an UpdateFeedStatusBody under the authentication and body JSON
 * keys, building equality, hash and text form from the two.
 */
package app.feed.status

import app.auth.Authentication
import com.google.gson.annotations.SerializedName

class UpdateFeedStatusRequest {

    @SerializedName("authentication")
    var authentication: Authentication? = null

    @SerializedName("body")
    var body: UpdateFeedStatusBody? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpdateFeedStatusRequest) return false
        return authentication == other.authentication && body == other.body
    }

    override fun hashCode(): Int {
        var result = authentication?.hashCode() ?: 0
        result = 31 * result + (body?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // The body prints through its own toString, which labels itself Body.
        return "UpdateFeedStatusRequest(authentication=$authentication, body=$body)"
    }
}
