/*
 * Saves a message, signals the caller, then refreshes the match's chat friend with its unread
 * count and latest message.
 */
package com.velvitix.android.repository

import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.chat.Message

internal suspend fun ChatRepository.addMessageLambda(
    message: Message,
    newMessageInserted: () -> Unit
) {
    // A null result from the insert stops here, so the callback never fires.
    addNewMessage(message) ?: return
    newMessageInserted()
    val userDetails = sessionManager.userData?.userDetails ?: return
    val playerId = userDetails.playerId ?: return
    val chatFriendFromDb = getChatFriendFromDb(message.matchId) ?: return
    chatFriendFromDb.unReadMessageCount = getUnReadMessageCount(message.matchId, playerId)
    // Friend changes are saved only when a latest message is found.
    getLatestMessageOfMatchFriend(message.matchId)?.let {
        chatFriendFromDb.lastChatTime = it.date
        chatFriendFromDb.lastMessage = it.body
        chatFriendFromDb.latestMessageId = it.id
        updateChatFriend(chatFriendFromDb)
    }
}
