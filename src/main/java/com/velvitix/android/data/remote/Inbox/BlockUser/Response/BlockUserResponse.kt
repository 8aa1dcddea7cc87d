/*
 * Plain response holder with two booleans, success and isChat_IdBolck, and no behavior.
 */
package com.velvitix.android.data.remote.Inbox.BlockUser.Response

data class BlockUserResponse(
    val isChat_IdBolck: Boolean,
    val success: Boolean
)
