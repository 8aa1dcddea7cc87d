/*
 * Gson-read reply to a friend removal: a success flag plus an optional message.
 */
package app.model.friends.response

import com.google.gson.annotations.SerializedName

data class RemoveFriendsResponse(
    @SerializedName("message")
    val message: String?,
    @SerializedName("success")
    val success: Boolean
)
