/*
 * Reads an id that the JSON sends as an object under the "$oid" key.
 */
package com.velvitix.android.DataModels.Feeds.GetFeeds.Response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Id(
    @SerializedName("\$oid")
    val oid: String
): Serializable
