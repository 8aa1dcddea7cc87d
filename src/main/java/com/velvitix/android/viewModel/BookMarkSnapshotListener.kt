/*
 * Copies bookmarks from a Firestore document into the local bookmark store whenever the document
 * changes. Each field of the document is read as a message id mapped to a timestamp, and the
 * ChatFragViewModel's repository is used both to check for an existing local copy and to insert a
 * new one, so a bookmark already stored locally is left untouched.
 */
package com.velvitix.android.viewModel

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.velvitix.android.DataModels.BookMark.BookMark
import com.velvitix.android.Utils.Enum.BookMarkEnum
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BookMarkSnapshotListener(private val viewModel: ChatFragViewModel) : EventListener<DocumentSnapshot> {
    override fun onEvent(snapShot: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        // When the snapshot is null or the document does not exist, no work is started.
        if(snapShot!=null && snapShot.exists()){
            // The lookups and inserts run on a coroutine on the IO dispatcher, not on the thread
            // that delivered the event.
            CoroutineScope(Dispatchers.IO).launch {
                snapShot.data?.let{
                    // Store every remote bookmark that is not yet in the local database
                    for ((messageId, timeStamp) in it.entries) {
                        if(viewModel.chatRepository.getBookMarkDao().getBookMarkMessage(messageId) == null){
                            // The remote value is stored as text through toString, so a numeric
                            // value 1700 becomes "1700", while the third argument records the
                            // local time of insertion.
                            viewModel.chatRepository.addBookmark(BookMark(messageId, timeStamp.toString(),
                                System.currentTimeMillis(),
                                BookMarkEnum.FIRESTORE_USER_BOOKMARK.bookMarkType))
                        }
                    }
                }
            }
        }
    }
}
