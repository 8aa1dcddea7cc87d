/*
 * Gson model of a coin balance and its update time; both Long fields default to 0L, and @Keep
 * shields the class from shrinking.
 */
package com.velvitix.android.data.remote.coins.coins_data

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class UserCoinsData(
    @SerializedName("coins_balance")
    val coins_balance: Long = 0L,
    @SerializedName("updated_time")
    val updated_time: Long = 0L,
)
