/*
 * Opens the chat screen for one friend. The friend is stored as the session's selected chat
 * friend, then ChatParentActivity is started. A null friend does nothing.
 */
package com.velvitix.android.view.activities

import android.content.Intent
import com.velvitix.android.data.remote.chat.ChatFriendsModel
import com.velvitix.android.utils_new.ServiceLocator

internal class OpenChatCoroutine(
    private val activity: MainActivity,
    private val model: ChatFriendsModel?
) {
    operator fun invoke() {
        model?.let {
            val chatComponent = ServiceLocator.sessionComponent
            // The friend is stored before the activity starts, so the selection is already in
            // place when the chat screen launches.
            chatComponent.selectedChatFriend = it
            activity.startActivity(Intent(activity, ChatParentActivity::class.java))
        }
    }
}
