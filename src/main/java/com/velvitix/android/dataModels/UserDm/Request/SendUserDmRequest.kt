/*
 * Pairs the shared Authentication with the Body class from this same package.
 */
package com.velvitix.android.DataModels.UserDm.Request

import com.velvitix.android.DataModels.Generic.Authentication

data class SendUserDmRequest(
    val authentication: Authentication,
    val body: Body
)
