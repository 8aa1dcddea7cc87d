/*
 * Gson envelope for UserFeedsData entries and a success flag, defaulting to an empty list and
 * false.
 */
package app.userfeeds

import com.google.gson.annotations.SerializedName

data class UserFeedsResponse(

	@field:SerializedName("data")
	var data: List<UserFeedsData> = arrayListOf(),

	@field:SerializedName("success")
	var success: Boolean = false
) {
	override fun toString(): String = "GetUserFeedsResponse(data=$data, success=$success)"
}
