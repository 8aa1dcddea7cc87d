/*
 * Reply to a feedback request, carrying only a success flag.
 */
package com.velvitix.android.DataModels.UserFeedback.Response

data class UserFeedbackResponse(
    val success: Boolean
)
