/*
 * Removes a message's bookmark from the user's Firestore userbookmarks document and from the local
 * bookmark store. When the message is stored locally, it also patches the message node under
 * chats. The Firestore document is keyed by the session's player id, or "-1" when that is absent.
 * Remote writes are not awaited, and each local deletion runs in its own IO coroutine.
 */
package com.velvitix.android.viewModel

import com.google.firebase.firestore.FieldValue
import com.velvitix.android.Utils.fireStoreDatabase
import com.velvitix.android.Utils.firebaseDatabase
import com.velvitix.android.Utils.sessionManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun ChatFragViewModel.deleteUserBookMark(
    editsMap: HashMap<String, Any>,
    messageID: String
) {

    // A locally stored message supplies the matchId needed to locate its Realtime Database node.
    chatRepository.getMessage(messageID)?.let { message ->
        fireStoreDatabase
            .collection("userbookmarks").document(
                sessionManager.userData?.userDetails?.playerId ?: "-1"
            )

            .also { userBookmark ->
                firebaseDatabase.run {
                    // Applies the caller-supplied edits to chats/<matchId>/<messageID>.
                    child("chats").child(message.matchId).child(messageID)
                        .updateChildren(editsMap)
                }

                // FieldValue.delete removes only the field named by the message id and leaves the
                // document's other bookmarks in place.
                userBookmark.update(
                    hashMapOf<String, Any>(
                        (messageID) to FieldValue.delete()
                    ) as Map<String, Any>
                )
                // Runs in a separate coroutine, so this function can return before the local row
                // is gone.
                CoroutineScope(Dispatchers.IO).launch {
                    chatRepository.deleteBookMark(messageID)
                }
            }
    }

    run {

        // The message is looked up again here. If it is absent, no matchId exists for a chats
        // path, so only Firestore and the local bookmark are cleared.
        if (chatRepository.getMessage(messageID) == null) {

            fireStoreDatabase
                .collection("userbookmarks").document(
                    sessionManager.userData?.userDetails?.playerId ?: "-1"
                )
                .also { userBookmark ->
                    userBookmark.update(
                        hashMapOf<String, Any>(
                            (messageID) to FieldValue.delete()
                        ) as Map<String, Any>
                    )
                    CoroutineScope(Dispatchers.IO).launch {
                        chatRepository.deleteBookMark(messageID)
                    }
                }
        }
    }


}
