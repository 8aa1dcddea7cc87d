/*
 * Holds one chat-partner record: identifiers, profile data, match state and last-message details.
 * Each property is bound to a serialized key through @SerializedName. @Keep stops code shrinking
 * from dropping or renaming the class.
 */
package com.velvitix.android.data.remote.chat

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Properties declared with var can change after the object is built, such as unread count, last
 * message and reveal flags. Properties declared with val stay fixed.
 */
@Keep
data class ChatFriendsModelFireStore(
	@SerializedName("botMatchId")
	val botMatchId: String,
	@SerializedName("channelId")
	val channelId: String,
	@SerializedName("channelType")
	val channelType: String,
	@SerializedName("createdTime")
	val createdTime: Long,
	@SerializedName("gender")
	val gender: String,
	@SerializedName("imageUrl")
	val imageUrl: String,
	@SerializedName("matchId")
	val matchId: String,
	@SerializedName("matchStatus")
	var matchStatus: Int,
	@SerializedName("name")
	val name: String,
	@SerializedName("locale")
	val locale: String?,
	@SerializedName("clearTime")
	var clearTime : Long?,
	@SerializedName("isFireStore")
	val isFireStore: Boolean?,
	@SerializedName("chat_type")
	val chat_type: Int?,
	@SerializedName("audio_call")
	val audio_call: Boolean?,
	@SerializedName("chat_delete")
	val chat_delete: Boolean?,
	@SerializedName("lastChatTime")
	var lastChatTime: Long?,
	@SerializedName("lastMessage")
	var lastMessage: String?,
	@SerializedName("latestMessageId")
	var latestMessageId: String?,
	@SerializedName("photoRevealed")
	var photoRevealed: Boolean?,
	@SerializedName("tapToReveal")
	var tapToReveal: Boolean?,
	@SerializedName("unReadMessageCount")
	var unReadMessageCount: Int,
	@SerializedName("expirationTime")
	var expirationTime: Long?
) {
	/**
	 * Empty constructor for code that needs to create the object with no arguments. It fills
	 * defaults in order: empty strings, zero times and counts, isFireStore true, and false for the
	 * audio, delete and reveal flags. clearTime starts at 0L, while lastChatTime and
	 * expirationTime start as null.
	 */
	constructor() : this("", "", "", 0L, "", "", "123456", 0, "", null, 0L, true, null, false, false, null, null, null, false, false, 0, null)
}
