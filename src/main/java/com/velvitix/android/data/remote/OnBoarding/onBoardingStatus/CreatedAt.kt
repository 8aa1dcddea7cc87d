/*
 * Maps a JSON object whose key is literally $date, escaped against Kotlin string templates.
 */
package com.velvitix.android.data.remote.OnBoarding.onBoardingStatus

import com.google.gson.annotations.SerializedName

data class CreatedAt(
    @SerializedName("\$date")
    val date: Long
)
