/*
 * Pairs a MessageObject with an id and a last-message time, and carries no Gson annotations.
 */
package app.chat.messages

data class MyMessage(
    val messageObject: MessageObject,
    val id: String,
    val lastMessageTime: String
)
{
    override fun toString(): String {
        return "MyMessage(messageObject=$messageObject, id=$id, lastMessageTime=$lastMessageTime)"
    }
}
