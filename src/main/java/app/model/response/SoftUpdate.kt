/*
 * Carries an integer Android version code, a string iOS version code and optional localized header
 * and body texts.
 */
package app.model.response

import com.google.gson.annotations.SerializedName

data class SoftUpdate(
    @SerializedName("android_version_code") val androidVersionCode: Int,
    @SerializedName("ios_version_code") private val iosVersionCode: String?,
    @SerializedName("texts") val texts: Texts?,
)
