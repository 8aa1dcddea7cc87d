/*
 * Wraps a Long timestamp that Gson reads from the JSON key $date.
 */
package com.velvitix.android.DataModels.Feeds.GetFeeds.Response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Date(
    @SerializedName("\$date")
    val date: Long
): Serializable
