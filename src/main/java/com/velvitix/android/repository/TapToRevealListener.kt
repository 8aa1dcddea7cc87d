/*
 * Marks a chat friend as revealed once a Play services task completes, then stores the changed
 * model through ChatRepository on a background coroutine.
 */
package com.velvitix.android.repository

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.velvitix.android.data.remote.chat.ChatFriendsModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TapToRevealListener<TResult>(private val repository: ChatRepository,
                                   private val chatFriendsModel: ChatFriendsModel): OnCompleteListener<Void> {

        /**
         * The task's result is not read, so the flag is set after both success and failure.
         */
        override fun onComplete(it: Task<Void>) {

                CoroutineScope(Dispatchers.IO).launch {

                        // The flag is set on the shared model before saving, so the stored record
                        // carries it.
                        chatFriendsModel.tapToReveal = true

                        repository.updateChatFriend(chatFriendsModel)
                }
        }
}
