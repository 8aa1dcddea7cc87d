package app.chat.messages

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All parameters have defaults, so absent keys keep false or null here. Serializable lets
 * instances go through Java serialization.
 */
@Keep
data class MessageItem(


    @SerializedName("is_feed_anon")
    private var isFeedAnon: Boolean = false,

    @SerializedName("is_sender")
    private var isSender: Boolean = false,

    @SerializedName("message")
    private var message: String?  = null,

    @SerializedName("time")
    private var time: String?  = null,

   @SerializedName("is_web")
    private var isWeb : Boolean? = null


) : Serializable
{


    fun getMessage(): String? {
        return message
    }


    fun getTime(): String? {
        return time
    }


    // False both when is_sender is false and when the key is absent.
    fun isSender(): Boolean {
        return isSender
    }



    override fun toString(): String {
        return "MsgX(isFeedAnon=$isFeedAnon, isSender=$isSender, message=$message, time=$time, isWeb=$isWeb)"
    }
}
