package app.audio.signalling;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;

/**
 * A PeerConnection.Observer that does nothing on each callback; the call screens and the rooms
 * view model subclass it and override only the events they handle. Written in Java so that
 * subclasses may override with either nullability.
 */
public class PeerConnectionObserver implements PeerConnection.Observer {

    /** The label the caller gives this observer, e.g. "localPeerCreation". */
    protected final String tag;

    public PeerConnectionObserver(String tag) {
        this.tag = tag;
    }

    public void onSignalingChange(PeerConnection.SignalingState newState) {
    }

    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
    }

    public void onStandardizedIceConnectionChange(PeerConnection.IceConnectionState newState) {
    }

    public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
    }

    public void onIceConnectionReceivingChange(boolean receiving) {
    }

    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
    }

    public void onIceCandidate(IceCandidate candidate) {
    }

    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    public void onAddStream(MediaStream stream) {
    }

    public void onRemoveStream(MediaStream stream) {
    }

    public void onDataChannel(DataChannel dataChannel) {
    }

    public void onRenegotiationNeeded() {
    }

    public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
    }

    public void onTrack(RtpTransceiver transceiver) {
    }
}
