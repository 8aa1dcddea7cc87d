/*
 * Immutable value grouping a message id, body, Long timestamp and type string.
 */
package app.bookmark

data class BookMarkModel(
    val messageId: String,
    val body: String,
    val timeStamp: Long,
    val bookMarkType: String
)
