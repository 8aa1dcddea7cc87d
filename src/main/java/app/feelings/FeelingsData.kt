/*
 * Gson model for the color and feelings JSON string lists.
 */
package app.feelings

import com.google.gson.annotations.SerializedName

data class FeelingsData(

	@field:SerializedName("color")
	val color: List<String>,

	@field:SerializedName("feelings")
	val feelings: List<String>
) {
	/**
	 * Output is labelled Data, not the class name.
	 */
	override fun toString(): String = "Data(color=$color, feelings=$feelings)"
}
