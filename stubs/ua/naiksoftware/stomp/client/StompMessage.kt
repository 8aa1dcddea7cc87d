// Stand-in for the STOMP client ua.naiksoftware.stomp (StompProtocolAndroid), written for this app: one STOMP 1.2
// frame, written and read as the spec says (command line, header lines, blank line, body, NUL; header values
// escaped except in CONNECT/CONNECTED; content-length honoured when reading).
package ua.naiksoftware.stomp.client

import ua.naiksoftware.stomp.StompHeader

class StompMessage(val stompCommand: String, val stompHeaders: List<StompHeader>?, val payload: String?) {

    /** The value of the first header named [key] (the one that counts, per STOMP 1.2), or null. */
    fun findHeader(key: String): String? = stompHeaders?.firstOrNull { it.key == key }?.value

    /** The frame as sent on the wire, NUL-terminated. */
    fun compile(): String = buildString {
        val escape = stompCommand != StompCommand.CONNECT && stompCommand != StompCommand.CONNECTED
        append(stompCommand).append('\n')
        stompHeaders?.forEach {
            append(if (escape) escape(it.key) else it.key).append(':').append(if (escape) escape(it.value) else it.value).append('\n')
        }
        append('\n')
        payload?.let { append(it) }
        append('\u0000')
    }

    override fun toString() = "StompMessage{command=$stompCommand, headers=$stompHeaders, payload=$payload}"

    companion object {
        /** The first frame in [data], or an UNKNOWN frame when there is none (e.g. a heart-beat). */
        @JvmStatic
        fun from(data: String?): StompMessage = parseAll(data ?: "").firstOrNull() ?: StompMessage(StompCommand.UNKNOWN, null, data)

        /** Every frame in one WebSocket message; bare EOLs between frames are heart-beats and are skipped. */
        internal fun parseAll(data: String): List<StompMessage> {
            val frames = ArrayList<StompMessage>()
            var i = 0
            while (true) {
                while (i < data.length && (data[i] == '\n' || data[i] == '\r' || data[i] == '\u0000')) i++
                if (i >= data.length) return frames
                val headEnd = Regex("\r?\n\r?\n").find(data, i) ?: return frames
                val head = data.substring(i, headEnd.range.first).split('\n').map { it.removeSuffix("\r") }
                val command = head[0]
                val unescape = command != StompCommand.CONNECT && command != StompCommand.CONNECTED
                val headers = head.drop(1).filter { it.contains(':') }.map {
                    val key = it.substringBefore(':')
                    val value = it.substringAfter(':')
                    if (unescape) StompHeader(unescape(key), unescape(value)) else StompHeader(key, value)
                }
                val bodyStart = headEnd.range.last + 1
                val length = headers.firstOrNull { it.key == StompHeader.CONTENT_LENGTH }?.value?.trim()?.toIntOrNull()
                val body: String
                if (length != null) {
                    val bytes = data.substring(bodyStart).toByteArray(Charsets.UTF_8)
                    body = String(bytes, 0, minOf(length, bytes.size), Charsets.UTF_8)
                    i = bodyStart + body.length + 1
                } else {
                    val end = data.indexOf('\u0000', bodyStart).let { if (it < 0) data.length else it }
                    body = data.substring(bodyStart, end)
                    i = end + 1
                }
                frames += StompMessage(command, headers, body)
            }
        }

        private fun escape(s: String) = s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c")

        private fun unescape(s: String): String {
            if (!s.contains('\\')) return s
            val out = StringBuilder()
            var i = 0
            while (i < s.length) {
                val c = s[i]
                if (c == '\\' && i + 1 < s.length) {
                    out.append(when (s[i + 1]) { 'r' -> '\r'; 'n' -> '\n'; 'c' -> ':'; else -> s[i + 1] })
                    i += 2
                } else {
                    out.append(c); i++
                }
            }
            return out.toString()
        }
    }
}
