/*
 * Wraps Authentication and a ReplyPrivatelyBody into the object that Gson writes under the keys
 * auth and body.
 */
package app.chat.reply

import app.auth.Authentication
import com.google.gson.annotations.SerializedName

data class ReplyPrivatelyRequest(
    @SerializedName("auth")
    private val authentication: Authentication,

    @SerializedName("body")
    private val body: ReplyPrivatelyBody,
)
{
    override fun toString(): String {
        return "ReplyPrivatelyRequest(authentication=$authentication, body=$body)"
    }
}
