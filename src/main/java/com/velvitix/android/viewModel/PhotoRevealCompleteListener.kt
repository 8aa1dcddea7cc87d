/*
 * Handles completion of a photo reveal task: on success it calls the given callback and then marks
 * the chat friend as photo revealed in the local repository.
 */
package com.velvitix.android.viewModel

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.velvitix.android.data.remote.chat.ChatFriendsModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PhotoRevealCompleteListener(private val playerId:String,private val viewModel: ChatFragViewModel, private val matchId:String, private val chatFriendsModel: ChatFriendsModel?, private val success:  () -> Unit) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        // Does nothing when chatFriendsModel is null or the task did not succeed.
        if (!task.isSuccessful) return
        chatFriendsModel?.let {friendModel ->
            CoroutineScope(Dispatchers.IO).launch {
                // Called on an IO dispatcher thread, before the local update starts.
                success()
                // also sets photoRevealed on the same object before it is passed to
                // updateChatFriend, so the caller's model is changed too.
                viewModel.chatRepository.updateChatFriend(friendModel.also { it.photoRevealed = true })
            }
        }
    }
}
