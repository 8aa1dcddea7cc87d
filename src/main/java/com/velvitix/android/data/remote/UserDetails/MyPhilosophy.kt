/*
 * One philosophy entry whose value is a list of strings; index and selected are vars, selected
 * defaulting to false.
 */
package com.velvitix.android.data.remote.UserDetails

import com.google.gson.annotations.SerializedName

data class MyPhilosophy(

    @SerializedName("index")
    var index: Int? = null,

    @SerializedName("key")
    val key: String? = null,

    @SerializedName("selected")
    var selected: Boolean = false,

    @SerializedName("value")
    val value: List<String>? = null,

)
