/*
 * When a reveal task completes, runs the callback on an IO coroutine. Only if the task succeeded
 * does it also mark the chat friend's photo as revealed and save it.
 */
package app.viewmodel

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.velvitix.android.data.remote.chat.ChatFriendsModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RevealPhotoCompleteListener(
    private val viewModel: ChatFragViewModel,
    private val model: ChatFriendsModel?,
    private val callback: () -> Unit,
    displayName: String,
    messageText: String
) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        // With a null model nothing happens, not even the callback.
        if (model != null) {
            CoroutineScope(Dispatchers.IO).launch {
                callback()
                if (task.isSuccessful) {
                    // apply changes the passed model itself.
                    viewModel.getChatRepository().updateChatFriend(model.apply {
                        photoRevealed = true
                    })
                }
            }
        }
    }
}
