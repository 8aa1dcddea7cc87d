// Stand-in for WebRTC's Java API (org.webrtc, the media engine), written for this app: the stats report that
// PeerConnection.getStats delivers (a transport entry, and an audioLevel 0.0 entry per audio track: silence).
package org.webrtc

class RTCStats(
    val timestampUs: Double,
    val type: String,
    val id: String,
    val members: Map<String, Any>,
)

class RTCStatsReport(val timestampUs: Double, val statsMap: Map<String, RTCStats>)

fun interface RTCStatsCollectorCallback {
    fun onStatsDelivered(report: RTCStatsReport)
}
