/*
 * Carries an upload result; Gson reads the JSON key userData into data, while error may be null.
 */
package com.velvitix.android.DataModels.UploadFeedImage.Response

import com.google.gson.annotations.SerializedName

data class UploadFeedImageResponse(
    @SerializedName("userData")
    val data: String,
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("error")
    val error: String?
)
