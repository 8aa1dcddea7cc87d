/*
 * Request whose single field Gson serializes under the JSON key botMatchId.
 */
package com.velvitix.android.DataModels.heartCount

import com.google.gson.annotations.SerializedName

data class HeartCountRequest(
    @SerializedName("botMatchId") val botMatchId: String
)
