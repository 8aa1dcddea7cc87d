/*
 * Converts lists of MessageItem to and from JSON with Gson, and each call builds a new Gson
 * instance.
 */
package com.velvitix.android.utils_new.serialization

import app.chat.messages.MessageItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable

// Serialize a list of messages
class MessageListSerializer: Serializable {
    /**
     * The token subclass keeps List<MessageItem> at runtime so Gson builds MessageItem elements
     * rather than generic maps.
     */
    class MessageListReadToken : TypeToken<List<MessageItem>>()
    class MessageListWriteToken : TypeToken<List<MessageItem>>()
    fun serialize(messageList: List<MessageItem>): String {
        return Gson().toJson(messageList, MessageListWriteToken().type)
    }
    fun deserialize(messageListJson: String): List<MessageItem>{
        return Gson().fromJson(messageListJson, MessageListReadToken().type)
    }
}
