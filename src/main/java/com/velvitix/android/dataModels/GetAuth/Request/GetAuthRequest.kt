/*
 * Holds the single player id that the auth request carries.
 */
package com.velvitix.android.DataModels.GetAuth.Request

import com.google.gson.annotations.SerializedName

data class GetAuthRequest(
	@SerializedName("playerId")
	val playerId: String
)
