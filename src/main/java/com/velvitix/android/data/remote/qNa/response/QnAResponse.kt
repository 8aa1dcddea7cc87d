package com.velvitix.android.data.remote.qNa.response

import com.google.gson.annotations.SerializedName

/**
 * The QnA users near the asking user.
 */
data class QnAResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("data")
    val data: List<Data>?
)
