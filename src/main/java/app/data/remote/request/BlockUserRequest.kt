/*
 * Request payload that pairs an Authentication with a Body carrying the chat, locale and player
 * ids.
 */
package app.data.remote.request

import app.auth.Authentication

data class BlockUserRequest(
    val authentication: Authentication,
    val body: Body
)
