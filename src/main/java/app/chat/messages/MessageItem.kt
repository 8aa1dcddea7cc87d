/*
 * One chat line inside a MessageObject's msg list, holding the text and time plus the is_sender,
 * is_feed_anon and is_web flags.
 */
package app.chat.messages

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable, so items can go through Java serialization; isWeb stays null rather than false
 * when its key is missing.
 */
@Keep
data class MessageItem(

    @SerializedName("is_feed_anon")
    var isFeedAnon: Boolean = false,

    @SerializedName("is_sender")
    var isSender: Boolean = false,

    @SerializedName("message")
    var message: String?  = null,

    @SerializedName("time")
    var time: String?  = null,

   @SerializedName("is_web")
    var isWeb : Boolean? = null

) : Serializable
{
    override fun toString(): String {
        return "MsgX(isFeedAnon=$isFeedAnon, isSender=$isSender, message=$message, time=$time, isWeb=$isWeb)"
    }
}
