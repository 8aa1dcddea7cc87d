package com.velvitix.android.DataModels.GetAuth.Response

import com.google.gson.annotations.SerializedName

/**
 * Gson fills the auth string and success flag from the JSON keys auth and success.
 */
data class GetAuthResponse(

	@field:SerializedName("auth")
	val auth: String,

	@field:SerializedName("success")
	val success: Boolean
)
