/*
 * Holds the match id, matched user's id and user id for one utility log entry.
 */
package com.velvitix.android.data.remote.utility

data class UtilityLogModel(
    val matchId: String,
    val matchUserId: String,
    val userId: String,
)
