/*
 * Gson envelope pairing a FeelingsData payload under data with the success flag.
 */
package app.feelings

import com.google.gson.annotations.SerializedName

data class FeelingsResponse(

	@field:SerializedName("data")
	val data: FeelingsData,

	@field:SerializedName("success")
	val success: Boolean
) {
	/**
	 * Labelled GetFeelingsResponse in output.
	 */
	override fun toString(): String = "GetFeelingsResponse(data=$data, success=$success)"
}
