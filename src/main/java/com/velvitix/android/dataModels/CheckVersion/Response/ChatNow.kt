/*
 * Gson fills three Int values from the JSON keys "MALE", "FEMALE" and "time".
 */
package com.velvitix.android.DataModels.CheckVersion.Response

import com.google.gson.annotations.SerializedName

data class ChatNow(@SerializedName("MALE")
                   val mALE: Int,
                   @SerializedName("FEMALE")
                   val fEMALE: Int,
                   @SerializedName("time")
                   val time: Int)
