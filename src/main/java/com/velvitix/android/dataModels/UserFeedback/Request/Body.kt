/*
 * Feedback payload: the text and chosen options may be null, while playerId and source are
 * required.
 */
package com.velvitix.android.DataModels.UserFeedback.Request

data class Body(
    val feedBack: String?,
    val feedBackOption: List<String>?,
    val playerId: String,
    val source: String
)
