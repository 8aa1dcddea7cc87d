/*
 * Handles a chat deep link. It first rebuilds the main screen on the main thread, then looks up
 * the chat friend whose match id equals the link, listens for that friend's Firestore messages,
 * and opens the chat back on the main thread.
 */
package com.velvitix.android.view.activities

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CheckDeepLinkCoroutine(
    private val activity: MainActivity,
    private val deepLink: String
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main) {
            DeepLinkRefreshCoroutine(activity).invoke()
        }
        // A null result means no friend matches the link, so no message listener is added.
        val friendModel = activity.chatViewModel.getChatFriendWithMatchId(deepLink)
        if (friendModel != null) {
            activity.chatViewModel.addMessageListenerOnFireStore(friendModel)
        }
        // This runs even when no friend was found; OpenChatCoroutine then does nothing.
        withContext(Dispatchers.Main) {
            OpenChatCoroutine(activity, friendModel).invoke()
        }
    }
}
