/*
 * Pairs a nullable header text and body text, each a TextObj of per-language strings.
 */
package app.model.response

import com.google.gson.annotations.SerializedName

data class Texts(
    @SerializedName("body_text") val bodyText: TextObj?,
    @SerializedName("header_text") val headerText: TextObj?
)
