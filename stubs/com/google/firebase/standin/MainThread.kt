// Stand-in support shared by the Firebase Auth, Realtime Database and Cloud Firestore stand-ins,
// written for this app: in-memory, not the real clients.
package com.google.firebase.standin

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

/** Runs [block] on the main looper, where the real clients deliver events and complete tasks. */
internal fun postToMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

/** A task that succeeds with [result] once the main looper runs. */
internal fun <T> completeOnMain(result: T?): Task<T> {
    val source = TaskCompletionSource<T>()
    postToMain { source.setResult(result) }
    return source.task
}

/** A task that fails with [error] once the main looper runs. */
internal fun <T> failOnMain(error: Exception): Task<T> {
    val source = TaskCompletionSource<T>()
    postToMain { source.setException(error) }
    return source.task
}
