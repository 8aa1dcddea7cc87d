/*
 * Socket.IO listener registered for the joined event; it ignores every payload.
 */
package app.audio.signalling

import io.socket.emitter.Emitter

internal object JoinedLogListener : Emitter.Listener {
    override fun call(vararg args: Any?) {
    }
}
