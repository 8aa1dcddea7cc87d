/*
 * Gson reply with a success flag and the uploaded image url, possibly null.
 */
package app.upload.image

import com.google.gson.annotations.SerializedName

data class UploadImageResponse @JvmOverloads constructor(
    @field:SerializedName("success")
    val success: Boolean,
    @field:SerializedName("url")
    val url: String?
)
