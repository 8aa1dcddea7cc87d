/*
 * Reconciles one incoming chat message with the local store. A stored copy is overwritten with
 * incomingMessage only when it differs from message. An unknown id is added as message, and the
 * add callback may broadcast a new-message notice for the match's friend.
 */
package app.viewmodel

import com.velvitix.android.data.remote.chat.Message
import com.velvitix.android.utils_new.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MessageSyncJob(
    private val message: Message,
    private val viewModel: ChatFragViewModel,
    private val incomingMessage: Message
) {
    suspend operator fun invoke() {
        val messageFromDb = viewModel.getChatRepository().getMessage(incomingMessage.id)
        if (messageFromDb != null) {
            if (message != messageFromDb) {
                viewModel.getChatRepository().saveMessage(incomingMessage)
            }
        } else {
            viewModel.getChatRepository().addMessage(message) {
                // The friend lookup runs on IO, while the check and update of lastMessageNoti run
                // on Main.
                CoroutineScope(Dispatchers.IO).launch {
                    val chatFriend =
                        viewModel.getChatRepository().getChatFriendFromDb(incomingMessage.matchId)
                    chatFriend?.let { friend ->
                        withContext(Dispatchers.Main) {
                            // Only newer messages of match status 1 or 2 are broadcast
                            if (ServiceLocator.sessionComponent
                                    .lastMessageNoti < incomingMessage.date && (friend.matchStatus == 1 || friend.matchStatus == 2)
                            ) {
                                // For example, with lastMessageNoti at 1000 and a message dated
                                // 1500, the friend is broadcast and lastMessageNoti becomes 1500,
                                // so a later message also dated 1500 is not broadcast.
                                friend.attachmentType = message.attachmentType
                                viewModel.broadcastNewMessage(friend)
                                ServiceLocator.sessionComponent
                                    .lastMessageNoti = incomingMessage.date

                            }
                        }
                    }
                }
            }
        }
    }
}
