/*
 * Deletes the given message through the message DAO.
 */
package com.velvitix.android.repository

import com.velvitix.android.data.remote.chat.Message

internal suspend fun ChatRepository.deleteMessageLambda(message: Message) {
    messageDao.deleteMessage(message)
}
