/*
 * One interest as a key and value pair, with selected as a var defaulting to false.
 */
package com.velvitix.android.data.remote.UserDetails

import com.google.gson.annotations.SerializedName

data class Interest(
    @SerializedName("key")
    val key: String? = null,

    @SerializedName("selected")
    var selected: Boolean = false,

    @SerializedName("value")
    val value: String? = null
)
