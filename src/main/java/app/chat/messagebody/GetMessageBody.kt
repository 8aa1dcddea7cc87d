/*
 * Request payload that pairs Authentication with a MessageBody. Gson writes them under the keys
 * auth and body, and toString prints both nested objects.
 */
package app.chat.messagebody

import androidx.annotation.Keep
import app.auth.Authentication
import com.google.gson.annotations.SerializedName

@Keep
data class GetMessageBody(
    @SerializedName("auth")
    private val authentication: Authentication,

    @SerializedName("body")
    private val body: MessageBody,
)
{
    override fun toString(): String {
        return "GetMessageBody(authentication=$authentication, body=$body)"
    }
}
