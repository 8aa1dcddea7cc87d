/*
 * Stores a chat message locally and may broadcast it as new. A stored message is rewritten only
 * when it differs. A newly added message is broadcast once its chat friend is found.
 */
package com.velvitix.android.viewModel

import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.chat.Message

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun ChatFragViewModel.saveMessage(newMessage: Message, message: Message) {
    val savedMessage = chatRepository.getMessage(message.id)
    if (savedMessage != null) {
        if (newMessage != savedMessage)
            chatRepository.updateMessage(newMessage)
        return
    }

    chatRepository.addMessage(newMessage) {
        CoroutineScope(Dispatchers.IO).launch {
            val chatFriend = chatRepository.getChatFriendFromDb(message.matchId)
            if (chatFriend != null) {
                withContext(Dispatchers.Main) {
                    // The broadcast requires a date newer than the last notified one and a
                    // matchStatus of 1 or 2. For example, with a stored value of 100, a message
                    // dated 150 broadcasts and stores 150, and a later one dated 120 does not.
                    if (sessionManager.getLastMessageNoti() < message.date && (chatFriend.matchStatus == 1 || chatFriend.matchStatus == 2)) {
                        sendNewMessageBroadcast(chatFriend)
                        sessionManager.setLastMessageNoti(message.date)
                    }
                }
            }
        }
    }
}
