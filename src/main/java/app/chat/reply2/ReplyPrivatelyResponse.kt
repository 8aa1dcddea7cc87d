/*
 * Server reply to a private reply request: success flag, optional message, block and subscription
 * flags.
 */
package app.chat.reply2

data class ReplyPrivatelyResponse (
    val message: String?,
    val success : Boolean,
    val isBlock : Boolean?,
    val isSubscribed: Boolean?
)
