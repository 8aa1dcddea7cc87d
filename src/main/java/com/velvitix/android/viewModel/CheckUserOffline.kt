/*
 * Sends a chat notification for a message only when the recipient appears offline. The friend
 * record is looked up in the repository by the message's match id, and nothing happens if there is
 * none. A single read of presence/<channelId> follows, and its callback runs later,
 * asynchronously. The snapshot value is parsed with Gson into a presence object, and
 * sendNotification runs only when that object reports not online.
 */
package com.velvitix.android.viewModel

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.velvitix.android.Utils.firebaseDatabase
import com.velvitix.android.data.remote.chat.Message
import com.velvitix.android.data.remote.firebasePresence.UserPresenceFirebase

internal suspend fun ChatFragViewModel.checkUserOffline(message: Message) {
    chatRepository.getChatFriendFromDb(message.matchId)?.let { chatFriendsModel ->

        firebaseDatabase.child("presence").child(chatFriendsModel.channelId)
            .addListenerForSingleValueEvent(
                object : ValueEventListener {
                    override fun onDataChange(dataSnapShot: DataSnapshot) {
                        try {

                            // The value goes through a string template, so a missing node becomes
                            // the text "null", which Gson turns into a null object. The isOnline
                            // call below then throws NullPointerException, which is caught, so no
                            // notification is sent.
                            val userPresenceFirebase = Gson().fromJson(
                                "${dataSnapShot.value}",
                                UserPresenceFirebase::class.java
                            )

                            if (!userPresenceFirebase.isOnline()) {
                                sendNotification(
                                    chatFriendsModel, message
                                )
                            }

                        } catch (e: DatabaseException) {
                        } catch (e: JsonSyntaxException) {
                        } catch (e: NullPointerException) {
                        }
                    }

                    // A cancelled read is ignored, so no notification goes out.
                    override fun onCancelled(errors: DatabaseError) {}
                }
            )
    }
}
