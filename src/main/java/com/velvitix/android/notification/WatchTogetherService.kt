/*
 * Keeps the session's onGoingCall flag set for as long as the service lives and does no work on
 * start. When it is destroyed or its task is removed, it clears the flag and shuts down the shared
 * call socket.
 */
package com.velvitix.android.notification

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.SocketCallListener

class WatchTogetherService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        ServiceLocator.sessionComponent.onGoingCall = true
    }

    override fun onDestroy() {
        ServiceLocator.sessionComponent.onGoingCall = false
        disconnectCall()
        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        ServiceLocator.sessionComponent.onGoingCall = false
        disconnectCall()
        stopSelf()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_NOT_STICKY
    }


    /**
     * Both calls are skipped when no socket exists.
     */
    private fun disconnectCall(){
        SocketCallListener.socket?.off()
        SocketCallListener.socket?.disconnect()

        "videoRoom call() called with: args = $".plus(SocketCallListener.videoRoom?.videoRoom ?: "")
    }
}
