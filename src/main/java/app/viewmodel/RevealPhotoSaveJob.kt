/*
 * Runs the callback first, then sets photoRevealed on the given model in place and saves it
 * through the chat repository.
 */
package app.viewmodel

import com.velvitix.android.data.remote.chat.ChatFriendsModel

class RevealPhotoSaveJob(
    private val model: ChatFriendsModel,
    private val viewModel: ChatFragViewModel,
    value: String,
    currentModel: ChatFriendsModel,
    private val callback: () -> Unit
) {
    suspend operator fun invoke() {
        callback()
        viewModel.getChatRepository().updateChatFriend(model.apply {
            photoRevealed = true
        })
    }
}
