package app.viewmodel

import android.util.Base64
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.PersonalAudioCallRepository
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.velvitix.android.dataModels.audio_call.AudioCallData
import com.velvitix.android.dataModels.audio_call.SkippedCallNode
import com.velvitix.android.dataModels.audio_call.MyCandidateModel
import com.velvitix.android.dataModels.audio_call.MySDPModel
import com.velvitix.android.dataModels.audio_call.Payload
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.CallSignalingManager
import com.velvitix.android.utils_new.ServiceLocator
import notification.request.SendCallingNotification
import org.webrtc.SessionDescription

/**
 * Signalling of a personal audio call between two chat friends over the Realtime Database tree
 * "audiocallsignaling": "user/{id}" marks a user engaged, "signaling/{id}/sdp" and
 * "signaling/{id}/candidate" take the offer, answer and ICE candidates sent to that user (Base64 of
 * their JSON, as the random calls send them), and "signaling/{id}/callSkipped" the caller's or
 * callee's skip. The peer is the user of the session's audioCallData.
 *
 * answerData carries a remote answer, offerData a remote offer, candidateData the remote ICE
 * candidates, and disconnectData turns true when the other side skipped this call.
 */
class PersonalCallSignalingViewModel : ViewModel() {

    val answerData = MutableLiveData<String>()
    val offerData = MutableLiveData<String>()
    val candidateData = MutableLiveData<String>()
    val disconnectData = MutableLiveData<Boolean>()

    private val repository by lazy { PersonalAudioCallRepository() }
    private val signaling: DatabaseReference
        get() = ServiceLocator.databaseReference.child("audiocallsignaling")

    private val myId: String
        get() = ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: ""
    private val peerId: String
        get() = ServiceLocator.sessionComponent.audioCallData?.user_id ?: ""

    private val listeners = ArrayList<Pair<DatabaseReference, Any>>()

    /** Answers whether userId is free, i.e. no call has marked them engaged. */
    fun checkUserAvailable(userId: String): MutableLiveData<Boolean> {
        val available = MutableLiveData<Boolean>()
        signaling.child("user").child(userId)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    available.value = !snapshot.exists()
                }

                override fun onCancelled(error: DatabaseError) {
                    available.value = false
                }
            })
        return available
    }

    /** Marks this user as being in a call with the given status, e.g. "Engaged". */
    fun sendCallingNotificationEngaged(status: String) {
        if (myId.isNotEmpty()) signaling.child("user").child(myId).setValue(status)
    }

    /** Marks the called user engaged too, once the call notification has reached them. */
    fun sendCallingNotificationFor(userId: String?) {
        if (!userId.isNullOrEmpty()) signaling.child("user").child(userId).setValue("Engaged")
    }

    fun sendCallingNotification(request: SendCallingNotification): MutableLiveData<ApiResponse> {
        return repository.sendCallingNotifications(request)
    }

    /** Listens for the offer or answer sent to this user. */
    fun startCallListeners() {
        if (myId.isEmpty()) return
        val reference = signaling.child("signaling").child(myId).child("sdp")
        val listener = reference.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val value = snapshot.value?.toString() ?: return
                val sdp = Gson().fromJson(String(Base64.decode(value, Base64.NO_WRAP)), MySDPModel::class.java)
                if (sdp.payload.type == SessionDescription.Type.ANSWER.canonicalForm()) answerData.value = value
                else offerData.value = value
            }

            override fun onCancelled(error: DatabaseError) {}
        })
        listeners.add(reference to listener)
    }

    /** Listens for the ICE candidates sent to this user, each one once. */
    fun listenCandidates() {
        if (myId.isEmpty()) return
        val reference = signaling.child("signaling").child(myId).child("candidate")
        val listener = reference.addChildEventListener(object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                snapshot.value?.toString()?.let { candidateData.value = it }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onChildRemoved(snapshot: DataSnapshot) {}
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError) {}
        })
        listeners.add(reference to listener)
    }

    /** Ends the call when the other side skips the call made at callTime. */
    fun startCallSkippingListener(callTime: String) {
        if (myId.isEmpty()) return
        val reference = signaling.child("signaling").child(myId).child("callSkipped")
        val listener = reference.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val skipping = snapshot.getValue(SkippedCallNode::class.java) ?: return
                if (skipping.skipped == true && skipping.skipped_time == callTime) disconnectData.value = true
            }

            override fun onCancelled(error: DatabaseError) {}
        })
        listeners.add(reference to listener)
    }

    /** Tells toUserId that the call made at callTime is declined. */
    fun skipCall(toUserId: String, callTime: String) {
        CallSignalingManager.sendCallSkipped(toUserId, callTime)
    }

    fun sendCandidate(candidate: MyCandidateModel) {
        if (peerId.isEmpty()) return
        signaling.child("signaling").child(peerId).child("candidate").push().setValue(encode(candidate))
    }

    /** Sends the local offer or answer to the peer. */
    fun sendSdp(sessionDescription: SessionDescription) {
        if (peerId.isEmpty()) return
        signaling.child("signaling").child(peerId).child("sdp").setValue(encode(sessionDescription))
    }

    /** Sends the local offer to the user of callData. */
    fun sendSdpToUser(callData: AudioCallData, sessionDescription: SessionDescription) {
        val userId = callData.user_id ?: return
        signaling.child("signaling").child(userId).child("sdp").setValue(encode(sessionDescription))
    }

    fun removeListeners() {
        listeners.forEach { (reference, listener) ->
            if (listener is ValueEventListener) reference.removeEventListener(listener)
            if (listener is ChildEventListener) reference.removeEventListener(listener)
        }
        listeners.clear()
    }

    /** Frees this user for the next call and drops what was sent to them in this one. */
    fun clearCall() {
        if (myId.isEmpty()) return
        signaling.child("user").child(myId).setValue(null)
        signaling.child("signaling").child(myId).child("sdp").setValue(null)
        signaling.child("signaling").child(myId).child("candidate").setValue(null)
    }

    fun clearSignalingData() {
        CallSignalingManager.clearSignalingData()
    }

    override fun onCleared() {
        removeListeners()
    }

    private fun encode(candidate: MyCandidateModel): String =
        Base64.encodeToString(Gson().toJson(candidate).toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    private fun encode(sessionDescription: SessionDescription): String =
        Base64.encodeToString(
            Gson().toJson(
                MySDPModel(
                    Payload(sdp = sessionDescription.description, type = sessionDescription.type.canonicalForm()),
                    "SessionDescription"
                )
            ).toByteArray(Charsets.UTF_8), Base64.NO_WRAP
        )
}
