/*
 * Wraps an Authentication and an EventBody as the two top-level JSON keys of a feed event request;
 * equality, hashing and toString each delegate to those two nested objects.
 */
package app.feed.event

import app.auth.Authentication
import com.google.gson.annotations.SerializedName

class FeedEventRequest {
    @SerializedName("authentication")
    var authentication: Authentication? = null

    @SerializedName("body")
    var body: EventBody? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeedEventRequest) return false
        return authentication == other.authentication && body == other.body
    }

    override fun hashCode(): Int {
        // A null part hashes to 0, which fits equals treating two nulls as equal.
        var result = authentication?.hashCode() ?: 0
        result = 31 * result + (body?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FeedEventRequest(authentication=$authentication, body=$body)"
    }
}
