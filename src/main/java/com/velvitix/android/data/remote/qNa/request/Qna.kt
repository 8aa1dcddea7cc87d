package com.velvitix.android.data.remote.qNa.request

import com.google.gson.annotations.SerializedName

/**
 * One answer to a QnA question, sent with the question's code.
 */
data class Qna(
    @SerializedName("answer")
    val answer: String?,
    @SerializedName("code")
    val code: String?
)
