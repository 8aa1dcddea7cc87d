package com.velvitix.android.data.remote.qNa.response

import com.google.gson.annotations.SerializedName

/**
 * One question a QnA user asks; answer holds what the replying user types.
 */
data class QuestionListDataResponse(
    @SerializedName("question")
    val question: String?,
    @SerializedName("answer")
    var answer: String?,
    @SerializedName("code")
    val code: String?
)
