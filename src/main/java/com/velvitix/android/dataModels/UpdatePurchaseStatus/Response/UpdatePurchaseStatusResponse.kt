/*
 * Carries two independent boolean flags, status and success, plus a message that may be null.
 */
package com.velvitix.android.DataModels.UpdatePurchaseStatus.Response

data class UpdatePurchaseStatusResponse(
    val status: Boolean,
    val message: String?,
    val success: Boolean
)
