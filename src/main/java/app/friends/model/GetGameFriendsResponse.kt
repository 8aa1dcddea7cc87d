/*
 * Wraps a friends-list reply that Gson fills from the keys friends and success; equality and
 * hashing compare both fields by value.
 */
package app.friends.model

import com.google.gson.annotations.SerializedName

class GetGameFriendsResponse {
    @SerializedName("friends")
    var friends: List<Friend>? = null
        /**
         * Gson writes fields by reflection, so a private setter still lets deserialization fill
         * this, while other code can only read it.
         */
        private set
    @SerializedName("success")
    var success: Boolean = false
        private set
    override fun toString(): String {
        return "GetGameFriendsResponse(friends=$friends, success=$success)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetGameFriendsResponse) return false
        if (friends != other.friends) return false
        if (success != other.success) return false
        return true
    }

    override fun hashCode(): Int {
        var result = friends?.hashCode() ?: 0
        // Example: with friends null and success true, the hash is 31 * 0 + 1 = 31.
        result = 31 * result + (if (success) 1 else 0)
        return result
    }
}
