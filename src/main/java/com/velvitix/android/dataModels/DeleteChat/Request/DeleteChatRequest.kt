/*
 * Pairs generic Authentication data with the chat-deletion Body in one request.
 */
package com.velvitix.android.DataModels.DeleteChat.Request

import com.velvitix.android.DataModels.Generic.Authentication

data class DeleteChatRequest(val authentication: Authentication, val body: Body)
