/*
 * Gson model of one ice-breaker entry, with category, code, type, a selected flag and optional
 * text.
 */
package app.icebreaker

import com.google.gson.annotations.SerializedName

data class IceBreakerText(

	@field:SerializedName("category")
	val category: String,

	@field:SerializedName("code")
	val code: String,

	@field:SerializedName("selected")
	val selected: Boolean,

	@field:SerializedName("text")
	val text: String?,

	@field:SerializedName("type")
	val type: String
) {
	/**
	 * Text may be absent from the JSON and then prints as null.
	 */
	override fun toString(): String =
		"Text(category=$category, code=$code, selected=$selected, text=$text, type=$type)"
}
