/*
 * Carries request, response, time and url strings as Gson-named JSON fields; only request is
 * nullable.
 */
package com.velvitix.android.DataModels.LogApi.Request

import com.google.gson.annotations.SerializedName

data class LogApiRequest(
    @SerializedName("request") val request: String?,
    @SerializedName("response") val response: String,
    @SerializedName("time") val time: String,
    @SerializedName("url") val url: String
)
