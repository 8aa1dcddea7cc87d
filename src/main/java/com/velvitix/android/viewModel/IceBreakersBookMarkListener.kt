/*
 * Mirrors a Firestore document of ice-breaker bookmarks into the local bookmark store. Each
 * snapshot event hands the document to an IO coroutine that walks its fields. Each field key is
 * used as a bookmark id and the string form of its value as the second BookMark argument. A row is
 * inserted only when the DAO has no entry for that key yet. Existing local entries stay unchanged,
 * and fields removed remotely are not deleted here.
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

internal class IceBreakersBookMarkListener constructor(private val viewModel: ChatFragViewModel) :
    EventListener<DocumentSnapshot> {
    override fun onEvent(value: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        // Null snapshots and documents that do not exist are ignored, and the error argument is
        // never read.
        value?.takeIf { it.exists() }?.let { documentSnapshot ->
            CoroutineScope(Dispatchers.IO).launch {
                // For example, a new field "m1" holding 42 becomes BookMark("m1", "42", current
                // time, the FIRESTORE_ICEBREAKERS type).
                documentSnapshot.data?.entries?.forEach { iterator ->

                    viewModel.chatRepository.bookMarkDao.getBookMarkMessage(iterator.key)
                        ?: run {
                            // The timestamp is the local insert time, not anything read from
                            // Firestore.
                            viewModel.chatRepository.addBookmark(
                                BookMark(
                                    iterator.key,
                                    iterator.value.toString(),
                                    System.currentTimeMillis(),
                                    BookMarkEnum.FIRESTORE_ICEBREAKERS.bookMarkType
                                )
                            )


                        }

                }

            }
        }
    }
}
