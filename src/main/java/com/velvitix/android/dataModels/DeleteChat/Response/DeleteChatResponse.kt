/*
 * Holds a delete-chat reply: a message text and a success flag.
 */
package com.velvitix.android.DataModels.DeleteChat.Response

data class DeleteChatResponse(
    val message: String,
    val success: Boolean
)
