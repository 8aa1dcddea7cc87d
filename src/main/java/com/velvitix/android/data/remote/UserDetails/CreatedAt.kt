/*
 * Gson maps a JSON object's "$date" field onto a Long.
 */
package com.velvitix.android.data.remote.UserDetails

import com.google.gson.annotations.SerializedName

data class CreatedAt(
    @SerializedName("\$date")
    val date: Long
)
