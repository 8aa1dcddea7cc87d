/*
 * Stores the given chat friend model through the chat DAO.
 */
package com.velvitix.android.repository

import com.velvitix.android.data.remote.chat.ChatFriendsModel

internal suspend fun ChatRepository.addChatFriendsLambda(model: ChatFriendsModel) {
    chatDao.addChatFriend(model)
}
