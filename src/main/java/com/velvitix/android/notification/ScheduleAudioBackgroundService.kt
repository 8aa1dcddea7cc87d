/*
 * Runs call audio and an ongoing call notification for a scheduled audio call, setting the
 * session's onGoingCall flag as soon as it is created. Each start command either switches audio to
 * call mode and loads the caller avatar with Glide, whose callback posts the notification, or
 * rings unless the ringer is silent or on vibrate. Destruction or task removal goes through
 * cancelNotification, which stops playback, restores normal audio mode, clears onGoingCall and
 * removes the notification.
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
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.randomInt

class ScheduleAudioBackgroundService : Service() {

    private var context: Context? = null

    private var notificationManager: NotificationManager? = null
    private var notificationId = 1234
    private var contentText = ""
    /**
     * Written on destroy and read in the Glide callbacks, which may run on another thread, so a
     * load that finishes after teardown does not post the notification again.
     */
    @Volatile
    private var isDestroyed = false

    init {
        try {
            // A random id keeps this notification apart from others; the fixed 1234 stays if this
            // call throws NumberFormatException.
            notificationId = randomInt(Int.MAX_VALUE)
        } catch (e: NumberFormatException) {
            // Keep the default notification id
        }
        contentText = ""
    }


    override fun onCreate() {
        super.onCreate()
        this.context = this
        ServiceLocator.sessionComponent.onGoingCall = true
    }

    override fun onDestroy() {
        super.onDestroy()
        isDestroyed = true
        cancelNotification()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // A null intent or a missing extra counts as 1, the in-call branch; any other value only
        // rings.
        val isCalling = intent?.getIntExtra("is_calling", 1) ?: 1

        if (isCalling == 1) {
            CallAudioController.stopPlayerIfPlaying()
            CallAudioController.setInCallMode()
            loadCallerAvatar()
        } else {
            if(!CallAudioController.isRingerSilent() && !CallAudioController.isRingerVibrate()) {
                CallAudioController.startRingtone()
            }
        }

        // With START_NOT_STICKY the system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        cancelNotification()
        stopSelf()
    }

    private fun loadCallerAvatar() {
        // Without call data nothing is loaded, so no notification is posted.
        val user = ServiceLocator.sessionComponent.callData ?: return
        contentText = user.name ?: ""

        val checkAppVersion = ServiceLocator.sessionComponent.checkAppVersion
        val requestBuilder = Glide.with(this).asBitmap()
            .load(checkAppVersion?.blurPic40 + user.matchUserId)
            .apply(RequestOptions.circleCropTransform())
        requestBuilder.listener(object : RequestListener<Bitmap> {
            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                if (!isDestroyed) showNotification(resource)
                // Returning true tells Glide the result is handled here.
                return true
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                // On a failed load the bundled default avatar is shown instead.
                val bitmap = (context?.resources?.getDrawable(R.drawable.default_user, null) as BitmapDrawable).bitmap
                if (!isDestroyed) showNotification(bitmap)
                return false
            }
        })

        requestBuilder.submit()
    }

    private fun cancelNotification() {
        CallAudioController.stopPlayerIfPlaying()
        CallAudioController.stopPlayer()
        CallAudioController.setNormalMode()
        ServiceLocator.sessionComponent.onGoingCall = false
        // notificationManager is only set in showNotification, so before any notification is
        // posted this cancel does nothing.
        notificationManager?.cancel(notificationId)
    }

    fun showNotification(bitmap: Bitmap?) {
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val CHANNEL_ID = packageName + ".ongoing_notification"
        // Channels exist from Android O on; the channel is created once with low importance and
        // reused afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager?.let { notifyMgr ->
                if (notifyMgr.getNotificationChannel(CHANNEL_ID) == null) {
                    val notificationChannel = NotificationChannel(CHANNEL_ID, "Example App Call Notification",
                        NotificationManager.IMPORTANCE_LOW
                    )
                    notificationChannel.description = "Example App Call Notification"
                    notifyMgr.createNotificationChannel(notificationChannel)
                }
            }
        }


        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
        val icon: Int = R.mipmap.call_notification
        builder.setSmallIcon(icon)
        builder.setContentTitle(contentText)
        builder.setContentText(getString(R.string.ongoing_audio_call))

        builder.setAutoCancel(true)
        builder.setGroup("com.velvitix.android")
        builder.setOngoing(true)
        // callTime is in seconds: 120 gives 120,000 ms before the notification times out, and
        // missing call data gives 60,000.
        val delayTime = ServiceLocator.sessionComponent.callData?.callTime?.times(1000) ?: (60 * 1000)
        builder.setTimeoutAfter(delayTime.toLong())
        bitmap?.let {
            try {
                builder.setLargeIcon(bitmap)
            } catch (ignored: OutOfMemoryError) {
            }
        }

        notificationManager?.notify(notificationId, builder.build())

    }

}
