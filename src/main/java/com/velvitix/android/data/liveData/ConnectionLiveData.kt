/*
 * Reports whether the device has a network connection as a LiveData<Boolean>. It listens for
 * connectivity broadcasts only while observers are active.
 */
package com.velvitix.android.data.liveData

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.lifecycle.LiveData

class ConnectionLiveData(private val context: Context) : LiveData<Boolean>() {

    // Posts the connectivity state carried by each received broadcast
    private val networkReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A broadcast without the no-connectivity extra counts as connected, so the value
                // posted is true.
                postValue(!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
            }
        }
    }

    override fun onActive() {
        super.onActive()
        context.registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onInactive() {
        super.onInactive()
        // This is the same receiver instance that onActive registered, because lazy creates it
        // only once.
        context.unregisterReceiver(networkReceiver)
    }
}
