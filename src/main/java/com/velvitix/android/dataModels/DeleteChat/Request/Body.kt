/*
 * Names the chat to delete and the player, both as identifier strings.
 */
package com.velvitix.android.DataModels.DeleteChat.Request

data class Body(val chat_id : String, val playerId: String)
