// Stand-in for the STOMP client ua.naiksoftware.stomp (StompProtocolAndroid), written for this app: the STOMP 1.2
// frame commands.
package ua.naiksoftware.stomp.client

object StompCommand {
    const val CONNECT = "CONNECT"
    const val CONNECTED = "CONNECTED"
    const val SEND = "SEND"
    const val MESSAGE = "MESSAGE"
    const val SUBSCRIBE = "SUBSCRIBE"
    const val UNSUBSCRIBE = "UNSUBSCRIBE"
    const val RECEIPT = "RECEIPT"
    const val ERROR = "ERROR"
    const val DISCONNECT = "DISCONNECT"
    const val UNKNOWN = "UNKNOWN"
}
