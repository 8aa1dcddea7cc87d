/*
 * Combines Authentication with the Body fields into a single request object.
 */
package com.velvitix.android.data.remote.Inbox.BlockUser.Request

import com.velvitix.android.DataModels.Generic.Authentication

data class BlockUserRequest(
    val authentication: Authentication,
    val body: Body
)
