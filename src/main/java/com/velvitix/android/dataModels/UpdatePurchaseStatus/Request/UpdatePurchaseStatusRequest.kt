/*
 * Wraps the shared Authentication block and the purchase Body into one status-update request.
 */
package com.velvitix.android.DataModels.UpdatePurchaseStatus.Request

import com.velvitix.android.DataModels.Generic.Authentication

data class UpdatePurchaseStatusRequest(
    val authentication: Authentication,
    val body: Body
)
