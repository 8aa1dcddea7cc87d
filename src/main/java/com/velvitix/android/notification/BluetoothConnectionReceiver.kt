/*
 * Reacts to Bluetooth SCO audio state broadcasts and publishes whether SCO audio is connected
 * through the shared scoConnected LiveData. The connected state posts true and logs an event. The
 * disconnected state restarts SCO through CallAudioController and posts false. Any other state,
 * including a missing extra read as -1, posts false.
 */
package com.velvitix.android.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import androidx.lifecycle.MutableLiveData
import com.velvitix.android.utils_new.CallAudioController
import com.velvitix.android.utils_new.ServiceLocator.appComponent

class BluetoothConnectionReceiver : BroadcastReceiver() {


    companion object
    {
        // postValue hands updates to the main thread; if several arrive before dispatch, observers
        // see only the latest.
        val scoConnected : MutableLiveData<Boolean>  = MutableLiveData<Boolean>()
    }
    override fun onReceive(context: Context, intent: Intent)
    {
        val scoAudioState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1)

        val logMessage = "Audio SCO state: $scoAudioState"
        try {
            if (AudioManager.SCO_AUDIO_STATE_CONNECTED == scoAudioState) {
                appComponent.logEvent("bluetooth_connected", null)
                scoConnected.postValue(true)
            }
            else if (scoAudioState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED)
            {
                // SCO is switched off and then on again to retry the link after a disconnect.
                CallAudioController.disableBluetoothSco()
                CallAudioController.enableBluetoothSco()
                scoConnected.postValue(false)
            }
            else
            {
                scoConnected.postValue(false)
            }
        } catch (e : Exception) {
            appComponent.logEvent("bluetooth_connection_error", null)
        }

    }

}
