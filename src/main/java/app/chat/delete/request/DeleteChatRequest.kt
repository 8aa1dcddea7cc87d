/*
 * Gson envelope pairing Authentication with the chat Body under the authentication and body keys.
 */
package app.chat.delete.request

import app.auth.Authentication
import com.google.gson.annotations.SerializedName

data class DeleteChatRequest @JvmOverloads constructor(
    @field:SerializedName("authentication")
    val authentication: Authentication,
    @field:SerializedName("body")
    val body: Body
)
