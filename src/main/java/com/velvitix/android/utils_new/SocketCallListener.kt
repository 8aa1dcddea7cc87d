/*
 * Keeps one Socket.IO connection to the chat namespace for a watch-together room and links it to a
 * single SignalingInterface listener. connect() must be called first: it stores the listener and
 * room, replaces any earlier socket, and on the first connect event registers the server-event
 * handlers. Those handlers parse the first argument with Gson, send acknowledge_msg for most
 * events, and forward the result to the listener or, for chat messages, to WatchAndChatRepository.
 * The send methods emit JSON payloads built from the session's user id and room id, mostly on
 * Dispatchers.IO coroutines. leaveRoom() tears the socket down and clears stored messages, while
 * socket, callback and videoRoom are process-wide state shared by every caller of this object.
 */
package com.velvitix.android.utils_new

import app.chat.AcknowledgeMessage
import app.chat.Join
import app.chat.Message
import app.chat.WatchAndChatMessage
import app.chat.VideoData
import app.chat.VideoRequest
import app.network.request.RemoveUserRequest
import app.network.response.StatusResponseNew
import app.network.response.VideoResponse
import app.video.dto.VideoRoomData
import app.repository.WatchAndChatRepository
import com.google.gson.Gson
import com.velvitix.android.network.ApiClient
import com.velvitix.android.utils_new.chatevents.VideoCommand
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object SocketCallListener {

    /**
     * Socket.IO acknowledgement callback that carries the locally generated id of the emitted
     * message, so the callback body can refer to it.
     */
    abstract class MessageAck(val messageId: String) : Ack
    /**
     * Created on first use, which is the first chat message stored or the first leaveRoom()
     * coroutine.
     */
    private val service by lazy { WatchAndChatRepository() }
    /**
     * Replaced on every connect() and set to null by leaveRoom() only when it still holds the
     * socket being torn down.
     */
    var socket: Socket? = null
    /**
     * The handlers read this field, not the connect() parameter, so they call whichever listener
     * the latest connect() stored.
     */
    private var callback: SignalingInterface? = null

    var videoRoom: VideoRoomData? = null
        private set
    /**
     * Gates handler registration so that reconnects, which fire connect again on the same socket,
     * do not add duplicate listeners.
     */
    private var handlersRegistered = false

    fun connect(signalingInterface: SignalingInterface, videoRoom: VideoRoomData) {
        // Reset first so that the new socket's first connect event registers its own handlers.
        handlersRegistered = false
        callback = signalingInterface
        this.videoRoom = videoRoom
        try {
            val opts = IO.Options()
            // Only the WebSocket transport is used and upgrade is off, so no polling connection is
            // opened first.
            opts.transports = arrayOf("websocket")
            opts.upgrade = false
            // The old socket's listeners are removed before it disconnects, so its disconnect and
            // reconnect events cannot reach the new listener.
            socket?.off()
            socket?.disconnect()
            socket = IO.socket(ApiClient.testUrl + "/chat", opts)
            socket?.connect()
            // Runs on the first connect and again after every automatic reconnect, so the server
            // is told about the join each time.
            socket?.on("connect") {

                // Nothing is emitted when no room id is set; a missing user id is sent as an empty
                // string.
                this.videoRoom?.videoRoom?.let {
                    socket?.emit(
                        "joined", Gson().toJson(
                            Join(
                                ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "",
                                it
                            )
                        )
                    )
                }

                // Event handlers are registered once per connect() call, not again on reconnects
                if (!handlersRegistered) {
                    handlersRegistered = true

                    // Uses the parameter rather than callback and runs only on the first connect,
                    // never after a reconnect.
                    signalingInterface.onJoined()
                    socket?.on("status") {
                        "status call() called with: args = ${it.contentToString()}"
                        // Every inbound handler reads only the first argument, and the
                        // acknowledgement is sent before the listener runs.
                        val status = Gson().fromJson<StatusResponseNew>(
                            it[0].toString(),
                            StatusResponseNew::class.java
                        )
                        sendAcknowledge(status.messageId)
                        if (status.attachmentType == 4) {
                            if (status.leftUser?.userId == ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "") {
                            }
                        }
                        callback?.onStatus(status)
                    }
                    socket?.on("new_joined") {
                        "status call() called with: args = ${it.contentToString()}"
                        val status = Gson().fromJson<StatusResponseNew>(
                            it[0].toString(),
                            StatusResponseNew::class.java
                        )
                        sendAcknowledge(status.messageId)
                        callback?.onStatus(status)
                    }
                    socket?.on("pong") {
                        "pong call() called with: args = ${it.contentToString()}"
                    }
                    socket?.on("message") {
                        val message = Gson().fromJson<WatchAndChatMessage>(
                            it[0].toString(),
                            WatchAndChatMessage::class.java
                        )
                        sendAcknowledge(message.messageId)
                        // Chat messages are stored through the repository and are not passed to
                        // the listener.
                        dispatchMessage(message)
                        "message call() called with: args = $${message}"

                    }
                    // No acknowledge_msg is sent for video sync events.
                    socket?.on("video_sync") {
                        val response =
                            Gson().fromJson<VideoResponse>(it[0].toString(), VideoResponse::class.java)
                        "video_sync call() called with: args = $${response.body}"
                        // A body whose state equals the current-duration command goes to
                        // onDurationSync; any other state, or a null body, goes to onVideoSync.
                        if (response.body?.state == VideoCommand.CURRENT_DURATION_VIDEO.event) {
                            callback?.onDurationSync(response)
                        } else {
                            callback?.onVideoSync(response)
                        }
                    }
                    socket?.on("remove_user") {
                        val options =
                            Gson().fromJson<StatusResponseNew>(
                                it[0].toString(),
                                StatusResponseNew::class.java
                            )
                        sendAcknowledge(options.messageId)
                        callback?.onRemoveUser(options)
                        "remove_user call() called with: args = ${options}"
                    }
                    // Room closure is parsed as a chat message and delivered through onMessage,
                    // which is the only handler that calls it.
                    socket?.on("close_room") {
                        val option =
                            Gson().fromJson<WatchAndChatMessage>(it[0].toString(), WatchAndChatMessage::class.java)
                        sendAcknowledge(option.messageId)
                        callback?.onMessage(option)
                        "remove_user call() called with: args = ${option}"
                    }
                    socket?.on("disconnect") {
                    }
                    socket?.on("error") {
                        "EVENT_ERROR call() called with: args = ${it.contentToString()}"
                    }
                    socket?.on("connect_timeout") {
                        // The listener gets this fixed text whatever the event's arguments hold.
                        callback?.onErrorMessage("Error 408 Request Time-out")
                    }
                    socket?.on("reconnecting") {
                        callback?.onConnectionState(0)
                    }
                    socket?.on("reconnect_attempt") {
                    }
                    socket?.on("reconnect") {
                        callback?.onConnectionState(1)
                    }
                    socket?.on("reconnect_error") {
                        callback?.onConnectionState(-1)
                    }
                    socket?.on("reconnect_failed") {
                        callback?.onConnectionState(-1)
                    }

                }
            }
        } catch (e: Exception) {
            "Exception call() called with: args = $${e}"
        }

    }

    /**
     * The room id comes from sessionComponent.videoRoomData rather than this.videoRoom, so the two
     * must refer to the same room.
     */
    private fun sendAcknowledge(messageId: String?) {
        socket?.emit(
            "acknowledge_msg", Gson().toJson(
                AcknowledgeMessage(
                    messageId ?: "",
                    ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "",
                    ServiceLocator.sessionComponent.videoRoomData?.videoRoom ?: ""
                )
            )
        )
    }

    private fun dispatchMessage(message: WatchAndChatMessage) {
        // The stored timestamp is the local receive time and overwrites whatever date the server
        // sent.
        message.date = System.currentTimeMillis()
        service.addNewMessage(message)
    }

    fun sendPing() {
        // Each call launches a new coroutine in its own scope, so the emit runs off the calling
        // thread.
        CoroutineScope(Dispatchers.IO).launch{
            socket?.emit("ping", "ping")
        }
    }

    /**
     * Two sends in the same millisecond share an ack id. For example, a clock value of 1234 gives
     * Watch_1234 for both.
     */
    fun sendMessage(message: String) {

        // This id exists only in the ack object; the Message payload does not carry it.
        val messageId = "Watch_" + System.currentTimeMillis()

        CoroutineScope(Dispatchers.IO).launch{
            socket?.emit(
                "text", Gson().toJson(
                    Message(
                        message,
                        ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "",
                        ServiceLocator.sessionComponent.videoRoomData?.videoRoom ?: ""
                    ),
                ),
                object : MessageAck(messageId) {
                    // The server's acknowledgement arrives here with its arguments; only messageId
                    // and the argument count are used.
                    override fun call(vararg args: Any?) {
                        "message_id $messageId ${args.size}"
                    }
                }
            )
        }
    }

    /**
     * Wraps the player state with the session user id and room id and emits it as video_sync.
     */
    fun handlePlayer(videoData: VideoData) {
        CoroutineScope(Dispatchers.IO).launch{
            socket?.emit(
                "video_sync", Gson().toJson(
                    VideoRequest(
                        ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "",
                        videoData,
                        ServiceLocator.sessionComponent.videoRoomData?.videoRoom ?: ""
                    )
                )
            )
        }
    }

    /**
     * Asks the server to remove the sender of the given message from the session's room, with the
     * current user as the requester.
     */
    fun adminRemoveUser(watchAndChatMessage: WatchAndChatMessage) {
        CoroutineScope(Dispatchers.IO).launch{
            socket?.emit(
                "remove_user", Gson().toJson(
                    RemoveUserRequest(
                        ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "",
                        watchAndChatMessage.senderId,
                        ServiceLocator.sessionComponent.videoRoomData?.videoRoom ?: ""
                    )
                )
            )
        }
    }

    fun leaveRoom() {
        // The socket is captured before the launch, so a connect() that runs before the coroutine
        // cannot have its new socket closed.
        val leaving = socket
        CoroutineScope(Dispatchers.IO).launch{
            val socket = leaving
            "videoRoom call() called with: args = $${videoRoom?.videoRoom}"
            // Disconnects first, then detaches the listed listeners, then closes the socket.
            socket?.disconnect()
            socket?.off("connect")
            socket?.off("disconnect")
            socket?.off("error")
            socket?.off("connect_error")
            socket?.off("connect_timeout")
            socket?.off("pong")
            socket?.off("status")
            socket?.off("message")
            socket?.off("video_sync")
            socket?.off("remove_user")
            socket?.close()
            // The identity check leaves a socket created by a later connect() in place.
            if (SocketCallListener.socket === socket) SocketCallListener.socket = null

            // Locally stored messages are cleared only after the socket has been closed.
            service.deleteMessage()
        }
    }

    /**
     * Emits on the calling thread, unlike the other senders, and uses this.videoRoom instead of
     * sessionComponent's room. It does nothing when no room is set.
     */
    fun closeRoom() {
        videoRoom?.videoRoom?.let { roomId ->
            socket?.emit(
                "close_room", Gson().toJson(
                    Join(
                        ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "",
                        roomId
                    )
                )
            )
        }
    }

    /**
     * Implemented by the caller of connect(); its methods are invoked from Socket.IO's event
     * threads, so implementations that touch the UI need to switch threads.
     */
    interface SignalingInterface {
        fun onJoined()
        fun onStatus(response: StatusResponseNew)
        fun onMessage(response: WatchAndChatMessage)
        fun onVideoSync(response: VideoResponse)
        fun onDurationSync(response: VideoResponse)
        fun onErrorMessage(error: String)
        fun onRemoveUser(response: StatusResponseNew)
        /**
         * The value is 0 while reconnecting, 1 once reconnected, and -1 after a failed attempt or
         * when retries are exhausted.
         */
        fun onConnectionState(
            isReconnecting: Int
        )
    }
}
