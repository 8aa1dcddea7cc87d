/*
 * Request body holding an action string, a player id and a list of reasons.
 */
package com.velvitix.android.DataModels.DeleteUserAccount.Request

data class Body(
    val action: String,
    val playerId: String,
    val reasons: List<String>
)
