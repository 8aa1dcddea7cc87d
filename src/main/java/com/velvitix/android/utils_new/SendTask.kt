/*
 * Writes one message line to the shared socket writer on whatever thread runs it, and skips it
 * when no writer is set.
 */
package com.velvitix.android.utils_new

import android.util.Log

/**
 * Separate task for sending messages
 */
internal class SendTask(private val Message: String) : Runnable {
    override fun run() {
        if (SocketClient.writer != null) {
            Log.v(SocketClient.TAG, "Sending: $Message")
            SocketClient.writer?.println(Message)
            SocketClient.writer?.flush()
        }
    }
}
