/*
 * Drives call audio through the platform AudioManager and one shared MediaPlayer, and reports
 * system phone-call state. The dialing and ringtone methods each release the previous player
 * before creating a new looping one, so only one such tone is held at a time. The stop methods
 * only stop that player and do not release it. Audio mode moves between communication, ringtone
 * and normal through the mode setters and endCallAudio. After listenPhoneState registers
 * CallStateListener, system call changes go to callActiveLiveData and the session store.
 */
package com.velvitix.android.utils_new

import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import androidx.lifecycle.MutableLiveData
import com.velvitix.android.R

object CallAudioController {

    /**
     * These casts run when the object is first touched. If BaseApplication.appContext is still
     * null then, null is cast to a non-null type and initialization throws, so first use must come
     * after the app context is set.
     */
    private val audioManager = BaseApplication.appContext
        ?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val notificationManager = BaseApplication.appContext
        ?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val telephonyManager: TelephonyManager = BaseApplication.appContext
        ?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    private lateinit var phoneStateListener: PhoneStateListener

    /**
     * Null until a tone starts, and also when MediaPlayer.create fails, which is why every use
     * goes through a safe call.
     */
    private var mediaPlayer: MediaPlayer? = null
    val callActiveLiveData: MutableLiveData<Boolean> = MutableLiveData()

    fun startDialingTone() {
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION

        // Releasing first frees the previous tone's player; overwriting the field alone would
        // leave that player running with no handle to stop it.
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer.create(BaseApplication.appContext, R.raw.dialing_tone)
        // Volume runs from 0 to 1 per channel, so 0.05 plays the dialing tone at about five
        // percent.
        mediaPlayer?.setVolume(0.05f, 0.05f)
        mediaPlayer?.isLooping = true
        mediaPlayer?.start()
    }

    fun setNormalMode() {
        audioManager.mode = AudioManager.MODE_NORMAL
    }

    fun isRingerSilent(): Boolean {
        return audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT
    }

    fun isRingerVibrate(): Boolean {
        return audioManager.ringerMode == AudioManager.RINGER_MODE_VIBRATE
    }

    fun endCallAudio() {
        // Only communication mode is reset here; a ringtone or other mode is left unchanged.
        if (audioManager.mode == AudioManager.MODE_IN_COMMUNICATION) {
            audioManager.mode = AudioManager.MODE_NORMAL
        }

        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer?.stop()
        }
    }

    fun stopPlayerIfPlaying(){
        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer?.stop()
        }
    }

    fun startRingtone() {
        audioManager.mode = AudioManager.MODE_RINGTONE
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer.create(BaseApplication.appContext, R.raw.profoudly_call)
        mediaPlayer?.isLooping = true
        mediaPlayer?.start()
    }

    fun muteMicrophone(isMuted: Boolean) {
        audioManager.isMicrophoneMute = isMuted
    }

    fun setInCallMode() {
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
    }

    fun listenPhoneState() {
        // Each call builds and registers a new listener and overwrites the stored one.
        phoneStateListener = CallStateListener()
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    fun setSpeakerphone(isOn:Boolean){
        audioManager.isSpeakerphoneOn = isOn
    }

    fun cancelCallNotification() {
        try {
            // Any failure is swallowed so call teardown keeps going.
            notificationManager.cancel(9211)
        } catch (ex: Exception) {
        }
    }

    fun enableBluetoothSco() {
        try {
            audioManager.startBluetoothSco()
        } catch (ex: Exception) {
            ServiceLocator.appComponent.logEvent("bluetooth_connection_error", null)
        }
    }

    fun disableBluetoothSco() {
        try {
            // SCO is only stopped when it is on. A failure from either SCO call is logged as an
            // analytics event instead of being thrown.
            if (audioManager.isBluetoothScoOn) {
                audioManager.stopBluetoothSco()
            }
        } catch (ex: Exception) {
            ServiceLocator.appComponent.logEvent("bluetooth_connection_error", null)
        }
    }

    fun stopPlayer(){
        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer?.stop()
        }
    }

    class CallStateListener : PhoneStateListener() {
        /**
         * postValue makes the update safe from whatever thread delivers the callback. Ringing and
         * off-hook both mark a call as active and pass false to setPhoneCallStatus, while idle
         * reverses both values. Any other state changes nothing.
         */
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            when (state) {
                TelephonyManager.CALL_STATE_RINGING -> {
                    callActiveLiveData.postValue(true)
                    ServiceLocator.sessionComponent.setPhoneCallStatus(false)
                }
                TelephonyManager.CALL_STATE_OFFHOOK -> {
                    callActiveLiveData.postValue(true)
                    ServiceLocator.sessionComponent.setPhoneCallStatus(false)
                }
                TelephonyManager.CALL_STATE_IDLE -> {
                    callActiveLiveData.postValue(false)
                    ServiceLocator.sessionComponent.setPhoneCallStatus(true)
                }
            }
        }
    }
}
