package com.velvitix.android.DataModels.GetGameFriends.Response

import java.io.Serializable

/**
 * Serializable, so a whole Friend can go through a Java object stream.
 */
data class Friend(
	val id: String,
	val image: String,
	val name: String,
	var type: String?
) : Serializable {
	// Friends are considered equal when their ids match
	override fun equals(other: Any?): Boolean {
		return this.id == (other as Friend).id
	}

	override fun hashCode(): Int {
		return id.hashCode()
	}
}
