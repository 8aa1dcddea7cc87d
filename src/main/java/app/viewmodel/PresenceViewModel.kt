/*
 * Publishes the signed-in player's online state to a presence/<playerId> node in Firebase Realtime
 * Database, and holds UI state for the online flag and the selected navigation item.
 * setOnlinePresence first registers an on-disconnect write that marks the player offline, then
 * writes the requested state. Going online also reads the node back and stores its lastOnline
 * value in the session. Location updates are passed to the repository.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.model.location.LocationUpdateRequest
import app.repository.LocationUpdateRepository
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.velvitix.android.utils_new.ServiceLocator
import java.util.Locale

class PresenceViewModel : ViewModel() {

    private val repository by lazy { LocationUpdateRepository() }
    val onlineStatus = MutableLiveData<Boolean>()
    val selectedNavItem = MutableLiveData<Int>()

    fun updateLocation(locationUpdateRequest: LocationUpdateRequest) {
        repository.sendLocationUpdate(locationUpdateRequest)
    }

    fun setOnlinePresence(online: Boolean) {
        try {
            val playerId = ServiceLocator.sessionComponent.userData?.userDetails?.playerId
            // Without a player id there is no node to write, so the method returns before touching
            // the database.
            val presenceRef = playerId?.let { ServiceLocator.databaseReference.child("presence").child(it) } ?: return
            // Registered on every call before either branch, so a dropped connection still ends in
            // an offline write after an online update.
            val offlineRef = hashMapOf<String, Any?>(
                "isOnline" to false,
                "lastOnline" to ServerValue.TIMESTAMP
            )
            // mark the user offline when the connection drops
            presenceRef.onDisconnect().updateChildren(offlineRef)
            if (online) {
                val presence = hashMapOf<String, Any?>(
                    "gender" to ServiceLocator.sessionComponent.onboardingData?.userData?.gender?.uppercase(Locale.getDefault()),
                    "isOnline" to true,
                    "lastOnline" to ServerValue.TIMESTAMP
                )
                // The read-back waits for a successful write, so lastOnline holds the epoch
                // milliseconds the server filled in for ServerValue.TIMESTAMP.
                presenceRef.updateChildren(presence).addOnSuccessListener {
                    presenceRef.addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(snapshot: DataSnapshot) {
                            for (keyId in snapshot.children) {
                                // Only the lastOnline child is read; gender and isOnline are
                                // skipped.
                                if (keyId.key.equals("lastOnline")) {
                                    ServiceLocator.sessionComponent.lastMessageNoti = keyId.value.toString().toLong()

                                }
                            }
                        }

                        override fun onCancelled(databaseError: DatabaseError) {}
                    })
                }
            } else {
                val offline = hashMapOf<String, Any?>(
                    "isOnline" to false,
                    "lastOnline" to ServerValue.TIMESTAMP
                )
                presenceRef.updateChildren(offline)
            }
        } catch (e: Exception) {
        }
    }
}
