/*
 * Keeps the session's chat count limit in step with a Realtime Database value by decoding each new
 * value and handing it to sessionManager.
 */
package com.velvitix.android.viewModel

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.ValueEventListener
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.chat.chatCount.ChatCountRemaining

class ChatCountRemainingListener : ValueEventListener {
    override fun onDataChange(snapShot: DataSnapshot) {
        try {
            // A snapshot with no data decodes to null, which is passed on as is; a value that
            // cannot be decoded throws DatabaseException, which is caught so the previous limit
            // stays.
            val chatCount = snapShot.getValue(ChatCountRemaining::class.java)
            sessionManager.setChatCountLimit(chatCount)
        } catch (exception: DatabaseException) {
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {

    }

}
