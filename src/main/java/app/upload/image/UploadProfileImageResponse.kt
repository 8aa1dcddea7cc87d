/*
 * Gson reply with a success flag and an error text that may be null.
 */
package app.upload.image

import com.google.gson.annotations.SerializedName

data class UploadProfileImageResponse @JvmOverloads constructor(
    @field:SerializedName("success")
    val success: Boolean,
    @field:SerializedName("error")
    val error: String?
)
