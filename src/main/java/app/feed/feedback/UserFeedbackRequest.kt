/*
 * Pairs an Authentication with a UserFeedbackBody under the JSON keys authentication and body, and
 * builds equality, hash and text form from those two nested values.
 */
package app.feed.feedback

import app.auth.Authentication
import com.google.gson.annotations.SerializedName

class UserFeedbackRequest {
    @SerializedName("authentication")
    var authentication: Authentication? = null

    @SerializedName("body")
    var body: UserFeedbackBody? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserFeedbackRequest) return false
        return authentication == other.authentication && body == other.body
    }

    override fun hashCode(): Int {
        var result = authentication?.hashCode() ?: 0
        // Combines as 31 times the authentication hash plus the body hash, using 0 for either null
        // part.
        result = 31 * result + (body?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "UserFeedbackRequest(authentication=$authentication, body=$body)"
    }
}
