package app.chat.messages

/**
 * All three values are required and non-null, unlike most MessageObject fields.
 */
data class MyMessage(
    private val messageObject: MessageObject,
    private val id: String,
    private val lastMessageTime: String
)
{
    fun getId(): String {
        return id
    }


    fun getLastMessageTime(): String {
        return lastMessageTime
    }

    fun getMessageObject(): MessageObject {
        return messageObject
    }

    override fun toString(): String {
        return "MyMessage(messageObject=$messageObject, id=$id, lastMessageTime=$lastMessageTime)"
    }
}
