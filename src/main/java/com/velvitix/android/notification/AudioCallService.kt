/*
 * Shows an ongoing call notification for sessionComponent.callData and resets audio state when
 * stopped. onCreate loads the caller's avatar with Glide and keeps the future in avatarRequest.
 * The listener then posts the notification with either the avatar or the default_user image. The
 * notification times out after the call's callTime seconds. onDestroy sets the audio mode back to
 * normal, clears onGoingCall, cancels a pending avatar load and removes the notification.
 */
package com.velvitix.android.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.velvitix.android.R
import com.velvitix.android.utils_new.randomInt
import com.velvitix.android.utils_new.ServiceLocator.sessionComponent
import java.net.URLEncoder

class AudioCallService : Service() {

    private var appContext: Context? = null
    /**
     * A random id per instance; falls back to 1234 if randomInt throws NumberFormatException.
     */
    private val notificationId = try { randomInt(Integer.MAX_VALUE) } catch (e: NumberFormatException) { 1234 }
    private var notificationManager : NotificationManager? = null
    private var audioManager : AudioManager? = null
    /**
     * Kept so onDestroy can cancel a load that has not finished.
     */
    private var avatarRequest: FutureTarget<Bitmap>? = null

    private fun loadCallerAvatar() {

        val callData = sessionComponent.callData
        // Without a matchUserId, no avatar is loaded and no notification is posted at all.
        val callerId = callData?.matchUserId ?: return
        // Encoded as application/x-www-form-urlencoded with UTF-8, so reserved characters are
        // escaped before being appended to the blurPic40 prefix.
        val encodedId = URLEncoder.encode(callerId, "UTF-8")

        val requestBuilder = Glide.with(this).asBitmap()
        requestBuilder.load(sessionComponent.checkAppVersion?.blurPic40 + encodedId)

        val request = requestBuilder.apply(RequestOptions.circleCropTransform())
        request.listener(object : RequestListener<Bitmap> {

            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                postCallNotification(resource)
                // True means the result was handled here and no target is updated.
                return true
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {

                // If image load error - use default avatar
                val bitmap = (appContext?.resources
                    ?.getDrawable(R.drawable.default_user, null) as BitmapDrawable).bitmap
                postCallNotification(bitmap)
                // False keeps Glide's normal failure handling while the default_user image is
                // posted.
                return false
            }
        })

        avatarRequest = request.submit()
    }

    fun postCallNotification(bitmap: Bitmap?) {
        notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channelId = packageName + ".ongoing_notification"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var notificationChannel: NotificationChannel? = notificationManager?.getNotificationChannel(channelId)
            if (notificationChannel == null) {
                notificationChannel = NotificationChannel(channelId, "Lumenly Call Notification", NotificationManager.IMPORTANCE_LOW)
                notificationChannel.description = "Lumenly Call Notification"
                if (notificationManager != null) {
                    notificationManager?.createNotificationChannel(notificationChannel)
                }
            }
        }
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        notificationBuilder.setSmallIcon(R.mipmap.call_notification)
        notificationBuilder.setContentTitle(sessionComponent.callData?.name ?: "")
        notificationBuilder.setContentText(this.resources.getString(R.string.ongoing_audio_call))
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setGroup("com.velvitix.android")
        notificationBuilder.setOngoing(true)

        // callTime is read as seconds and defaults to 60; for example, 90 gives
        // setTimeoutAfter(90000), after which the notification is removed.
        val maxCallTime = sessionComponent.callData?.callTime ?: 60
        notificationBuilder.setTimeoutAfter(maxCallTime * 1000L)

        // An OutOfMemoryError while attaching the icon is swallowed, so the notification still
        // posts without it.
        try
        {
            if (bitmap != null)
            {
                notificationBuilder.setLargeIcon(bitmap)
            }
        }
        catch (e : OutOfMemoryError){
        }

        if (notificationManager != null) {
            notificationManager?.notify(notificationId, notificationBuilder.build())
        }
    }

    override fun onCreate() {
        super.onCreate()
        this.appContext = this
        audioManager    = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        loadCallerAvatar()
    }

    override fun onDestroy() {
        super.onDestroy()
        audioManager?.setMode(AudioManager.MODE_NORMAL)
        sessionComponent.onGoingCall = false
        // cancel(true) interrupts a load still in progress.
        avatarRequest?.cancel(true)
        avatarRequest = null
        if (notificationManager != null) {
            notificationManager?.cancel(notificationId)
        }
    }

    override fun onBind(intent: Intent?): IBinder?
    {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int
    {
        // All work starts in onCreate, so repeated start commands post nothing new.
        return Service.START_NOT_STICKY
    }
}
