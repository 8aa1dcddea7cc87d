/*
 * Pairs the shared authentication block with the account-deletion body from this package.
 */
package com.velvitix.android.DataModels.DeleteUserAccount.Request

import com.velvitix.android.DataModels.Generic.Authentication

data class DeleteUserAccountRequest(
    val authentication: Authentication,
    val body: Body
)
