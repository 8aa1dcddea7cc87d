/*
 * Parses the get-messages reply, where chat_message_object maps string keys to MessageObject
 * entries. Callers read that map and the success flag through the two getters.
 */
package app.chat.messages

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetMessageResponse(


    @SerializedName("allMessages")
    private var allMessages : List<Any>? = null,


    @SerializedName("chat_message_object")
    private var chatMessageObject : Map<String, MessageObject>? = null,


    @SerializedName("success")
    private var success: Boolean = false



)
{


    /**
     * Null when the key is absent, because every property has a default and Gson therefore builds
     * the object through the no-argument constructor.
     */
    fun getChatMessageObject(): Map<String, MessageObject>? {
        return chatMessageObject
    }


    fun getSuccess(): Boolean {
        return success
    }


    override fun toString(): String {
        return "GetMessageResponse(allMessages=$allMessages, chatMessageObject=$chatMessageObject, success=" +
                "$success"+")"
    }
}
