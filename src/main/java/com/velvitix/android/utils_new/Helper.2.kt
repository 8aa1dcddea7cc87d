package com.velvitix.android.utils_new

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.velvitix.android.R
import com.velvitix.android.dataModels.audio_call.AudioCallData
import com.velvitix.android.notification.CancelNotificationReceiver
import com.velvitix.android.utils_new.chatevents.MessageType
import com.velvitix.android.view.activities.CommentsActivity
import com.velvitix.android.view.activities.MainActivity
import com.velvitix.android.view.activities.PersonalAudioCallActivity
import app.feed.adapter.DayStreakAdapter
import java.security.SecureRandom
import java.util.Locale

fun randomInt(max: Int): Int {
    // SecureRandom.nextInt throws for a bound of zero or less, so such bounds yield 0. Otherwise
    // the result lies in 0 until max.
    return if (max > 0) SecureRandom().nextInt(max) else 0
}

fun Context.showNotificationForAudioCall(
    body: String,
    title: String,
    msgType: String,
    bitmap: Bitmap?,
    feedKey: String?,
    feedId: String?,
    audioCallType: String?
) {
    val mainIntent = Intent(this, MainActivity::class.java)
    val notificationMessageType = msgType.lowercase(Locale.getDefault())
    mainIntent.putExtra("message_type", notificationMessageType)
    val intent = Intent(this, PersonalAudioCallActivity::class.java)
    val stackBuilder = TaskStackBuilder.create(this)
    stackBuilder.addParentStack(MainActivity::class.java)
    stackBuilder.addNextIntent(mainIntent)
    stackBuilder.addNextIntentWithParentStack(intent)
    // FLAG_CANCEL_CURRENT cancels a matching earlier PendingIntent, so the new one carries the
    // current extras.
    val pendingIntent = stackBuilder.getPendingIntent(
        99,
        PendingIntent.FLAG_CANCEL_CURRENT
    )

    val contentView = RemoteViews(
        packageName,
        R.layout.layout_call_notification
    )
    contentView.setTextViewText(R.id.textView_notification_userName, title)
    contentView.setImageViewBitmap(R.id.imageview_notification_profileImage, bitmap)
    // The call intent carries no extras; the call details travel through instance.audioCallData,
    // so this is set before the notification is posted.
    instance.audioCallData = AudioCallData(audioCallType, title, feedId)
    val notificationManager =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val channelId = packageName + ".notification"
    val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
    // The channel is created only once. On Android O and later its sound, vibration and importance
    // are then fixed by the system, so changed values here take effect only under a new channel
    // id.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
        notificationManager.getNotificationChannel(channelId) == null
    ) {
        val name: CharSequence = "Brightside android call"
        val description = "Brightside android call"
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(channelId, name, importance)
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
            .build()
        mChannel.enableVibration(true)
        mChannel.setSound(soundUri, audioAttributes)
        mChannel.description = description
        notificationManager.createNotificationChannel(mChannel)
    }
    val notificationBuilder = NotificationCompat.Builder(this, channelId)
    notificationBuilder.setSmallIcon(R.mipmap.notification_icon)
    notificationBuilder.setContentTitle(title)
    notificationBuilder.setContentText(body)
    notificationBuilder.setAutoCancel(false)
    notificationBuilder.setCustomContentView(contentView)
    notificationBuilder.setGroup("com.velvitix.android")
    notificationBuilder.setFullScreenIntent(pendingIntent, true)
    notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
    notificationBuilder.setCategory(NotificationCompat.CATEGORY_CALL)
    // 30,000 ms gives a 30-second ring window.
    notificationBuilder.setTimeoutAfter(30000)
    notificationBuilder.setContentIntent(pendingIntent)
    notificationBuilder.addAction(
        R.drawable.call_buttons_selector,
        "Answer",
        pendingIntent
    )
    notificationBuilder.addAction(
        R.drawable.call_buttons_selector,
        "Decline",
        pendingIntent
    )
    // With auto-cancel off and ongoing on, the notification cannot be swiped or tapped away. It
    // goes only by timeout or an explicit cancel.
    notificationBuilder.setOngoing(true)
    if (bitmap != null) {
        try {
            // A bitmap too large to attach is dropped rather than crashing, and the notification
            // posts without a large icon.
            notificationBuilder.setLargeIcon(bitmap)
        } catch (oe: OutOfMemoryError) {
        }
    }
    // Before Android O there are no channels and setTimeoutAfter has no effect. So sound is set
    // per notification, only when the ringer is in normal mode, and a receiver is scheduled to
    // cancel the notification after the same 30 seconds.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        if (!CallAudioController.isRingerSilent() && !CallAudioController.isRingerVibrate())
            notificationBuilder.setSound(soundUri)
        CancelNotificationReceiver().scheduleCancel(this, System.currentTimeMillis() + 30000)
    }
    // A fixed id means a new incoming call replaces the previous call notification instead of
    // stacking.
    notificationManager.notify(9211, notificationBuilder.build())
}

fun showShareBottomSheet(
    activity: Activity,
    context: Context,
    uri: Uri,
    body: String,
    isTextOnly: Boolean = false
) {
    val share = Intent.createChooser(Intent().apply {
        action = Intent.ACTION_SEND
        if (isTextOnly) {
            type = "text/*"
            putExtra(Intent.EXTRA_TEXT, body)

        } else {
            if (uri == Uri.EMPTY)
                getScreenBitmap2(activity.findViewById(android.R.id.content), context)
            type = "image/jpeg"
            // The chosen share target opens in its own task rather than on top of this one.
            flags = Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, body + "\n")
        }
    }, "")
    context.startActivity(share)

}

fun RequestManager.loadImage(imageView: ImageView, imageUrl: String?, @DrawableRes fallbackResId: Int) {
    try {
        // A null or empty URL goes straight to the fallback drawable and skips the network.
        if (imageUrl != null && (imageUrl.length > 0)) {
            this
                .load(imageUrl)
                .placeholder(fallbackResId)
                .error(fallbackResId) // shown if loading imageUrl fails
                .into(imageView)
        } else {
            // No URL: load the fallback image directly
            this
                .load(fallbackResId)
                .into(imageView)
        }
    } catch (e: Exception) {
        // Any exception while starting the load falls back to the drawable alone.
        this
            .load(fallbackResId)
            .into(imageView)
    }
}

fun RequestManager.loadImageByFbId(imageView: ImageView, fbId: String) {
    this
        .load("https://images.example/profile/profile_$fbId")
        .placeholder(R.drawable.default_user)
        .apply(RequestOptions.g0())
        .error(R.drawable.default_user)
        .listener(object : RequestListener<Drawable?> {
            override fun onLoadFailed(
                e: GlideException?, model: Any?,
                target: Target<Drawable?>?, isFirstResource: Boolean,

                ): Boolean {
                // Returning false leaves Glide to apply the error drawable or the loaded resource
                // as usual.
                return false
            }

            override fun onResourceReady(
                resource: Drawable?, model: Any?,
                target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean,
            ): Boolean {
                return false
            }
        })
        .into(imageView)
}

fun RequestManager.loadImageFromServer(imageView: ImageView, playerId: String, name: String?) {
    this
        .load(
            "https://images.example/profile/profile_$playerId"
        )
        .placeholder(R.drawable.default_user)
        .apply(RequestOptions.g0())
        .listener(UrlLoadListener(this, name, imageView))
        .into(imageView)
}


fun Context.showNotificationForView(
    body: String,
    title: String,
    msgType: String,
    bitmap: Bitmap?,
    feedId: String?,
    feedKey: String?,
    feedType: String?
) {
    val mainIntent = Intent(this, MainActivity::class.java)

    val stackBuilder = TaskStackBuilder.create(this)

    val intentToStart =
        if (msgType.contains("comment", true) || msgType.contains("following_feed", true) || msgType.contains("like", true)) {
            instance.selectedFeed = null
            stackBuilder.addParentStack(MainActivity::class.java)
            stackBuilder.addNextIntent(mainIntent)
            instance.notificationFeedId = feedId
            Intent(this, CommentsActivity::class.java).putExtra("feed_id", feedId)
        } else {
            Intent(
                this,
                MainActivity::class.java
            ).putExtra("message_type", MessageType.NOTIFICATIONS_SET.msgType)
        }

    stackBuilder.addNextIntentWithParentStack(intentToStart)
    // FLAG_UPDATE_CURRENT keeps a matching existing PendingIntent and overwrites its extras with
    // these.
    val pendingIntent = stackBuilder.getPendingIntent(
        99,
        PendingIntent.FLAG_UPDATE_CURRENT
    )
    val expandedView = RemoteViews(
        packageName,
        R.layout.layout_chat_notification
    )

    expandedView.setTextViewText(R.id.textView_notification_title, title)
    expandedView.setTextViewText(R.id.textView_notification_detail, body)
    expandedView.setImageViewBitmap(R.id.imageview_notification_profileImage, bitmap)

    if (!instance.isAppInForeground) {
        expandedView.setViewVisibility(R.id.textView_notification_reply, View.VISIBLE)
        expandedView.setOnClickPendingIntent(R.id.textView_notification_reply, pendingIntent)
    } else {
        expandedView.setViewVisibility(R.id.textView_notification_reply, View.GONE)
    }
    if (feedId != null) {
        expandedView.setOnClickPendingIntent(R.id.textView_notification_reply, pendingIntent)
        expandedView.setViewVisibility(R.id.imageview_notification_profileImage, View.VISIBLE)
    } else {
        expandedView.setViewVisibility(R.id.imageview_notification_profileImage, View.GONE)
    }
    expandedView.setTextViewText(R.id.textView_notification_reply, getString(R.string.open_app) )

    val notificationManager =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // This id differs from the call channel id, so the two kinds of notification keep separate
    // sound and importance settings.
    val channelId = packageName + "notification_activity"
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
        notificationManager.getNotificationChannel(channelId) == null
    ) {
        val name: CharSequence = "Brightside Notification Android"
        val description = "Brightside Notification Android"
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(channelId, name, importance)
        mChannel.description = description
        notificationManager.createNotificationChannel(mChannel)
    }
    val notificationBuilder =
        NotificationCompat.Builder(this, channelId)
    notificationBuilder.setSmallIcon(R.mipmap.notification_icon)
    notificationBuilder.setContentTitle(title)
    notificationBuilder.setContentText(body)
    notificationBuilder.setAutoCancel(true)
    notificationBuilder.setCustomContentView(expandedView)
    notificationBuilder.setGroup("com.velvitix.android")
    // In the foreground the notification vanishes after 3 seconds and has no tap action. In the
    // background, tapping opens the built task stack.
    if (instance.isAppInForeground) {
        notificationBuilder.setTimeoutAfter(3000)
    } else {
        notificationBuilder.setContentIntent(pendingIntent)
    }
    if (bitmap != null) {
        try {
            notificationBuilder.setLargeIcon(bitmap)
        } catch (oe: OutOfMemoryError) {
        }
    }
    var random = 1234
    try {
        // A random id makes every post a separate entry rather than replacing the last one. Two
        // posts can still share an id by chance.
        random = randomInt(Int.MAX_VALUE)
    } catch (ignored: NumberFormatException) {
    }
    notificationManager.notify(random, notificationBuilder.build())
}

fun Activity.dialogEarnsMoreCoins() {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.dialog_earn_more_coins)
    if (dialog.window != null) {
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
    }
    dialog.setCancelable(true)
    (dialog.findViewById<View>(R.id.tv_earn_more_coins) as TextView).text =
        getString(
            R.string.earn_100_coins_for_each_friend_who_joins_through_your_invite_link,
            instance.checkVersionResponse?.coinCharges?.invite ?: 100
        )
    val btnInvite = dialog.findViewById<Button>(R.id.btn_invite)
    btnInvite.setOnClickListener {
        analytics.logEvent("invite_user_clicked", null)
        val userData = instance.onBoardingResponse?.userData
        val inviteUrl = userData?.inviteUrl
        // The code point is above 0xFFFF, so toChars returns a surrogate pair.
        val smilingEyesEmoji: String = String(Character.toChars(0x1F60D))
        // Without an invite URL the dialog still closes, but nothing is shared.
        if (null != inviteUrl) {
            showShareBottomSheet(this, this, Uri.EMPTY, "Did you hear about this new social app Brightside? It's super different than all others $smilingEyesEmoji\n" + "Try it: $inviteUrl", true)
        }
        dialog.dismiss()
    }
    dialog.show()
}

fun Context.dialogClaimCoins(checkInClicked: () -> Unit) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.dialog_claim)
    if (dialog.window != null) {
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
    }
    dialog.setCancelable(true)

    var countDownTimer: CountDownTimer? = null

    // debug messages, built but not logged
    if (instance.coinsClaimData != null) {
        "dialogClaimCoins: ${instance.coinsClaimData?.coinsClaimableAt}"
        "dialogClaimCoins: ${instance.coinsClaimData?.consecutiveCount}"
        "dialogClaimCoins: ${instance.coinsClaimData?.claimTimeDiff}"
    }
    val availableForClaim =
        ((instance.coinsClaimData?.coinsClaimableAt ?: System.currentTimeMillis()) < System.currentTimeMillis())
    val dailyClaim = instance.checkVersionResponse?.dailyClaim ?: arrayListOf(2)
    var selectedDay = 0
    val rvClaimDays = dialog.findViewById<RecyclerView>(R.id.rv_claim_days)
    rvClaimDays.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    val adapter = DayStreakAdapter(this, dailyClaim, selectedDay)
    rvClaimDays.adapter = adapter

    val btnCheckIn = dialog.findViewById<Button>(R.id.btn_check_in)
    val moreCoinText = dialog.findViewById<TextView>(R.id.tv_earn_more_coins)
    val nextDayTimeCoins =
        dialog.findViewById<TextView>(R.id.tv_dialog_coin_count).apply {
            // selectedDay stays 0, so the first dailyClaim entry is the one shown. Without server
            // data it is 2.
            text = dailyClaim[selectedDay].toString()
        }

    if (!availableForClaim) {
        instance.coinsClaimData?.apply {
            // Runs from now until coinsClaimableAt, ticking once per second.
            countDownTimer = object : CountDownTimer(
                ((instance.coinsClaimData?.coinsClaimableAt
                    ?: System.currentTimeMillis()) - System.currentTimeMillis()), 1000
            ) {
                @SuppressLint("SetTextI18n")
                override fun onTick(millisUntilFinished: Long) {
                    try {
                        val totalHr = (claimTimeDiff / 3600000L)

                        // Hours wrap modulo the whole hours in claimTimeDiff, and the zero check
                        // avoids a Long division by zero when claimTimeDiff is under an hour.
                        // Example: claimTimeDiff 86,400,000 gives totalHr 24; millisUntilFinished
                        // 3,723,000 gives hr 1, minutes 2, seconds 3.
                        val hr = if (totalHr == 0L) 0 else (millisUntilFinished / 3600000L) % totalHr
                        nextDayTimeCoins.text =
                            ("${formatTimeUnit(hr.toInt(), false)}:${
                                formatTimeUnit(
                                    ((millisUntilFinished / 60000L) % 60).toInt(), false
                                )
                            }:${formatTimeUnit(((millisUntilFinished / 1000L) % 60).toInt(), false)}")
                        moreCoinText.text =
                            this@dialogClaimCoins.getString(
                                R.string.check_in_tomorrow_to_get_100,
                                "${formatTimeUnit(hr.toInt(), false)}:${formatTimeUnit(((millisUntilFinished / 60000L) % 60).toInt(), false)}:${
                                    formatTimeUnit(((millisUntilFinished / 1000L) % 60).toInt(), false)
                                }",
                                dailyClaim[selectedDay]
                            )
                    } catch (e: IllegalStateException) {
                    }
                }

                // When the countdown ends, the dialog is rebuilt so it reflects the claim state at
                // that moment.
                override fun onFinish() {
                    countDownTimer?.cancel()
                    dialog.cancel()
                    this@dialogClaimCoins.dialogClaimCoins(checkInClicked)
                }
            }.start()
        }

        btnCheckIn.visibility = View.GONE
        moreCoinText.visibility = View.VISIBLE
    } else {
        btnCheckIn.visibility = View.VISIBLE
        moreCoinText.visibility = View.GONE
    }

    // Cancelling the timer first stops onFinish from reopening the dialog after the user has
    // checked in.
    btnCheckIn.setOnClickListener {
        countDownTimer?.cancel()
        checkInClicked.invoke()
        dialog.cancel()
    }

    // Back presses and outside taps also cancel the dialog. Stopping the timer here keeps it from
    // reopening a closed dialog.
    dialog.setOnCancelListener {
        countDownTimer?.cancel()
    }
    dialog.show()
}

/**
 * On failure this draws a round text drawable instead. Returning true tells Glide the failure is
 * handled, so it is not passed on to the target.
 */
class UrlLoadListener(val requestManager: RequestManager, val name: String?, val view: ImageView) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        if (TextUtils.isEmpty(name)) {
            val drawable = TextDrawable.builder().buildRound(
                "No_URL".uppercase(Locale.getDefault()),
                Color.BLACK
            )
            view.explicitLoad(requestManager,  drawable)

        } else {
            val drawable: TextDrawable = ColorGenerator.MATERIAL.getRandomColor(
                name ?: "no_name"
            )
            view.explicitLoad(requestManager,  drawable)

        }
        return true
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        return false
    }
}
