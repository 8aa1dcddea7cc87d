/*
 * Socket.IO listener registered for the status event; it ignores every payload.
 */
package app.audio.signalling

import io.socket.emitter.Emitter

internal object ConnectStatusListener : Emitter.Listener {
    override fun call(vararg args: Any?) {
    }
}
