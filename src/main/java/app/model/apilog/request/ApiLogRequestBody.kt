/*
 * Carries one API log entry of endpoint, error text, request body and client type, each nullable
 * and marked @Expose for Gson.
 */
package app.model.apilog.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ApiLogRequestBody(
    @Expose @SerializedName("api_end") var apiEnd: String? = null,
    @Expose @SerializedName("error") var error: String? = null,
    @Expose @SerializedName("request_body") var requestBody: String? = null,
    @Expose @SerializedName("client_type") var clientType: String? = null
)
