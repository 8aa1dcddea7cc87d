/*
 * Holds an app name and signature, mapped to JSON keys by Gson.
 */
package app.auth

import com.google.gson.annotations.SerializedName

data class Authentication(
        @SerializedName("appName") var  appName:String,
        @SerializedName("signature") val signature : String
)
