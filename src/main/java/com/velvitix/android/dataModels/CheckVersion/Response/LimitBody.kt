/*
 * Holds one integer for each of the FEMALE and MALE JSON keys.
 */
package com.velvitix.android.DataModels.CheckVersion.Response

import com.google.gson.annotations.SerializedName

data class LimitBody(
    @SerializedName("FEMALE")
    val fEMALE: Int,
    @SerializedName("MALE")
    val mALE: Int
)
