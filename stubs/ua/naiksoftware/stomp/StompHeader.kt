// Stand-in for the STOMP client ua.naiksoftware.stomp (StompProtocolAndroid), written for this app: one frame header
// and the header names STOMP 1.2 defines.
package ua.naiksoftware.stomp

class StompHeader(val key: String, val value: String) {
    override fun toString() = "$key:$value"

    companion object {
        const val VERSION = "accept-version"
        const val HEART_BEAT = "heart-beat"
        const val HOST = "host"
        const val DESTINATION = "destination"
        const val CONTENT_TYPE = "content-type"
        const val CONTENT_LENGTH = "content-length"
        const val MESSAGE_ID = "message-id"
        const val RECEIPT = "receipt"
        const val ID = "id"
        const val ACK = "ack"
        const val SUBSCRIPTION = "subscription"
    }
}
