package com.velvitix.android.utils_new

import android.os.NetworkOnMainThreadException
import android.util.Log
import app.audio.signalling.SignallingConstants
import com.velvitix.android.network.ApiClient
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

/**
class which takes care of creating a Tcp connection and receiving/sending messages
 */
object SocketClient {
    internal val TAG = SignallingConstants::class.java.simpleName

    @Volatile
    private var connectionStatus = false //socket status

    private var listener: MessageListener? = null

    internal var writer: PrintWriter? = null
    private var reader: BufferedReader? = null
    private var serverMessage: String? = null

    /**
     * Public method for sending the message via OutputStream object on a separate thread.
     * @param message the message to send
     */
    fun send(message: String) {
        // A new thread per call keeps network writes off the caller's thread, but separate calls
        // are not guaranteed to reach the server in the order they were made.
        val sendTask = SendTask(message)
        Thread(sendTask).start()
    }

    /**
     * Close the connection and release the members
     */
    fun disconnect() {
        // The listener is cleared first so no further onMessage callbacks arrive once disconnect
        // starts.
        listener = null
        closeConnection()
    }

    fun setListener(listener: MessageListener) {
        this.listener = listener
    }

    fun connect() {
        // connect blocks until the connection ends. The flag is set before the socket opens, so a
        // second call made meanwhile returns at once.
        if(connectionStatus) return
        connectionStatus = true

        try {
            val address = InetAddress.getByName(ApiClient.audioSocketHost)
            val socket = Socket()
            // Waits at most 5000 ms to connect; a timeout or unreachable host throws and is
            // swallowed by the outer catch.
            socket.connect(
                InetSocketAddress(address, 12345),
                5000
            )
            socket.keepAlive = true

            try {

                // create a BufferedWriter for sending the outgoing messages
                this.writer =
                    PrintWriter(BufferedWriter(OutputStreamWriter(socket.getOutputStream()!!)))

                // create a BufferedReader to read in the incoming messages
                this.reader = BufferedReader(InputStreamReader(socket.getInputStream()!!), 96)

                // keep reading incoming lines while connected
                while (connectionStatus) {
                    readIncomingLine()
                    if (serverMessage == null) {
                        // end of stream: the server closed the connection
                        connectionStatus = false
                    }
                }
                Log.v(TAG, "S: Received Message: '" + serverMessage + "'")


            } catch (e: Exception) {
                // errors while talking to the server are ignored
                connectionStatus = false
            } finally {
                // Runs whether the read loop ends normally or throws.
                socket.close()
            }
        } catch (e: Exception) {
            // connection errors are ignored
            connectionStatus = false
        }
    }

    private fun readIncomingLine() {
        // After closeConnection the reader is null, so this yields null and no callback is made.
        val line = reader?.readLine()
        serverMessage = line
        if (line != null) {
            listener?.onMessage(line)
        }
    }

    private fun closeConnection() {
        if (connectionStatus) {
            // Cleared before closing so the loop in connect exits once its current readLine
            // returns.
            connectionStatus = false
            try {
                if (writer != null) {
                    writer?.flush()
                    writer?.close()
                }
            } catch (e: NetworkOnMainThreadException) {
                // closing from the main thread is ignored
            } finally {
                // Fields are reset even when closing the writer throws.
                listener = null
                reader = null
                writer = null
                serverMessage = null
            }
        }
    }

    /**
     * Receives the messages coming from the server
     */
    interface MessageListener {

        /**
         * Called for each line received from the server
         */
        fun onMessage(message: String)
    }
}
