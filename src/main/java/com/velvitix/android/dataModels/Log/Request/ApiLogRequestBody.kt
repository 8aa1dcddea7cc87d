/*
 * Holds four nullable strings for an API log entry; all default to null and are var, so an
 * instance can be created empty and filled in field by field.
 */
package com.velvitix.android.DataModels.Log.Request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ApiLogRequestBody(
    @SerializedName("api_end")
    @Expose
    var apiEnd: String? = null,

    @SerializedName("error")
    @Expose
    var error: String? = null,

    @SerializedName("request_body")
    @Expose
    var requestBody: String? = null,

    @SerializedName("client_type")
    @Expose
    var clientType: String? = null
)
