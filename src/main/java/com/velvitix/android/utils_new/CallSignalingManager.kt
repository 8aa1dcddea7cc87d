/*
 * Listens to Firebase Realtime Database nodes under callsignaling, turns their changes into
 * LiveData that call screens observe, and writes a few status values back. Each start method
 * attaches one listener to a user-keyed node and keeps it, so stopCallSignalingListeners can
 * detach it from the same path. The candidate, sdp and request nodes are keyed by the onboarding
 * user id, callskipping by the player id, and ondisconnect by the matched partner's id. Every
 * start and stop method returns early when its id is missing. resetLiveData swaps in fresh
 * holders, so observers must reattach after it.
 */
package com.velvitix.android.utils_new

import android.util.Base64
import androidx.lifecycle.MutableLiveData
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.velvitix.android.dataModels.audio_call.AudioToVideoRequest
import com.velvitix.android.dataModels.audio_call.CallSkipping
import com.velvitix.android.dataModels.audio_call.MySDPModel
import org.webrtc.SessionDescription

object CallSignalingManager {

    class CandidateListener : ValueEventListener {
        /**
         * Firebase delivers these callbacks on the main thread, which is why the listeners set
         * LiveData values directly instead of posting them. A null value, as when the node is
         * deleted, is ignored, so the last candidate stays in the LiveData.
         */
        override fun onDataChange(data: DataSnapshot) {
            if (data.value != null) {
                data.value.toString()
                candidateLiveData.value = data.value.toString()
            }
        }

        override fun onCancelled(error: DatabaseError) {}
    }

    class RequestListener : ValueEventListener {
        override fun onDataChange(data: DataSnapshot) {
            if (data.value != null && data.exists()) {
                val audioToVideoRequest: AudioToVideoRequest? =
                    data.getValue(AudioToVideoRequest::class.java)

                // The two fallbacks differ, so when both ids are missing the comparison fails and
                // nothing is published. Requests carrying another match's id are dropped the same
                // way.
                val myCurrentMatchId = ServiceLocator.sessionComponent.callData?.matchId ?: "123"
                val requestMatchID = audioToVideoRequest?.match_id ?: "321"

                if (myCurrentMatchId == requestMatchID) {
                    val requestType = audioToVideoRequest?.request_type ?: ""
                    requestTypeLiveData.value = requestType
                }

            }
        }

        override fun onCancelled(error: DatabaseError) {}
    }

    class DisconnectListener : ValueEventListener {
        override fun onDataChange(data: DataSnapshot) {
            if (data.value != null && data.exists()) {
                disconnectLiveData.value = data.value.toString()
            }
        }

        override fun onCancelled(error: DatabaseError) {}
    }

    class SdpListener(private val sessionId: String) : ValueEventListener {
        override fun onDataChange(data: DataSnapshot) {
            if (data.value != null && data.exists()) {
                // Every new SDP first marks this user's own ondisconnect status as connecting.
                // This write happens before parsing, so it still goes out if decoding or parsing
                // later throws.
                val updateUserStatus = hashMapOf("ondisconnect" to "connecting" as Any)
                ServiceLocator.databaseReference.child("callsignaling")
                    .child(sessionId).updateChildren(updateUserStatus)

                data.value.toString()
                // The SDP arrives as Base64-encoded JSON
                val valueBytes = Base64.decode(data.value.toString(), Base64.NO_WRAP)
                val gson = Gson()
                val sdp = gson.fromJson(String(valueBytes), MySDPModel::class.java)

                // The decoded JSON only picks the route; the LiveData receives the still-encoded
                // string. WebRTC's canonical form is lowercase, so a payload type of "answer" goes
                // to answerLiveData and anything else, including "offer", goes to offerLiveData.
                if (sdp.payload.type == SessionDescription.Type.ANSWER.canonicalForm()) {
                    data.value.toString()
                    answerLiveData.value = data.value.toString()
                } else {
                    offerLiveData.value = data.value.toString()
                }
            }
        }

        override fun onCancelled(error: DatabaseError) {}
    }

    class CallSkippingListener : ValueEventListener {
        override fun onDataChange(data: DataSnapshot) {
            if (data.value != null && data.exists()) {
                "pppppp ${data.value}"
                callSkippingLiveData.value = data.getValue(CallSkipping::class.java)
            }
        }

        override fun onCancelled(error: DatabaseError) {}
    }

    /**
     * These three are var so resetLiveData can replace them. The listeners read the field at each
     * event, so new values go to whichever instance is current.
     */
    var candidateLiveData: MutableLiveData<String> = MutableLiveData()
    var answerLiveData: MutableLiveData<String> = MutableLiveData()
    var offerLiveData: MutableLiveData<String> = MutableLiveData()

    val disconnectLiveData: MutableLiveData<String> = MutableLiveData()
    val callSkippingLiveData: MutableLiveData<CallSkipping?> = MutableLiveData()

    private var candidateListener: ValueEventListener? = null
    private var sdpListener: ValueEventListener? = null
    private var audioLogsListener: ValueEventListener? = null
    private var audioLogsSecondListener: ValueEventListener? = null
    private var callSkippingListener: ValueEventListener? = null
    private var disconnectListener: ValueEventListener? = null
    private var disconnectRef: DatabaseReference? = null

    private var requestListener: ValueEventListener? = null
    /**
     * Replaceable through setRequestTypeLiveData, which lets a caller supply the holder that
     * RequestListener writes into.
     */
    var requestTypeLiveData = MutableLiveData<String>()
        private set

    private var audioMatchListener: ValueEventListener? = null

    /**
     * Keyed by the player id rather than the onboarding id used by the other listeners;
     * stopCallSignalingListeners removes it from the same player-id path.
     */
    fun startCallSkippingListener() {

        val userId = ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: return

        callSkippingListener = ServiceLocator.databaseReference.child("callsignaling")
            .child(userId).child("callskipping").addValueEventListener(CallSkippingListener())
    }

    fun startCandidateListener() {

        val userId = ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: return

        candidateListener = ServiceLocator.databaseReference
            .child("callsignaling").child(userId).child("candidate")
            .addValueEventListener(CandidateListener())
    }

    fun startRequestListener() {

        // The null check makes this register at most once; later calls do nothing while a listener
        // is stored.
        if (requestListener == null) {
            val userId = ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: return

            requestListener = ServiceLocator.databaseReference.child("callsignaling").child(userId)
                .child("request").addValueEventListener(RequestListener())
        }


    }

    fun setRequestTypeLiveData(data: MutableLiveData<String>) {
        requestTypeLiveData = data
    }

    fun startDisconnectListener() {
        // Watches the partner's ondisconnect node, not this user's. Removing any previous listener
        // first keeps only one attached. Keeping disconnectRef lets removal target the node the
        // listener was added to, even if the match changes later.
        val userId = ServiceLocator.sessionComponent.audioMatchData?.match_userid ?: return

        disconnectListener?.let { disconnectRef?.removeEventListener(it) }
        disconnectRef = ServiceLocator.databaseReference.child("callsignaling").child(userId)
            .child("ondisconnect")
        disconnectListener = disconnectRef?.addValueEventListener(DisconnectListener())
    }

    fun startSdpListener() {

        val userId = ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: return

        sdpListener = ServiceLocator.databaseReference.child("callsignaling").child(userId)
            .child("sdp").addValueEventListener(SdpListener(userId))
    }


    fun stopAudioLogsListener() {

        val userId = ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: return

        audioLogsListener?.let {
            ServiceLocator.databaseReference.child("audiologs").child(userId)
                .removeEventListener(it)
        }
    }

    fun stopAudioLogsSecondListener() {

        val userId = ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: return

        audioLogsSecondListener?.let {
            ServiceLocator.databaseReference.child("audiologs").child(userId)
                .removeEventListener(it)
        }
    }

    fun stopCallSignalingListeners() {
        val userId = ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: return

        // removeEventListener must get the same path the listener was added on, so each removal
        // rebuilds its path from the ids the start methods used. If the onboarding id is missing,
        // the method returns before any removal, including the disconnect listener.
        sdpListener?.let {
            ServiceLocator.databaseReference.child("callsignaling").child(userId)
                .child("sdp").removeEventListener(it)
        }

        callSkippingListener?.let {
            ServiceLocator.sessionComponent.userData?.userDetails?.playerId?.let { playerId ->
                ServiceLocator.databaseReference.child("callsignaling").child(playerId)
                    .child("callskipping").removeEventListener(it)
            }
        }

        // Only the disconnect fields are cleared here; the other stored listener fields keep their
        // references.
        disconnectListener?.let { disconnectRef?.removeEventListener(it) }
        disconnectListener = null
        disconnectRef = null

        candidateListener?.let {
            ServiceLocator.databaseReference.child("callsignaling").child(userId)
                .child("candidate").removeEventListener(it)
        }

        audioMatchListener?.let {
            ServiceLocator.databaseReference.child("audio_match").child(userId)
                .removeEventListener(it)
        }
    }

    fun resetLiveData() {
        // Observers of the old instances receive nothing further, and existing values are not
        // carried over.
        candidateLiveData = MutableLiveData()
        answerLiveData = MutableLiveData()
        offerLiveData = MutableLiveData()
    }

    fun markSkipped() {
        val userId = ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: return
        val updates = hashMapOf<String, Any>(
            "ondisconnect" to "skipped"
        )
        // onDisconnect queues the write on the server. ondisconnect becomes skipped only when this
        // client's connection drops, not now.
        ServiceLocator.databaseReference.child("callsignaling").child(userId).onDisconnect()
            .updateChildren(updates)
    }

    fun clearSignalingData() {
        val userId = ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: return

        // Writing null deletes each node and everything under it.
        ServiceLocator.databaseReference.child("audiocallsignaling").child("signaling")
            .child(userId).setValue(null)

        ServiceLocator.databaseReference.child("audiocallsignaling").child("user")
            .child(userId).setValue(null)
    }

    fun sendCallSkipped(matchId: String, skippedTime: String) {
        // Stored under the match id rather than a user id. The map is written as two child values,
        // skipped and skipped_time.
        val callSkippedStatus = mapOf("skipped" to true, "skipped_time" to skippedTime)

        ServiceLocator.databaseReference.child("audiocallsignaling")
            .child("signaling").child(matchId).child("callSkipped").setValue(callSkippedStatus)
    }

}
