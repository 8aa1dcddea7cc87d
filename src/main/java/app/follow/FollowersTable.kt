/*
 * Plain follower record with no serialization annotations, in which all four fields are required.
 */
package app.follow

data class FollowersTable(
    val userId: String,
    val picUserId: String,
    val userName: String,
    val isFollow: Boolean
)
