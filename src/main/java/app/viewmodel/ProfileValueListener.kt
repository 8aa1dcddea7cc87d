/*
 * Turns each presence snapshot into a UserPresenceFirebase by parsing the string form of its value
 * with Gson, then publishes the result to the LiveData.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import app.user.presence.UserPresenceFirebase
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class ProfileValueListener(private val liveData: MutableLiveData<UserPresenceFirebase>) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // Conversion errors and JSON syntax errors leave the LiveData unchanged, and cancellation
        // is also ignored.
        try {
            val presence =
                Gson().fromJson(snapshot.value.toString(), UserPresenceFirebase::class.java)
            // Setting value needs the main thread.
            liveData.value = presence
        } catch (e: DatabaseException) {
            // ignored
        } catch (jse: JsonSyntaxException) {
            // ignored
        }
    }

    override fun onCancelled(error: DatabaseError) = Unit
}
