/*
 * Keeps activity-wide state and Firebase presence for the signed-in player. userOnline first
 * registers a server-side offline update on the player's presence node for when the connection
 * drops, then writes the online record. Location updates go to a repository that is created on
 * first use. The LiveData fields pass the selected fragment, back-press and new-message signals
 * between observers.
 */
package com.velvitix.android.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList
import com.google.firebase.database.ServerValue
import app.model.location.LocationUpdateRequest
import com.velvitix.android.Utils.firebaseDatabase
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.chat.ChatFriendsModel
import app.repository.LocationUpdateRepository

class MainActivityViewModel : ViewModel() {

    fun userOnline() {
        try {
            // Nothing is written when no playerId is stored, and the catch swallows any exception,
            // so a failure leaves presence unchanged without notice.
            if (sessionManager.getUserData()?.userDetails?.playerId != null) {
                val userStatusDatabaseRef =
                    firebaseDatabase.child("presence").child(sessionManager.getUserData()?.userDetails?.playerId!!)
                // The disconnect handler is registered before the online write, so the server sets
                // isOnline false and stamps lastOnline even if the connection drops right after
                // going online.
                val onDisconnectRef = userStatusDatabaseRef.onDisconnect()
                val offlineState: MutableMap<String, Any?> = HashMap()
                offlineState["isOnline"] = false
                offlineState["lastOnline"] = ServerValue.TIMESTAMP
                onDisconnectRef.updateChildren(offlineState)

                val onlineState: MutableMap<String, Any?> = HashMap()
                // The value is null when onboarding data or gender is missing, so the written
                // gender can be null.
                onlineState["gender"] =
                    sessionManager.getOnBoardingData()?.userData?.gender?.toUpperCase()
                onlineState["isOnline"] = true
                onlineState["lastOnline"] = ServerValue.TIMESTAMP
                userStatusDatabaseRef.updateChildren(onlineState)
            }
        } catch (e: Exception){}
    }

    val selectedFragment: MutableLiveData<Int> = MutableLiveData()

    //location updates
    private val locationUpdateRepository: LocationUpdateRepository by lazy { LocationUpdateRepository() }
    fun locationUpdate(locationUpdateRequest: LocationUpdateRequest) = locationUpdateRepository.sendLocationUpdate(locationUpdateRequest)


    val onBackpressedUserDetails: MutableLiveData<Boolean> = MutableLiveData()

    val newMessageAdded : MutableLiveData<PagedList<ChatFriendsModel>> = MutableLiveData()
}
