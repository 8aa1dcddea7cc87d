/*
 * Pairs the shared Authentication with the feedback Body to form one request.
 */
package com.velvitix.android.DataModels.UserFeedback.Request

import com.velvitix.android.DataModels.Generic.Authentication

data class UserFeedbackRequest(
    val authentication: Authentication,
    val body: Body
)
