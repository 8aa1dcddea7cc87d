/*
 * Each call builds a new Firebase child listener that keeps the local message store in step with a
 * remote list. Added and changed children both go through the view model's snapshot parser, and
 * removed children are deleted by id.
 */
package app.viewmodel

import android.app.Application
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.velvitix.android.data.remote.chat.Message

class MessageChildListenerFactory(
    private val viewModel: ChatFragViewModel,
    private val application: Application
) : () -> MessageChildListenerFactory.MessageChildListener {
    override fun invoke(): MessageChildListener = MessageChildListener()

    /**
     * This is an inner class, so every listener uses the factory's view model and application.
     */
    inner class MessageChildListener : ChildEventListener {
        override fun onChildAdded(
            snapshot: DataSnapshot,
            previousChildName: String?
        ) {
            // A DatabaseException, which Firebase throws when a snapshot cannot be converted, is
            // swallowed, so the bad child is skipped and later events still arrive.
            try {
                viewModel.parseMessageFromSnapshot(snapshot, application)
            } catch (e: DatabaseException) {
                // ignored
            }
        }

        override fun onChildChanged(
            snapshot: DataSnapshot,
            previousChildName: String?
        ) {
            try {
                viewModel.parseMessageFromSnapshot(snapshot, application)
            } catch (e: DatabaseException) {
                // ignored
            }
        }

        // The removed child's message is deleted from the local store by its id. Snapshots that
        // convert to null are skipped.
        override fun onChildRemoved(snapshot: DataSnapshot) {
            try {
                snapshot.getValue(Message::class.java)?.also { message ->
                    viewModel.getChatRepository().deleteById(message.id)
                }
            } catch (e: DatabaseException) {
                // ignored
            }
        }

        // Order changes and cancellation are ignored.
        override fun onChildMoved(
            snapshot: DataSnapshot,
            previousChildName: String?
        ) = Unit

        override fun onCancelled(error: DatabaseError) = Unit
    }
}
