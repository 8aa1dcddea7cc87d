package com.velvitix.android.utils_new

import app.chat.AcknowledgeMessage
import app.chat.Join
import app.chat.Message2
import app.common.data.chat.watch.MessageNew
import app.chat.VideoData
import app.chat.VideoRequest
import app.network.request.RemoveUserRequest
import app.network.response.StatusResponseNew
import app.network.response.VideoResponse
import app.video.dto.VideoRoomData
import app.repository.WatchAndChatRepository
import com.google.gson.Gson
import com.velvitix.android.network.ApiClient
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Singleton holding one socket, one callback and one room at a time; a second connect() replaces
 * all three for every caller.
 */
object SocketCallListener {

    /**
     * Carries the locally generated id so the ack callback can tell which send it answers.
     */
    abstract class MessageAck(val messageId: String) : Ack
    private val service by lazy { WatchAndChatRepository() }
    var socket: Socket? = null
    private var callback: SignalingInterface? = null

    var videoRoom: VideoRoomData? = null
        private set
    private var handlersRegistered = false

    fun connect(signalingInterface: SignalingInterface, videoRoom: VideoRoomData) {
        // Reset so the guarded block below runs again for the socket created in this call.
        handlersRegistered = false
        callback = signalingInterface
        this.videoRoom = videoRoom
        try {
            val opts = IO.Options()
            opts.o = arrayOf("websocket")
            opts.p = false
            socket = IO.socket(ApiClient.urls.testUrl + "/chat", opts)
            socket?.z()
            socket?.e("connect") {

                // Runs on every "connect", outside the guarded block, so the room is re-joined
                // each time; nothing is emitted while videoRoom or its room id is null.
                this.videoRoom?.videoRoom?.let {
                    socket?.emit(
                        "joined", Gson().toJson(
                            Join(
                                AppSession.getInstance().onBoardingResponse?.userData?.id ?: "",
                                it
                            )
                        )
                    )
                }

                // Event handlers are registered once per connect() call, not again on reconnects
                if (!handlersRegistered) {
                    handlersRegistered = true

                    // Fires only on the first "connect" after connect(), not on later ones.
                    signalingInterface.onJoined()
                    socket?.e("status") {
                        "status call() called with: args = ${it.contentToString()}"
                        val status = Gson().fromJson<StatusResponseNew>(
                            it[0].toString(),
                            StatusResponseNew::class.java
                        )
                        // Each status is acknowledged before it reaches the callback.
                        sendAcknowledge(status.messageId)
                        if (status.attachmentType == 4) {
                            if (status.leftUser.userId == AppSession.getInstance().onBoardingResponse?.userData?.id ?: "") {
                            }
                        }
                        callback?.onStatus(status)
                    }
                    socket?.e("new_joined") {
                        "status call() called with: args = ${it.contentToString()}"
                        val status = Gson().fromJson<StatusResponseNew>(
                            it[0].toString(),
                            StatusResponseNew::class.java
                        )
                        sendAcknowledge(status.messageId)
                        callback?.onStatus(status)
                    }
                    socket?.e("pong") {
                        "pong call() called with: args = ${it.contentToString()}"
                    }
                    socket?.e("message") {
                        val message = Gson().fromJson<MessageNew>(
                            it[0].toString(),
                            MessageNew::class.java
                        )
                        sendAcknowledge(message.messageId)
                        dispatchMessage(message)
                        "message call() called with: args = $${message}"

                    }
                    // No acknowledge_msg is sent for video_sync; the CURRENT_DURATION_VIDEO state
                    // goes to onDurationSync and every other state to onVideoSync.
                    socket?.e("video_sync") {
                        val response =
                            Gson().fromJson<VideoResponse>(it[0].toString(), VideoResponse::class.java)
                        "video_sync call() called with: args = $${response.body}"
                        if (response.body.state == BlockType.VideoCommand.CURRENT_DURATION_VIDEO.event) {
                            callback?.onDurationSync(response)
                        } else {
                            callback?.onVideoSync(response)
                        }
                    }
                    socket?.e("remove_user") {
                        val options =
                            Gson().fromJson<StatusResponseNew>(
                                it[0].toString(),
                                StatusResponseNew::class.java
                            )
                        sendAcknowledge(options.messageId)
                        callback?.onRemoveUser(options)
                        "remove_user call() called with: args = ${options}"
                    }
                    // The close_room payload is passed straight to onMessage and, unlike
                    // "message", is not stored through dispatchMessage.
                    socket?.e("close_room") {
                        val option =
                            Gson().fromJson<MessageNew>(it[0].toString(), MessageNew::class.java)
                        sendAcknowledge(option.messageId)
                        callback?.onMessage(option)
                        "remove_user call() called with: args = ${option}"
                    }
                    socket?.e("disconnect") {
                    }
                    socket?.e("error") {
                        "EVENT_ERROR call() called with: args = ${it.contentToString()}"
                    }
                    socket?.e("connect_timeout") {
                        callback?.onErrorMessage("Error 408 Request Time-out")
                    }
                    socket?.e("reconnecting") {
                        // Connection state codes: 0 while reconnecting, 1 once reconnected, -1 on
                        // reconnect error or failure.
                        callback?.onConnectionState(0)
                    }
                    socket?.e("reconnect_attempt") {
                    }
                    socket?.e("reconnect") {
                        callback?.onConnectionState(1)
                    }
                    socket?.e("reconnect_error") {
                        callback?.onConnectionState(-1)
                    }
                    socket?.e("reconnect_failed") {
                        callback?.onConnectionState(-1)
                    }

                }
            }
        } catch (e: Exception) {
            "Exception call() called with: args = $${e}"
        }

    }

    /**
     * The room id comes from AppSession.currentVideoRoom rather than this.videoRoom, so the two
     * must refer to the same room.
     */
    private fun sendAcknowledge(messageId: String) {
        socket?.emit(
            "acknowledge_msg", Gson().toJson(
                AcknowledgeMessage(
                    messageId,
                    AppSession.getInstance().onBoardingResponse?.userData?.id ?: "",
                    AppSession.getInstance().currentVideoRoom?.videoRoom ?: ""
                )
            )
        )
    }

    /**
     * The server date is overwritten with the local receive time before the message is stored.
     */
    private fun dispatchMessage(message: MessageNew) {
        message.date = System.currentTimeMillis()
        service.addNewMessage(message)
    }

    fun sendPing() {
        CoroutineScope(Dispatchers.b()).launch{
            socket?.emit("ping", "ping")
        }
    }

    fun sendMessage(message: String) {

        // This id exists only in the ack object; the Message2 payload does not carry it.
        val messageId = "Watch_" + System.currentTimeMillis()

        CoroutineScope(Dispatchers.b()).launch{
            socket?.emit(
                "text", Gson().toJson(
                    Message2(
                        message,
                        AppSession.getInstance().onBoardingResponse?.userData?.id ?: "",
                        AppSession.getInstance().currentVideoRoom?.videoRoom ?: ""
                    ),
                ),
                object : MessageAck(messageId) {
                    override fun call(vararg args: Any?) {
                        "message_id $messageId ${args.size}"
                    }
                }
            )
        }
    }

    fun handlePlayer(videoData: VideoData) {
        CoroutineScope(Dispatchers.b()).launch{
            socket?.emit(
                "video_sync", Gson().toJson(
                    VideoRequest(
                        AppSession.getInstance().onBoardingResponse?.userData?.id ?: "",
                        videoData,
                        AppSession.getInstance().currentVideoRoom?.videoRoom ?: ""
                    )
                )
            )
        }
    }

    fun adminRemoveUser(watchAndChatMessage: MessageNew) {
        CoroutineScope(Dispatchers.b()).launch{
            socket?.emit(
                "remove_user", Gson().toJson(
                    RemoveUserRequest(
                        AppSession.getInstance().onBoardingResponse?.userData?.id ?: "",
                        watchAndChatMessage.senderId,
                        AppSession.getInstance().currentVideoRoom?.videoRoom ?: ""
                    )
                )
            )
        }
    }

    /**
     * Afterwards socket is null, so every emit in this object does nothing until connect() runs
     * again. videoRoom is kept, and locally stored messages are deleted.
     */
    fun leaveRoom() {
        CoroutineScope(Dispatchers.b()).launch{
            "videoRoom call() called with: args = $${videoRoom?.videoRoom}"
            socket?.B()
            socket?.c("connect")
            socket?.c("disconnect")
            socket?.c("error")
            socket?.c("connect_error")
            socket?.c("connect_timeout")
            socket?.c("pong")
            socket?.c("status")
            socket?.c("message")
            socket?.c("video_sync")
            socket?.c("remove_user")
            socket?.y()
            socket = null

            service.deleteMessage()
        }
    }

    /**
     * Emits on the calling thread, unlike the other senders, and uses this.videoRoom instead of
     * AppSession's room. It does nothing when no room is set.
     */
    fun closeRoom() {
        videoRoom?.videoRoom?.let { roomId ->
            socket?.emit(
                "close_room", Gson().toJson(
                    Join(
                        AppSession.getInstance().onBoardingResponse?.userData?.id ?: "",
                        roomId
                    )
                )
            )
        }
    }

    interface SignalingInterface {
        fun onJoined()
        fun onStatus(response: StatusResponseNew)
        fun onMessage(response: MessageNew)
        fun onVideoSync(response: VideoResponse)
        fun onDurationSync(response: VideoResponse)
        fun onErrorMessage(error: String)
        fun onRemoveUser(response: StatusResponseNew)
        /**
         * Receives 0 while reconnecting, 1 after a reconnect, and -1 when reconnecting errors or
         * gives up.
         */
        fun onConnectionState(
            isReconnecting: Int
        )
    }
}
