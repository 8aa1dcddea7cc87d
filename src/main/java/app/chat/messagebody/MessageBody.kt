/*
 * Query part of a get-messages request, written by Gson as playerId, utime and client_type. utime
 * may be null, and Gson leaves null fields out by default.
 */
package app.chat.messagebody

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MessageBody(
    @SerializedName("playerId")
    private val playerId :String,

    @SerializedName("utime")
    private val utime :String?,

    @SerializedName("client_type")
    private val clientType : String,

    )
{

    override fun toString(): String {
        return "Body(playerId=$playerId, utime=$utime, client_type=$clientType)"
    }
}
