/*
 * Gson maps the header_text and body_text JSON fields into two TextObj values.
 */
package com.velvitix.android.DataModels.CheckVersion.Response

import com.google.gson.annotations.SerializedName

data class Texts(
    @SerializedName("header_text") val headerText: TextObj,
    @SerializedName("body_text") val bodyText: TextObj,

    )
