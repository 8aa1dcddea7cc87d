/*
 * Keeps an ongoing notification for the active audio call and switches call audio modes. Each
 * start command reads "is_calling", which defaults to true. When it is true, the service loads the
 * peer avatar with Glide and posts the notification, stops any playing audio and switches
 * CallAudioController to in-call mode. When it is false, the service only starts the ringtone if
 * the ringer is in normal mode. onCreate sets sessionComponent.onGoingCall, and both onDestroy and
 * task removal restore normal audio, clear signaling data, reset the flag and cancel the
 * notification. isDestroyed keeps the Glide callback from leaving a notification behind after
 * teardown.
 */
package com.velvitix.android.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.velvitix.android.R
import com.velvitix.android.utils_new.CallAudioController
import com.velvitix.android.utils_new.CallSignalingManager
import com.velvitix.android.utils_new.randomInt
import com.velvitix.android.utils_new.ServiceLocator.sessionComponent

class AudioBackgroundService : Service() {

    private var appContext: Context? = null
    /**
     * A random id per service instance; if randomInt throws NumberFormatException, the id falls
     * back to 1234.
     */
    private val notificationId = try { randomInt(Integer.MAX_VALUE) } catch (e: NumberFormatException) { 1234 }
    private var notificationManager : NotificationManager? = null
    private var contentTitle        = ""
    /**
     * Volatile so a write in onDestroy is seen by postOngoingNotification even when the Glide
     * callback runs on another thread.
     */
    @Volatile
    private var isDestroyed         = false


    private fun loadAvatarAndNotify() {

        val audioCallData = sessionComponent.audioCallData
        val receiverId    = audioCallData?.user_id
        // The title is stored in a field because postOngoingNotification reads it later, from the
        // listener.
        contentTitle      = sessionComponent.audioCallData?.name ?: ""

        val requestBuilder =  Glide.with(this).asBitmap()
        // The avatar URL is the blurPic40 prefix with the receiver id appended.
        requestBuilder.load(sessionComponent.checkAppVersion?.blurPic40 + receiverId)

        val request = requestBuilder.apply(RequestOptions.circleCropTransform())
        request.listener(object :  RequestListener<Bitmap> {

            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                postOngoingNotification(resource)
                // Returning true tells Glide the result was handled, so no target is updated; the
                // bitmap is used only for the notification.
                return true
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {

                // If Image load error then image set default
                val bitmap = (appContext?.resources?.getDrawable(R.drawable.default_user, null) as BitmapDrawable).bitmap
                postOngoingNotification(bitmap)
                // Returning false leaves Glide's normal failure handling in place, while the
                // default_user image is posted instead.
                return false
            }
        })

        // submit starts the load asynchronously into a future target with no view attached.
        request.submit()
    }
    fun postOngoingNotification(bitmap : Bitmap?)
    {
        if (isDestroyed) {
            return
        }
        // Assigned here rather than in onCreate, so onDestroy and onTaskRemoved only cancel once a
        // notification has been posted.
        notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channelId = packageName + ".ongoing_notification"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var notificationChannel: NotificationChannel? = notificationManager?.getNotificationChannel(channelId)
            if (notificationChannel == null) {
                // Low importance keeps the call notification silent.
                notificationChannel = NotificationChannel(channelId, "Lumenly Call Notification", NotificationManager.IMPORTANCE_LOW)
                notificationChannel.description = "Lumenly Call Notification"
                if (notificationManager != null) {
                    notificationManager?.createNotificationChannel(notificationChannel)
                }
            }
        }
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        notificationBuilder.setSmallIcon(R.mipmap.call_notification)
        notificationBuilder.setContentTitle(contentTitle)
        notificationBuilder.setContentText(this.resources.getString(R.string.ongoing_audio_call))
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setGroup("com.velvitix.android")
        // Ongoing makes it non-dismissable by swiping while the call lasts.
        notificationBuilder.setOngoing(true)

        // An OutOfMemoryError while attaching the large icon is swallowed, so the notification is
        // still posted without it.
        try
        {
            if (bitmap != null) {
                notificationBuilder.setLargeIcon(bitmap)
            }
        }
        catch (e : OutOfMemoryError){
        }

        if (notificationManager != null) {
            notificationManager?.notify(notificationId, notificationBuilder.build())
            // Re-checks after notify, so a teardown that ran between the first check and notify
            // still removes the notification.
            if (isDestroyed) {
                notificationManager?.cancel(notificationId)
            }
        }

    }

    override fun onCreate() {
        super.onCreate()
        this.appContext = this
        sessionComponent.onGoingCall = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Audio mode, signaling data and the ongoing-call flag are reset before the notification
        // is removed; the flag is set before cancel so a late Glide callback stops at its guard.
        CallAudioController.setNormalMode()
        CallSignalingManager.clearSignalingData()
        sessionComponent.onGoingCall = false
        isDestroyed = true
        if (notificationManager != null) {
            notificationManager?.cancel(notificationId)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // A null intent is treated like a missing extra, which is true.
        val isCalling = intent?.getBooleanExtra("is_calling", true) ?: true

        if(isCalling) {
            loadAvatarAndNotify()
            CallAudioController.stopPlayerIfPlaying()
            CallAudioController.stopPlayer()
            CallAudioController.setInCallMode()
        } else {
            // The ringtone starts only when the ringer is neither silent nor vibrate.
            if (!CallAudioController.isRingerSilent() && !CallAudioController.isRingerVibrate()) {
                CallAudioController.startRingtone()
            }
        }
        // Not sticky, so the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Swiping the app away runs the same cleanup as onDestroy, then stopSelf, which leads to
     * onDestroy running it once more.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        CallAudioController.setNormalMode()
        sessionComponent.onGoingCall = false
        CallSignalingManager.clearSignalingData()
        if (notificationManager != null) {
            notificationManager?.cancel(notificationId)
        }
        this.stopSelf()
    }
}
