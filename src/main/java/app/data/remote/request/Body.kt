/*
 * Holds the chat id, locale, player id and reported player id that a BlockUserRequest carries.
 */
package app.data.remote.request

data class Body(
    val chat_id: String,
    val locale: String,
    val playerId: String,
    val reportedPlayerId: String
)
