/*
 * Completion callback that deletes a matched friend's chats node in the Realtime Database after
 * some task ends.
 */
package com.velvitix.android.viewModel

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.velvitix.android.Utils.firebaseDatabase
import com.velvitix.android.data.remote.chat.ChatFriendsModel

internal class DeleteChatFriendCompleteListener<TResult>(private val chatFriendsModel: ChatFriendsModel) :
        OnCompleteListener<Void> {
        /**
         * The task's outcome is never checked, so chats/<matchId> is removed whether the task
         * succeeded or failed.
         */
        override fun onComplete(it: Task<Void>) {
            firebaseDatabase.child("chats")
                .child(chatFriendsModel.matchId).removeValue()
        }
    }
