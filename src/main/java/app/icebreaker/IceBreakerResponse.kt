/*
 * Gson model of an ice-breaker response: color strings, a success flag and a list of
 * IceBreakerText entries.
 */
package app.icebreaker

import com.google.gson.annotations.SerializedName

data class IceBreakerResponse(

	@field:SerializedName("color")
	val color: List<String>,

	@field:SerializedName("success")
	val success: Boolean,

	@field:SerializedName("text")
	val text: List<IceBreakerText>
) {
	override fun toString(): String = "GetIceBreakerResponse(color=$color, success=$success, text=$text)"
}
