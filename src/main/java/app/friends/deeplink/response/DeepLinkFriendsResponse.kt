/*
 * Gson reply with a success flag and optional message, same shape as DeleteChatResponse.
 */
package app.friends.deeplink.response

import com.google.gson.annotations.SerializedName

data class DeepLinkFriendsResponse @JvmOverloads constructor(
    @field:SerializedName("message")
    val message: String?,
    @field:SerializedName("success")
    val success: Boolean
)
