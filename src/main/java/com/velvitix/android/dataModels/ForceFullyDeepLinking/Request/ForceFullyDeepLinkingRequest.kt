/*
 * Bundles three string identifiers: the fbId, a game id and a player id.
 */
package com.velvitix.android.DataModels.ForceFullyDeepLinking.Request

data class ForceFullyDeepLinkingRequest(
    val fbId: String,
    val gameId: String,
    val playerId: String
)
