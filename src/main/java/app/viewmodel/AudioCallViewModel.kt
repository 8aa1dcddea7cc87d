/*
 * Runs the signaling side of a one-to-one audio call over the Firebase Realtime Database, and
 * hands REST requests to a repository. A match is found by listening on "audio_match/<own id>"
 * until a value arrives. That value is published through matchData, and then the listener detaches
 * itself; clearMatch wipes the node and starts listening again. WebRTC session descriptions and
 * ICE candidates are turned into JSON with Gson, Base64-encoded and written under
 * "callsignaling/<partner id>". Skip notices travel through
 * "callsignaling/signaling/<id>/callSkipped", where a second listener sets callSkipped;
 * stopCallSkippedListener detaches it. The methods keyed by the own user id from ServiceLocator do
 * nothing when that id is null.
 */
package app.viewmodel

import android.util.Base64
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.audio.request.AudioMatchRequest
import app.audio.request.AudioReportRequest
import app.repository.AudioCallRepository
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.velvitix.android.dataModels.audio_call.AudioMatchData
import com.velvitix.android.dataModels.audio_call.CallEndedRequest
import com.velvitix.android.dataModels.audio_call.MyCandidateModel
import com.velvitix.android.dataModels.audio_call.MySDPModel
import com.velvitix.android.dataModels.audio_call.Payload
import com.velvitix.android.dataModels.audio_call.SkippedCallNode
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.ServiceLocator
import org.webrtc.SessionDescription

class AudioCallViewModel : ViewModel(){

    val matchData = MutableLiveData<AudioMatchData>()
    private val repository by lazy { AudioCallRepository() }
    /**
     * Holds the listener registered by resumeMatchObserving, so MatchListener can read it back and
     * detach itself; only this class can replace it.
     */
    var matchListener: ValueEventListener? = null
        private set
    val callSkipped = MutableLiveData<Boolean>()
    private var skipListener: ValueEventListener? = null
    /**
     * Set together with skipListener in listenForCallSkipped, so stopCallSkippedListener knows
     * which path to detach from.
     */
    private var skipReference: DatabaseReference? = null

    private fun resumeMatchObserving(){

        // start a listener that notifies when a match becomes available
        ServiceLocator.sessionComponent.onboardingData?.userData?.id?.let {
            val dbRef = ServiceLocator.databaseReference.child("audio_match").child(it)
            dbRef.keepSynced(false)
            // The listener gets the same reference it is attached to, because it must call
            // removeEventListener on that exact path.
            matchListener = dbRef.addValueEventListener(MatchListener(dbRef,this))
        }

    }

    private class MatchListener(private val reference: DatabaseReference , private val viewModel: AudioCallViewModel): ValueEventListener{
        override fun onCancelled(p0: DatabaseError) {

        }

        override fun onDataChange(p0: DataSnapshot) {

            // A null value means the node is absent or was just deleted, as right after
            // clearMatch, so nothing is published and listening goes on.
            if(p0.value != null && p0.exists()){
                val check  = "not_null${p0.value}"
                // value found , now get the matchData from the snapshot
                viewModel.matchData.value = p0.getValue(AudioMatchData::class.java)
                // remove the listener to firbase
                viewModel.matchListener?.let {
                    reference.removeEventListener(it)
                }
            }
        }
    }

    /**
     * Drops the cached match, then deletes the own signaling node and the own match node.
     * Listening resumes only when the match-node delete completes, on success or failure, so the
     * first snapshot does not replay the old match.
     */
    fun clearMatch(){

        ServiceLocator.sessionComponent.onboardingData?.userData?.id?.let {
            ServiceLocator.sessionComponent.audioMatchData = null
            ServiceLocator.databaseReference.child("callsignaling").child(it).setValue(null)
            ServiceLocator.databaseReference.child("audio_match").child(it).setValue(null).addOnCompleteListener {
                resumeMatchObserving()
            }
        }

    }

    // Call signaling: tells the matched user that the call was skipped

    fun sendCallSkipped(mapToSet:Map<String,String>) {
        // The whole map is stored under the partner's id taken from "matchUserId", so the receiver
        // can compare its matchId and matchUserId fields.
        ServiceLocator.databaseReference.child("callsignaling").child("signaling").child(mapToSet["matchUserId"]?:"")
            .child("callSkipped").setValue(mapToSet)
    }

    fun listenForCallSkipped(matchId:String) {
        ServiceLocator.sessionComponent.onboardingData?.userData?.id?.let {userId->
            val listeners =  ServiceLocator.databaseReference.child("callsignaling").child("signaling").child(userId).child("callSkipped")
            skipReference = listeners
            skipListener = listeners.addValueEventListener(SkippedCallListener(userId, this,matchId))
        }

    }

    private class SkippedCallListener(
        private val userId: String,
        private val viewModel: AudioCallViewModel,
        private val matchId: String
    ): ValueEventListener{
        override fun onCancelled(p0: DatabaseError) {

        }

        /**
         * Fires on every change at the path, including the first snapshot of a notice already
         * stored there.
         */
        override fun onDataChange(p0: DataSnapshot) {
            val snapshotValue = p0.value.toString()

            if(p0.value != null ){
                // value found , now get the skipped-call node from the snapshot

                val callSkip=p0.getValue(SkippedCallNode::class.java)
                // Only a notice carrying the matchId passed to listenForCallSkipped and this
                // user's id sets callSkipped, so a leftover notice from another match is ignored;
                // the value is only ever set to true.
                if(callSkip?.matchId==matchId && callSkip.matchUserId==userId){
                    viewModel.callSkipped.value = true
                }
            }
        }
    }



    /**
     * The repository returns LiveData that the caller observes for the response; the methods below
     * forward in the same way.
     */
    fun sendAudioCallReport(audioCallReportRequest: AudioReportRequest): MutableLiveData<ApiResponse> {
        return  repository.audioCallReport(audioCallReportRequest)
    }
    fun sendAudioCallChat(audioCallChatRequest: AudioMatchRequest): MutableLiveData<ApiResponse> {
        return  repository.audioChatRequest(audioCallChatRequest)
    }
    fun sendCallEnded(callEndedRequest: CallEndedRequest) {
        repository.callEndRequest(callEndedRequest)
    }
    /**
     * JSON, then UTF-8 bytes, then Base64 with NO_WRAP, so the result is one line with no breaks;
     * uploadCandidate encodes the same way.
     */
    fun encodeCandidate(candidate: MyCandidateModel): String {
      return  Gson().toJson(candidate).toByteArray(Charsets.UTF_8).let {
            Base64.encodeToString(it, Base64.NO_WRAP)
        }
    }
    /**
     * Wraps the SDP text and the canonical type, such as "offer" or "answer", in a Payload tagged
     * "SessionDescription".
     */
    fun encodeSessionDescription(sessionDescription: SessionDescription) : String{
        return Gson().toJson(
            MySDPModel(
                Payload(
                    sdp = sessionDescription.description, type = sessionDescription.type.canonicalForm()
                ),
                "SessionDescription"
            )
        ).toByteArray(Charsets.UTF_8).let {
            Base64.encodeToString(it, Base64.NO_WRAP)
        }
    }
    /**
     * The partner id comes from the session's audioMatchData and falls back to "0" when it is
     * missing.
     */
    fun uploadSessionDescription(sessionDescription: SessionDescription) {
        Gson().toJson(
            MySDPModel(
                Payload(
                    sdp = sessionDescription.description, type = sessionDescription.type.canonicalForm()
                ),
                "SessionDescription"
            )
       ).toByteArray(Charsets.UTF_8).let {
            Base64.encodeToString(it, Base64.NO_WRAP).let {
                if (it != null) {
                    ServiceLocator.databaseReference.child("callsignaling").child(ServiceLocator.sessionComponent.audioMatchData?.match_userid?:"0")
                        .child("sdp").setValue(it)
                }
            }
        }
    }
    /**
     * Unlike uploadSessionDescription, this takes the match data as an argument and writes nothing
     * when it or its match_userid is null.
     */
    fun sendSessionDescription(data:AudioMatchData?,sessionDescription: SessionDescription) {
        if (data != null) {
            val matchUserId = data.match_userid
            if (matchUserId != null) {
                Gson().toJson(
                    MySDPModel(
                        Payload(
                            sdp = sessionDescription.description,
                            type = sessionDescription.type.canonicalForm()
                        ),
                        "SessionDescription"
                    )
                ).toByteArray(Charsets.UTF_8).let {
                    Base64.encodeToString(it, Base64.NO_WRAP).let {
                        if (it != null) {
                            ServiceLocator.databaseReference.child("callsignaling").child(matchUserId)
                                .child("sdp").setValue(it)
                        }
                    }
                }
            }
        }
    }
    fun sendCallMapRequest(params:Map<String, Any> ): MutableLiveData<ApiResponse> {
   return  repository.fetchCallStats(params)
    }
    fun sendCallMapUpdate(params:Map<String, Any> ): MutableLiveData<ApiResponse> {
        return repository.fetchCallMetrics(params)
    }
    fun stopCallSkippedListener() {
        skipListener?.let {
            skipReference?.removeEventListener(it)
        }
    }

    /**
     * Each call replaces the single "candidate" value at that path, so only the latest candidate
     * is stored there.
     */
    fun uploadCandidate(candidate: MyCandidateModel) {
        Gson().toJson(candidate).toByteArray(Charsets.UTF_8).let {
            Base64.encodeToString(it, Base64.NO_WRAP).let {
                if (it != null) {
                    ServiceLocator.databaseReference.child("callsignaling").child(ServiceLocator.sessionComponent.audioMatchData?.match_userid?:"0")
                        .child("candidate").setValue(it)
                }
            }
        }
    }

    /**
     * With the default null status, setValue(null) deletes the user's node rather than storing a
     * value.
     */
    fun setAudioCallUserState(status: String? = null) {
        ServiceLocator.sessionComponent.onboardingData?.userData?.id?.let {
            ServiceLocator.databaseReference.child("audiocallsignaling").child("user").child(it).setValue(status)
        }
    }

}
