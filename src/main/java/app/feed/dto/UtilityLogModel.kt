/*
 * Plain holder of three ids, built in code; it has no Gson key mapping.
 */
package app.feed.dto

data class UtilityLogModel(
    val matchId: String,
    val matchUserId: String,
    val userId: String
)
