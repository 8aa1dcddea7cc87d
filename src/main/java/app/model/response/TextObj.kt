/*
 * Holds one message in English, Vietnamese and Spanish, and any missing language stays null.
 */
package app.model.response

import com.google.gson.annotations.SerializedName

data class TextObj(
    @SerializedName("en") val english: String?,
    @SerializedName("vi") val vietnamese: String?,
    @SerializedName("es") val spanish: String?
)
