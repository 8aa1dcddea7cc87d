/*
 * Builds Realtime Database child listeners that keep ChatFragViewModel's messages in step with the
 * remote list. Added and changed children both go to getMessageFromFireBase with the stored
 * Application, while removed children are decoded and deleted through the repository. Moves and
 * cancellations are ignored.
 */
package com.velvitix.android.viewModel

import android.app.Application
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.velvitix.android.data.remote.chat.Message

class MessageListenerProvider(
    private val viewModel: ChatFragViewModel,
    private val application: Application
) : () -> ChildEventListener {

    /**
     * Each call returns a new listener object, so every registration gets its own instance.
     */
    override fun invoke(): ChildEventListener {
        val childEventListener = object : ChildEventListener {
            // A changed child takes the same path as a new one, so getMessageFromFireBase handles
            // both inserts and updates.
            override fun onChildChanged(snapShot: DataSnapshot, previousChildName: String?) {
                try {
                    viewModel.getMessageFromFireBase(snapShot,application)
                } catch (exception: DatabaseException) {
                }
            }

            override fun onChildAdded(snapShot: DataSnapshot, previousChildName: String?) {
                try {
                    viewModel.getMessageFromFireBase(snapShot,application)
                } catch (exception: DatabaseException) {
                }
            }

            override fun onChildRemoved(snapShot: DataSnapshot) {
                try {
                    // A child that decodes to null is skipped; a DatabaseException from decoding
                    // is caught so one bad child does not escape the callback.
                    snapShot.getValue(Message::class.java)?.let { viewModel.chatRepository.deleteMessage(message = it) }
                } catch (exception: DatabaseException) {
                }
            }
            override fun onChildMoved(snapShot: DataSnapshot, previousChildName: String?) {

            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        }
        return childEventListener

    }
}
