/*
 * Holds a single boolean status field as the whole reply.
 */
package com.velvitix.android.DataModels.DeleteUserAccount.Response

data class DeleteUserAccountResponse(
    val status: Boolean
)
