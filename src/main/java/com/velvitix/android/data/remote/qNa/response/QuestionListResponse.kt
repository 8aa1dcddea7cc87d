package com.velvitix.android.data.remote.qNa.response

import com.google.gson.annotations.SerializedName

/**
 * The questions to answer for one QnA user.
 */
data class QuestionListResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("data")
    val data: List<QuestionListDataResponse>
)
