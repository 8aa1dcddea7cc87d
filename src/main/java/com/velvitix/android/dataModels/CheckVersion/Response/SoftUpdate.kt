/*
 * Pairs an Android version code with a Texts object, both read from their JSON keys.
 */
package com.velvitix.android.DataModels.CheckVersion.Response

import com.google.gson.annotations.SerializedName

data class SoftUpdate(
    @SerializedName("android_version_code")
    val androidVersionCode: Int,
    @SerializedName("texts")
    val texts: Texts
)
