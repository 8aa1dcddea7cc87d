/*
 * Wraps an Authentication and a GetFeedsBody as the authentication and body keys of a get-feeds
 * request, deriving equality, hash and text form from both.
 */
package app.feed.getfeeds

import app.auth.Authentication
import com.google.gson.annotations.SerializedName

class GetFeedsRequest {
    @SerializedName("authentication")
    var authentication: Authentication? = null

    @SerializedName("body")
    var body: GetFeedsBody? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetFeedsRequest) return false
        // Two requests match only when each nested part matches under its own equals or both are
        // null.
        return authentication == other.authentication && body == other.body
    }

    override fun hashCode(): Int {
        var result = authentication?.hashCode() ?: 0
        result = 31 * result + (body?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GetFeedsBody(authentication=$authentication, body=$body)"
    }
}
