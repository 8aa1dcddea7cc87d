/*
 * Pairs an Authentication value with the playerId body to form one request.
 */
package com.velvitix.android.DataModels.GetSubscriptionsStatus.Request

import com.velvitix.android.DataModels.Generic.Authentication

data class GetSubscriptionsRequest(
        val authentication: Authentication,
        val body: Body
)
