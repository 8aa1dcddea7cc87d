/*
 * Publishes a user's presence from a Realtime Database value listener into a MutableLiveData
 * supplied by the caller.
 */
package com.velvitix.android.viewModel

import androidx.lifecycle.MutableLiveData
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.velvitix.android.data.remote.firebasePresence.UserPresenceFirebase

class UserPresenceListener(private val userPresence: MutableLiveData<UserPresenceFirebase>) : ValueEventListener {
    override fun onDataChange(dataSnapShot: DataSnapshot) {
        try {
            // The raw value, made of maps, lists and primitives, is turned into JSON and back so
            // Gson can map it to UserPresenceFirebase by field name; an empty node gives the JSON
            // text "null", which parses to null and is posted as null.
            val userPresenceTemp = Gson().fromJson(Gson().toJson(dataSnapShot.value), UserPresenceFirebase::class.java)
            // postValue can be called from any thread; a decoding error is caught instead, leaving
            // the previous value in place.
            userPresence.postValue(userPresenceTemp)
        } catch (exception: DatabaseException) {
        }catch (exception: JsonSyntaxException) {
        }
    }
    override fun onCancelled(databaseError: DatabaseError) {

    }
}
