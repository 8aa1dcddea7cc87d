/*
 * Shows the app's dialogs and posts its notifications for chat, feed activity, incoming calls and
 * scheduled calls. Also loads profile and user images through Glide with layered fallbacks,
 * formats times and durations, and fires background API calls on IO coroutine scopes.
 * ServiceLocator.sessionComponent is the shared state: helpers read auth, user, feed, coin and
 * call data from it, and several notification builders write to it (audioCallData, acceptRequest,
 * feedId, selectedFeedData) before posting, so the screen a notification opens can read who or
 * what it concerns. Image loading chains: loadFriendImage picks a loader by contact type,
 * loadCircularImage retries through loadImageFromServer, and UrlLoadListener draws a lettered
 * avatar when that fails too. Both call notification builders post under id 9211, so a newer call
 * notification replaces the current one, while chat and feed notifications get random ids and
 * stack.
 */
package com.velvitix.android.utils_new

import android.app.Activity
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.text.SpannableStringBuilder
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.velvitix.android.BuildConfig
import com.velvitix.android.R
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator.appComponent
import com.velvitix.android.utils_new.ServiceLocator.sessionComponent
import com.velvitix.android.utils_new.chatevents.ContactType
import com.velvitix.android.utils_new.chatevents.MessageType
import com.velvitix.android.view.activities.MainActivity
import com.velvitix.android.view.activities.OnBoardingActivity
import app.network.api.ApiService
import app.friends.model.Friend
import app.signup.response.UserDetailsNew
import app.model.linkwebuser.request.LinkWebUserRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import android.annotation.SuppressLint
import android.media.RingtoneManager
import android.os.CountDownTimer
import android.text.TextUtils
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvitix.android.dataModels.audio_call.AudioCallData
import com.velvitix.android.notification.CancelNotificationReceiver
import com.velvitix.android.view.activities.CommentsActivity
import com.velvitix.android.view.activities.PersonalAudioCallActivity
import app.feed.adapter.DayStreakAdapter
import android.graphics.Canvas
import android.os.Bundle
import androidx.core.net.toUri
import com.bumptech.glide.signature.ObjectKey
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.velvitix.android.utils_new.chatevents.GenderPreference
import com.velvitix.android.view.activities.ScheduleAudioVideoCallActivity
import app.audio.request.AcceptCallRequest
import logging.api.LogApiRequest
import java.util.Calendar
import java.util.Date
import java.util.Random
import org.jetbrains.annotations.NotNull

/**
 * Reuses the update_dialog layout as a one-button confirmation by overwriting its header and
 * button texts; the button only dismisses the dialog.
 */
fun Context.showFeedCreateDialog() {
    val feedDialog = Dialog(this)
    feedDialog.setContentView(R.layout.update_dialog)
    feedDialog.findViewById<TextView>(R.id.textView_updateDialog_header).text =
        getString(R.string.your_story_has_been_created)
    feedDialog.findViewById<Button>(R.id.button_updateDialog_updateButton).text =
        getString(R.string.okay)
    feedDialog.findViewById<Button>(R.id.button_updateDialog_updateButton).setOnClickListener {
        feedDialog.dismiss()
    }
    feedDialog.setCancelable(true)
    feedDialog.show()
    // A transparent window background means only the layout's own background is drawn, not the
    // default dialog frame; it is applied after show().
    feedDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
}

/**
 * Starts a token refresh when there is no auth token or when expirationTime, an epoch-millisecond
 * value, is already in the past; otherwise it does nothing. The empty callback means the refresh
 * is triggered only for its side effects on the session.
 */
fun checkSubscription() {
    if (ServiceLocator.sessionComponent.authToken == null //check for auth token
        || ServiceLocator.sessionComponent.expirationTime < System.currentTimeMillis()
    ) {
        getIdTokenAsync { }
    }
}

/**
 * Runs on a new IO coroutine scope and returns the launched Job. It does nothing unless both
 * userData and webUser are present. The web user value is URL-decoded as UTF-8 before it is sent
 * together with the player id. userDetails.playerId must be non-null at that point, or the `!!`
 * throws inside the coroutine.
 */
fun linkWebUserWithPlayerId() = CoroutineScope(Dispatchers.IO).launch {
    if (ServiceLocator.sessionComponent.userData == null || ServiceLocator.sessionComponent.webUser == null) return@launch
    val request = LinkWebUserRequest(
        ServiceLocator.sessionComponent.userData?.userDetails?.playerId!!,
        URLDecoder.decode(ServiceLocator.sessionComponent.webUser, "UTF-8")
    )
    val result = ApiService.linkWebUser(request)
    if (result is Result.Error) {
        if (result.error != null) {
            result.error
        }
    }
    if (result is Result.Success) {
        result.data
    }
}

/**
 * Elapsed time is the difference between now and the given time, with both truncated to whole
 * minutes first. The first threshold exceeded picks the unit: 525600 minutes is 365 days, 43800 is
 * a twelfth of that, 1440 is one day and 60 is one hour. Each count is an integer division.
 * Example: 90 minutes gives hours_ago with "1", and exactly 60 minutes gives min_ago with "60".
 * Zero or negative differences, including future timestamps, give just_now.
 */
fun Context.showFeedTime(milliseconds: Long): String {
    val dMinutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds)
    val delMinutes =
        (TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis()) - dMinutes)
    when {
        delMinutes > 525600 -> return getString(
            R.string.year_ago,
            (delMinutes / 525600).toString()
        )
        delMinutes > 43800 -> return getString(
            R.string.month_ago,
            (delMinutes / 43800).toString()
        )
        delMinutes > 1440 -> return getString(
            R.string.days_ago,
            (delMinutes / 1440).toString()
        )
        delMinutes > 60 -> return getString(
            R.string.hours_ago,
            (delMinutes / 60).toString()
        )
        delMinutes > 0L -> return getString(
            R.string.min_ago,
            delMinutes.toString()
        )
        else -> return getString(R.string.just_now)
    }
}

/**
 * Each player is stopped only while it is still preparing; a player that is already playing is
 * left running.
 */
fun resetPlaybackSessions() {
    if (AudioPlayer.isPreparing) {
        AudioPlayer.stop()
    }
    if (QueuedAudioPlayer.isPreparing) {
        QueuedAudioPlayer.stop()
    }
}

/**
 * A non-empty URL loads circle-cropped with default_user as placeholder. A null or empty URL loads
 * default_user circle-cropped directly.
 */
fun RequestManager.loadCircularImage(imageView: ImageView, imageUrl: String?, facebookId: String?, fullName: String?) {
    if (!imageUrl.isNullOrEmpty()) {
        this.load(imageUrl)
            .placeholder(R.drawable.default_user)
            .apply(RequestOptions.circleCropTransform())
            .listener(object : RequestListener<Drawable> {
                // Returning false leaves failure handling to Glide, so the placeholder or error
                // handling of the request still applies even while the server retry is started.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Fall back to the image stored on the server
                    if (facebookId != null) {
                        // The facebookId is passed as the player id of loadImageFromServer, whose
                        // own listener draws a lettered avatar from fullName if this second load
                        // fails as well.
                        this@loadCircularImage.loadImageFromServer(imageView, facebookId, fullName)
                    }
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide set the loaded drawable into the ImageView as
                    // usual.
                    return false
                }
            })
            .into(imageView)
    } else {
        this
            .load(R.drawable.default_user)
            .apply(RequestOptions.circleCropTransform())
            .into(imageView)
    }
}

/**
 * One-button info dialog; "got it" dismisses it, and it keeps the Dialog default of being
 * cancelable by back press or an outside tap.
 */
fun Context.showHeartPopup() {
    val feedDialog = Dialog(this)
    feedDialog.setContentView(R.layout.heart_popup_dialog)
    feedDialog.findViewById<Button>(R.id.button_heartPopupDialog_gotIt).setOnClickListener {
        feedDialog.dismiss()
    }
    feedDialog.show()
    feedDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
}

/**
 * Multiplies by the display density without rounding. Example: 16 dp at density 2.75 gives 44.0
 * px.
 */
fun Context.convertDpToPx(dp: Float): Float {
    return dp * (resources.displayMetrics.density)
}

/**
 * Replaces whatever fragment is in the container. No back stack entry is added, so back does not
 * return to the previous fragment.
 */
fun FragmentManager.loadFragment(containerId: Int, fragment: Fragment) {
    try {
        this.beginTransaction().apply {
            // The four animations are enter, exit, pop-enter and pop-exit. The pop pair only runs
            // when a back stack entry is popped.
            setCustomAnimations(
                R.anim.enter_from_left,
                R.anim.exit_to_right,
                R.anim.enter_from_right,
                R.anim.exit_to_left
            )
            replace(containerId, fragment)
            // commit() schedules the transaction asynchronously. After the host has saved its
            // state it throws IllegalStateException, which the catch below absorbs, so the
            // fragment change is silently skipped.
            commit()
        }
    } catch (e: IllegalStateException) {
        // The transaction can't be committed in the current state; ignored
    }
}

fun Activity.showKeyboard(){
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // toggleSoftInput flips the keyboard's visibility, so calling this while the keyboard is
    // already shown can hide it.
    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
}

fun Context.copyLinkToClipboard(link: String){
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // "share profile" is the clip's label; only the link text itself is placed on the clipboard.
    val clip = ClipData.newPlainText("share profile", link)
    clipboard.setPrimaryClip(clip)
}

/**
 * Unlike loadFragment, this adds the fragment on top of the container's current fragment, which
 * stays attached underneath. It also records an unnamed back stack entry, so pressing back removes
 * the new fragment with the pop animations.
 */
fun FragmentManager.loadFragmentAddBackStack(containerId: Int, fragment: Fragment)
{
    try {
        this.beginTransaction().apply {
            setCustomAnimations(
                R.anim.enter_from_left,
                R.anim.exit_to_right,
                R.anim.enter_from_right,
                R.anim.exit_to_left
            )
            add(containerId, fragment)
            addToBackStack(null)
            commit()
        }
    } catch (e: IllegalStateException) {
        // The transaction can't be committed in the current state; ignored
    }
}

/**
 * The dialog is not cancelable, so the user has to answer with one of the two buttons. Previous
 * login type and user name are shown in bold blue spans; a missing type shows "N/A" and a missing
 * name shows nothing.
 */
fun Activity.showMultiLoginDialog(userData: UserDetailsNew, loginType: (String) -> Unit) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.dialog_multi_login)
    dialog.setCancelable(false)
    val oldInfo = SpannableStringBuilder().apply {
        append("We don't allow multiple login from same phone device. Last time you logged in via\n\n Type:  ")
        append(
            makeBoldBlueText((userData.loginType ?: "N/A").capitalizeFirst())
        ).append("\n Name: ")
        append(makeBoldBlueText(userData.userName ?: "")).append("\n")
    }
    dialog.findViewById<TextView>(R.id.tv_old_info).text = oldInfo
    dialog.findViewById<Button>(R.id.btn_continue_yes).setOnClickListener {
        // "Yes" hands the stored login type, or an empty string when none is stored, to the caller
        // before closing. "No" only closes.
        loginType.invoke(userData.loginType ?: "")
        dialog.dismiss()
    }
    dialog.findViewById<Button>(R.id.btn_continue_no).setOnClickListener {
        dialog.dismiss()
    }
    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    dialog.show()
}

/**
 * Returns epoch milliseconds as a decimal string. The input is parsed in an HTTP-style date layout
 * of day name, day, month abbreviation, year, 24-hour time and zone. Locale.ENGLISH keeps day and
 * month names parseable whatever the device language is. On null input or a parse failure the
 * result is the session's lastClearTime, or the literal "c_t" when that is null as well.
 */
fun parseDateToTimestamp(timeAsString: String?): String? {
    var timestamp = ServiceLocator.sessionComponent.lastClearTime ?: "c_t"
    if (timeAsString != null) {
        try {
            val simpleDateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH)
            timestamp = simpleDateFormat.parse(timeAsString)?.time.toString()
        } catch (e: Exception) {
            // Time passed is not in the expected format
        }
    }
    return timestamp
}

/**
 * Chooses an image source from friend.type. The imageType callback fires only in the untyped
 * fallback path, reporting PLAYERID so the caller learns which source finally served the image.
 */
fun RequestManager.loadFriendImage(
    imageView: ImageView,
    friend: Friend,
    imageType: (String) -> Unit
) {
    friend.toString()
    if (friend.type == null) {
        // With no type, friend.image is tried first, and only when that load reports failure is
        // the server image fetched by friend.id.
        this.loadImageWithCallback(
            imageView,
            friend.image
        ) { isLoaded ->
            // Fall back to the image stored on the server
            if (!isLoaded) {
                loadImageFromServer(imageView, friend.id, null)
                imageType(ContactType.PLAYERID.type)
            }
        }
    } else {
        // FBID loads by Facebook id, PLAYERID loads from the server, and URL loads friend.image
        // with friend.id as the server fallback. Any other type value matches no branch and loads
        // nothing.
        when (friend.type) {
            ContactType.FBID.type -> {
                this.loadImageByFbId(imageView, friend.id)
            }
            ContactType.PLAYERID.type -> {
                this.loadImageFromServer(imageView, friend.id, null)
            }
            ContactType.URL.type -> {
                this.loadCircularImage(imageView, friend.image, friend.id, null)
            }
        }
    }

}

/**
 * Posts a chat-style notification with a custom RemoteViews layout. The tap target depends on
 * msgType: ONBOARDING opens OnBoardingActivity, and every other type opens MainActivity carrying
 * the lower-cased message type and the optional matchId. The ONBOARDING check compares the raw
 * msgType, while the CHAT and DM checks below compare its lower-cased form.
 */
fun Context.showNotification(
    body: String,
    title: String,
    msgType: String,
    picture: Bitmap?,
    matchId: String?
) {
    var notificationId = 1234
    val onBoardingIntent = Intent(this, OnBoardingActivity::class.java)
    val chatIntent = Intent(this, MainActivity::class.java)
    chatIntent.putExtra(
        "message_type",
        msgType.lowercase(Locale.getDefault())
    )
    matchId?.let {
        chatIntent.putExtra("matchId", matchId)
    }
    val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(this).apply {
        if (msgType == MessageType.ONBOARDING.msgType) {
            addNextIntent(onBoardingIntent)
        } else {
            addNextIntent(chatIntent)
        }
    }
    // Request code 99 with FLAG_UPDATE_CURRENT means an existing PendingIntent that matches is
    // updated with the new extras rather than duplicated. FLAG_IMMUTABLE is required on newer
    // Android versions.
    val resultPendingIntent: PendingIntent? = stackBuilder.getPendingIntent(
        99,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    val remoteViews = RemoteViews(packageName, R.layout.layout_chat_notification)
    remoteViews.setTextViewText(
        R.id.textView_notification_title,
        title
    )
    remoteViews.setTextViewText(R.id.textView_notification_detail, body)
    remoteViews.setImageViewBitmap(R.id.imageview_notification_profileImage, picture)
    // While the audio call screen is active, the reply button is hidden so a notification cannot
    // pull the user out of the call.
    if (ServiceLocator.sessionComponent.audioCallActivity) {
        remoteViews.setViewVisibility(R.id.textView_notification_reply, View.GONE)
    } else {
        remoteViews.setViewVisibility(R.id.textView_notification_reply, View.VISIBLE)
        remoteViews.setOnClickPendingIntent(
            R.id.textView_notification_reply,
            resultPendingIntent
        )
    }
    // Without a matchId the profile image is hidden. With one, the reply click is wired again and
    // the image is shown.
    if (matchId == null) {
        remoteViews.setViewVisibility(R.id.imageview_notification_profileImage, View.GONE)
    } else {
        remoteViews.setOnClickPendingIntent(
            R.id.textView_notification_reply,
            resultPendingIntent
        )
        remoteViews.setViewVisibility(R.id.imageview_notification_profileImage, View.VISIBLE)
    }
    // Reply label cases: a CHAT type with a matchId shows reply, a CHAT type without one shows
    // chatnow, DM shows chatnow, and every other type shows open_app.
    if (msgType.lowercase(Locale.getDefault()) == MessageType.CHAT.msgType && matchId != null) {
        remoteViews.setTextViewText(
            R.id.textView_notification_reply,
            getString(R.string.reply)
        )
    } else {
        if (msgType.lowercase(Locale.getDefault()) == MessageType.CHAT.msgType) {
            remoteViews.setTextViewText(
                R.id.textView_notification_reply,
                getString(R.string.chatnow)
            )
        } else {
            when (msgType.lowercase(Locale.getDefault())) {
                MessageType.DM.msgType -> remoteViews.setTextViewText(
                    R.id.textView_notification_reply,
                    getString(R.string.chatnow)
                )
                else -> remoteViews.setTextViewText(
                    R.id.textView_notification_reply,
                    getString(R.string.open_app)
                )
            }
        }
    }
    val notificationManager =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val defaultSoundUri: Uri =
        Uri.parse("android.resource://${this.packageName}/${R.raw.whatsapp_tone}")
    // The channel id is the package name, so one channel is shared by all notifications from this
    // method.
    val channelId: String = this.packageName
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // The channel is created only once. Android ignores later changes to the sound or
        // importance of an existing channel, so those settings stay as they were at creation.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            val channel = NotificationChannel(channelId, "Chatter android", NotificationManager.IMPORTANCE_HIGH)
            channel.setSound(
                defaultSoundUri,
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
            )
            channel.description = "Chatter android"
            notificationManager.createNotificationChannel(channel)
        }
    }
    val notificationBuilder = NotificationCompat.Builder(this, channelId)
    notificationBuilder
        .setSmallIcon(R.mipmap.notification_icon)
        .setContentTitle(title)
        .setContentText(body)
        .setColor(Color.WHITE)
        .setAutoCancel(true)
        .setSound(defaultSoundUri, AudioManager.STREAM_NOTIFICATION)
        .setContent(remoteViews)
        .setGroup(BuildConfig.APPLICATION_ID)
    // Gift notifications replace the body text with the gift emoji string and also broadcast the
    // sender title, via sendCoinsGiftedBroadcast, to listeners inside the app.
    if (msgType == "gift_coins") {
        notificationBuilder.setContentText(getString(R.string.gift_emoji))
        sendCoinsGiftedBroadcast(this, title)
    }
    // During an audio call, notifications other than gifts disappear after 3 seconds and none gets
    // a content intent, so tapping the body does nothing. Outside a call, tapping opens the route
    // built above.
    if (ServiceLocator.sessionComponent.audioCallActivity) {
        if (msgType != "gift_coins") {
            notificationBuilder.setTimeoutAfter(3000L)
        }
    } else {
        notificationBuilder.setContentIntent(resultPendingIntent)
    }
    // If setting the large icon runs out of memory, the notification is still posted without it.
    picture?.let {
        try {
            notificationBuilder.setLargeIcon(it)
        } catch (e: OutOfMemoryError) {
        }
    }
    try {
        // A random id in [0, Int.MAX_VALUE) keeps each chat notification separate instead of
        // replacing the previous one.
        notificationId = randomInt(Int.MAX_VALUE)
    } catch (e: NumberFormatException) {
    }
    notificationManager.notify(notificationId, notificationBuilder.build())
}

/**
 * Posts an incoming-call notification with a full-screen intent. Answering, or tapping the
 * notification, opens PersonalAudioCallActivity on a back stack of MainActivity's parents and
 * MainActivity carrying the message type.
 */
fun Context.showNotificationForAudioCall(
    body: String,
    title: String,
    msgType: String,
    bitmap: Bitmap?,
    matchId: String?,
    callTime: String?,
    userId: String?
) {
    val mainIntent = Intent(this, MainActivity::class.java)
    val notificationMessageType = msgType.lowercase(Locale.getDefault())
    mainIntent.putExtra("message_type", notificationMessageType)
    val intent = Intent(this, PersonalAudioCallActivity::class.java)
    val stackBuilder = TaskStackBuilder.create(this)
    stackBuilder.addParentStack(MainActivity::class.java)
    stackBuilder.addNextIntent(mainIntent)
    stackBuilder.addNextIntentWithParentStack(intent)
    // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent and creates a new one, so the
    // previous call's intent cannot be reused.
    val pendingIntent = stackBuilder.getPendingIntent(
        99,
        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    val contentView = RemoteViews(
        packageName,
        R.layout.layout_call_notification
    )
    contentView.setTextViewText(R.id.textView_notification_userName, title)
    contentView.setImageViewBitmap(R.id.imageview_notification_profileImage, bitmap)
    // The caller's id, name and call time are stored in the session before posting, so the call
    // screen can read them once it is opened from the notification.
    sessionComponent.audioCallData = AudioCallData(userId, title, callTime)
    val notificationManager =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Calls use their own channel, with the default ringtone, ringtone usage and vibration,
    // separate from the chat channel.
    val channelId = packageName + ".notification"
    val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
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
    // Not auto-cancelled and ongoing, so the notification stays until it is answered, declined or
    // times out after 30 seconds. setTimeoutAfter only takes effect on API 26 and later.
    notificationBuilder.setAutoCancel(false)
    notificationBuilder.setCustomContentView(contentView)
    notificationBuilder.setGroup("com.velvitix.android")
    notificationBuilder.setFullScreenIntent(pendingIntent, true)
    notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
    notificationBuilder.setCategory(NotificationCompat.CATEGORY_CALL)
    notificationBuilder.setTimeoutAfter(30000)
    notificationBuilder.setContentIntent(pendingIntent)
    notificationBuilder.addAction(
        R.drawable.call_buttons_selector,
        "Answer",
        pendingIntent
    )
    // Decline sends a broadcast to CancelNotificationReceiver; request code 421 keeps this
    // PendingIntent apart from the activity intents.
    notificationBuilder.addAction(
        R.drawable.call_buttons_selector,
        "Decline",
        PendingIntent.getBroadcast(this, 421, Intent(this, CancelNotificationReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    )
    notificationBuilder.setOngoing(true)
    if (bitmap != null) {
        try {
            notificationBuilder.setLargeIcon(bitmap)
        } catch (oe: OutOfMemoryError) {
        }
    }
    // Below API 26 there are no channels, so the ringtone is set on the notification itself, and
    // only when the ringer is neither silent nor on vibrate. A cancel is also scheduled 30 seconds
    // out to match the timeout that newer versions apply.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        if (!CallAudioController.isRingerSilent() && !CallAudioController.isRingerVibrate())
            notificationBuilder.setSound(soundUri)
        CancelNotificationReceiver().scheduleCancel(this, System.currentTimeMillis() + 30000)
    }
    // Fixed id 9211 is shared with showScheduleNotification, so a newer call notification replaces
    // the current one.
    notificationManager.notify(9211, notificationBuilder.build())
}

/**
 * A non-empty URL loads with the fallback drawable as both placeholder and error image. A null or
 * empty URL loads the fallback directly. Any exception thrown while building or starting the
 * request also ends with the fallback being loaded.
 */
fun RequestManager.loadImage(imageView: ImageView, imageUrl: String?, @DrawableRes fallbackResId: Int) {
    try {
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
        this
            .load(fallbackResId)
            .into(imageView)
    }
}

/**
 * Loads a circle-cropped profile picture from a URL built around the Facebook id, with
 * default_user as placeholder and error image. Both listener methods return false, so Glide's
 * normal handling applies, including showing the error drawable on failure.
 */
fun RequestManager.loadImageByFbId(imageView: ImageView, fbId: String) {
    this
        .load("https://images.example/profile/profile_$fbId")
        .placeholder(R.drawable.default_user)
        .apply(RequestOptions.circleCropTransform())
        .error(R.drawable.default_user)
        .listener(object : RequestListener<Drawable?> {
            override fun onLoadFailed(
                e: GlideException?, model: Any?,
                target: Target<Drawable?>?, isFirstResource: Boolean,

                ): Boolean {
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

/**
 * Loads the circle-cropped server profile picture for a player id. On failure UrlLoadListener
 * consumes the error and draws a lettered avatar from name instead, so no error drawable is used.
 */
fun RequestManager.loadImageFromServer(imageView: ImageView, playerId: String, name: String?) {
    this
        .load(
            "https://images.example/profile/profile_$playerId"
        )
        .placeholder(R.drawable.default_user)
        .apply(RequestOptions.circleCropTransform())
        .listener(UrlLoadListener(this, name, imageView))
        .into(imageView)
}


/**
 * Posts a feed-activity notification. Types containing "comment", "following_feed" or "like",
 * matched case-insensitively, open CommentsActivity for the feed item with MainActivity beneath
 * it. All other types open MainActivity with the notifications message type.
 */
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
            // The session's selected feed is cleared and feedId is stored before the intent is
            // built, so the comments screen loads the item named by the notification rather than
            // one selected earlier.
            sessionComponent.selectedFeedData = null
            // The parent stack and MainActivity are added before addNextIntentWithParentStack
            // below, which keeps MainActivity under CommentsActivity when back is pressed.
            stackBuilder.addParentStack(MainActivity::class.java)
            stackBuilder.addNextIntent(mainIntent)
            sessionComponent.feedId = feedId
            Intent(this, CommentsActivity::class.java).putExtra("feed_id", feedId)
        } else {
            Intent(
                this,
                MainActivity::class.java
            ).putExtra("message_type", MessageType.NOTIFICATIONS_SET.msgType)
        }

    stackBuilder.addNextIntentWithParentStack(intentToStart)
    val pendingIntent = stackBuilder.getPendingIntent(
        99,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    val expandedView = RemoteViews(
        packageName,
        R.layout.layout_chat_notification
    )

    expandedView.setTextViewText(R.id.textView_notification_title, title)
    expandedView.setTextViewText(R.id.textView_notification_detail, body)
    expandedView.setImageViewBitmap(R.id.imageview_notification_profileImage, bitmap)

    // The reply button appears only while the app is in the background; the feedId branch below
    // can wire its click again even when it is hidden.
    if (!sessionComponent.isAppInForeground) {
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
    // Unlike the chat notification, the button label is always open_app here, whatever the message
    // type.
    expandedView.setTextViewText(R.id.textView_notification_reply, getString(R.string.open_app) )

    val notificationManager =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // A separate channel with default sound is used; it is created only once, like the other
    // channels.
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
    // In the foreground the notification disappears after 3 seconds and has no content intent. In
    // the background, tapping it opens the route built above.
    if (sessionComponent.isAppInForeground) {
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
    // As in showNotification, a random id keeps feed notifications from replacing one another.
    var random = 1234
    try {
        random = randomInt(Int.MAX_VALUE)
    } catch (ignored: NumberFormatException) {
    }
    notificationManager.notify(random, notificationBuilder.build())
}

/**
 * The reward amount in the text comes from the configured invite coin charge, or 100 when none is
 * configured.
 */
fun Activity.showEarnMoreCoinsDialog() {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.dialog_earn_more_coins)
    if (dialog.window != null) {
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
    }
    dialog.setCancelable(true)
    (dialog.findViewById<View>(R.id.tv_earn_more_coins) as TextView).text =
        getString(
            R.string.earn_100_coins_for_each_friend_who_joins_through_your_invite_link,
            sessionComponent.checkAppVersion?.coinCharges?.invite ?: 100
        )
    val btnInvite = dialog.findViewById<Button>(R.id.btn_invite)
    // Each tap is logged as an analytics event. The share sheet opens only when the user has an
    // invite URL, and the dialog is dismissed either way.
    btnInvite.setOnClickListener {
        appComponent.logEvent("invite_user_clicked", null)
        val userData = sessionComponent.onboardingData?.userData
        val inviteUrl = userData?.inviteUrl
        val smilingEyesEmoji: String = String(Character.toChars(0x1F60D))
        if (null != inviteUrl) {
            showShareBottomSheet(this, this, Uri.EMPTY, "Did you hear about this new social app Brightside? It's super different than all others $smilingEyesEmoji\n" + "Try it: $inviteUrl", true)
        }
        dialog.dismiss()
    }
    dialog.show()
}

/**
 * Shows the daily check-in dialog. When coinsClaimableAt is already in the past, the check-in
 * button is shown. Otherwise a countdown to that time replaces the coin count and the hint text,
 * and the dialog reopens itself when the countdown ends.
 */
fun Context.showClaimCoinsDialog(checkInClicked: () -> Unit) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.dialog_claim)
    if (dialog.window != null) {
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
    }
    dialog.setCancelable(true)

    var countDownTimer: CountDownTimer? = null

    // debug messages, built but not logged
    if (sessionComponent.coinsClaimData != null) {
        "dialogClaimCoins: ${sessionComponent.coinsClaimData?.coinsClaimableAt}"
        "dialogClaimCoins: ${sessionComponent.coinsClaimData?.consecutiveCount}"
        "dialogClaimCoins: ${sessionComponent.coinsClaimData?.claimTimeDiff}"
    }
    // Claiming is available once coinsClaimableAt lies in the past; without claim data the current
    // time is used as the claimable time.
    val availableForClaim =
        ((sessionComponent.coinsClaimData?.coinsClaimableAt ?: System.currentTimeMillis()) < System.currentTimeMillis())
    // selectedDay stays 0, so both the adapter highlight and the coin amount use the first entry
    // of dailyClaim, which defaults to a single entry of 2.
    val dailyClaim = sessionComponent.checkAppVersion?.dailyClaim ?: arrayListOf(2)
    var selectedDay = 0
    val rvClaimDays = dialog.findViewById<RecyclerView>(R.id.rv_claim_days)
    rvClaimDays.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    val adapter = DayStreakAdapter(this, dailyClaim, selectedDay)
    rvClaimDays.adapter = adapter

    val btnCheckIn = dialog.findViewById<Button>(R.id.btn_check_in)
    val moreCoinText = dialog.findViewById<TextView>(R.id.tv_earn_more_coins)
    val nextDayTimeCoins =
        dialog.findViewById<TextView>(R.id.tv_dialog_coin_count).apply {
            text = dailyClaim[selectedDay].toString()
        }

    if (!availableForClaim) {
        // No timer is created when coinsClaimData is null, even though the check-in button is
        // still hidden below.
        sessionComponent.coinsClaimData?.apply {
            countDownTimer = object : CountDownTimer(
                ((sessionComponent.coinsClaimData?.coinsClaimableAt
                    ?: System.currentTimeMillis()) - System.currentTimeMillis()), 1000
            ) {
                @SuppressLint("SetTextI18n")
                override fun onTick(millisUntilFinished: Long) {
                    try {
                        // The hour count is taken modulo the claim interval in whole hours.
                        // Example: with claimTimeDiff 86400000 the interval is 24 hours, and
                        // 5400000 ms remaining gives 1 hour, 30 minutes and 0 seconds. A zero
                        // interval shows 0 hours, which avoids a modulo by zero.
                        val totalHr = (claimTimeDiff / 3600000L)

                        val hr = if (totalHr == 0L) 0 else (millisUntilFinished / 3600000L) % totalHr
                        nextDayTimeCoins.text =
                            ("${formatTimeUnit(hr.toInt(), false)}:${
                                formatTimeUnit(
                                    ((millisUntilFinished / 60000L) % 60).toInt(), false
                                )
                            }:${formatTimeUnit(((millisUntilFinished / 1000L) % 60).toInt(), false)}")
                        // The same remaining time is written into the hint message together with
                        // the first day's coin amount.
                        moreCoinText.text =
                            this@showClaimCoinsDialog.getString(
                                R.string.check_in_tomorrow_to_get_100,
                                "${formatTimeUnit(hr.toInt(), false)}:${formatTimeUnit(((millisUntilFinished / 60000L) % 60).toInt(), false)}:${
                                    formatTimeUnit(((millisUntilFinished / 1000L) % 60).toInt(), false)
                                }",
                                dailyClaim[selectedDay]
                            )
                    } catch (e: IllegalStateException) {
                    }
                }

                // When the countdown ends, this dialog is cancelled and a fresh one is opened. The
                // new dialog re-reads the session and shows the check-in button once the claimable
                // time has passed.
                override fun onFinish() {
                    countDownTimer?.cancel()
                    dialog.cancel()
                    this@showClaimCoinsDialog.showClaimCoinsDialog(checkInClicked)
                }
            }.start()
        }

        btnCheckIn.visibility = View.GONE
        moreCoinText.visibility = View.VISIBLE
    } else {
        btnCheckIn.visibility = View.VISIBLE
        moreCoinText.visibility = View.GONE
    }

    // cancel() rather than dismiss() is used so that the cancel listener below runs as well.
    btnCheckIn.setOnClickListener {
        countDownTimer?.cancel()
        checkInClicked.invoke()
        dialog.cancel()
    }

    // Stopping the timer on cancel matters: a timer left running would call onFinish after the
    // user closed the dialog and reopen it.
    dialog.setOnCancelListener {
        countDownTimer?.cancel()
    }
    dialog.show()
}

/**
 * Glide listener used by loadImageFromServer to replace a failed load with a round text avatar.
 */
class UrlLoadListener(val requestManager: RequestManager, val name: String?, val view: ImageView) : RequestListener<Drawable> {

    /**
     * With an empty name, an "NO_URL" round drawable on black is loaded. Otherwise ColorGenerator
     * builds the drawable from the name. Returning true marks the failure as handled, so Glide
     * does not apply its own error handling.
     */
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
        // Returning false lets Glide place a successfully loaded image normally.
        return false
    }
}

/**
 * snackbarLength is passed straight to Snackbar.make. The result is black with white text and a
 * blue action color.
 */
fun View.showSnackbar(message: String, snackbarLength: Int) {
    val mSnackbar = Snackbar.make(this, message, snackbarLength).apply {
        setActionTextColor(Color.BLUE)
    }

    mSnackbar.view.apply {
        mSnackbar.setTextColor(Color.WHITE)
        setBackgroundColor(Color.BLACK)//complete màu đen toàn phần
    }
    mSnackbar.show()
}

/**
 * The signature string becomes the cache key, so a changed signature reloads the same URL instead
 * of using the cached copy. With animate set, the image is resized to 500 by 500. A null or empty
 * URL, or any exception thrown while building the request, loads the placeholder instead.
 */
fun RequestManager.loadSelfieImage(@NotNull imageView: ImageView, url: String?, placeholder:Int, signature:String, animate:Boolean = false){
    try {
        if(!url.isNullOrEmpty()){
            this.load(url).apply {
                if(animate){
                    this.override(500)
                }
                    apply(
                        RequestOptions()
                            .signature(ObjectKey(signature))
                            .placeholder(placeholder).error(placeholder)
                    ).into(imageView)
            }
        } else {
            this.load(placeholder).into(imageView)
        }
    }catch (e:Exception){
        this.load(placeholder).into(imageView)
    }
}

/**
 * Posts a scheduled-call notification with Answer and Decline buttons, unless an audio call screen
 * is already active, in which case nothing is posted. callTime must be numeric or null, since
 * toLong throws on any other text; null becomes 0.
 */
fun Context.showScheduleNotification(body: String, title: String, msgType: String, bmp: Bitmap?, matchId: String?, callTime:String? = "0", matchUserId: String?, isScheduled: Boolean = false) {
	val context = this
	val time = callTime?.toLong()?:0

	if(sessionComponent.audioCallActivity)
		return
	// The accept request is stored with empty strings in place of missing ids, for
	// ScheduleAudioVideoCallActivity to use once one of the intents below opens it.
	sessionComponent.acceptRequest = AcceptCallRequest(false,sessionComponent.onboardingData?.userData?.id?:"", matchUserId?:"", matchId?:"",time)

	val onGoing = true
	// Accept, decline and content each open ScheduleAudioVideoCallActivity with call_status 1, -1
	// and 0 on top of MainActivity. The three intents differ only in extras, so distinct request
	// codes 99, 100 and 98 are what keep their PendingIntents from overwriting one another.
	val acceptIntent = run {
		val acceptScheduledSessionIntent = Intent(context, ScheduleAudioVideoCallActivity::class.java)
			.putExtra("call_status", 1)

		TaskStackBuilder.create(context).run {
			if(isScheduled){
				
			}

			addParentStack(MainActivity::class.java)
			addNextIntentWithParentStack(Intent(context, MainActivity::class.java))
			addNextIntent(acceptScheduledSessionIntent)

			getPendingIntent(99, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
		}
	}

	val declineIntent = run {
		val declineScheduledSessionIntent = Intent(context, ScheduleAudioVideoCallActivity::class.java)
			.putExtra("call_status", -1)

		TaskStackBuilder.create(context).run {
			if(isScheduled){

			}

			addParentStack(MainActivity::class.java)
			addNextIntentWithParentStack(Intent(context, MainActivity::class.java))
			addNextIntent(declineScheduledSessionIntent)
			getPendingIntent(100, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
		}
	}

	val contentIntent = run {
		val acceptScheduledSessionIntent = Intent(context, ScheduleAudioVideoCallActivity::class.java)
			.putExtra("call_status", 0)

		TaskStackBuilder.create(context).run {
			if(isScheduled){

			}
			addParentStack(MainActivity::class.java)
			addNextIntentWithParentStack(Intent(context, MainActivity::class.java))
			addNextIntent(acceptScheduledSessionIntent)

			getPendingIntent(98, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE )
		}
	}

	val notificationLayout = RemoteViews(context.packageName, R.layout.layout_call_notification)

	// The body text is used both as the layout's user name and as the notification title, while
	// the content text is the fixed incoming-call string.
	notificationLayout.setTextViewText(R.id.textView_notification_userName,body)
	notificationLayout.setImageViewBitmap(R.id.imageview_notification_profileImage,bmp)

	val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

	// Scheduled calls use their own channel, with the app's bundled tone, ringtone usage and
	// vibration.
	val channelId = "${context.packageName}.schedule_notification"
	val uriSound = "android.resource://${context.packageName}/${R.raw.default_notification_tone1}".toUri()

	if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
		if(manager.getNotificationChannel(channelId)==null){
			val channelNotification = NotificationChannel(channelId, "Lumenly android call",
				NotificationManager.IMPORTANCE_HIGH)
			val audioAttributes = AudioAttributes.Builder()
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
				.build()
			channelNotification.enableVibration(true)
			channelNotification.setSound(uriSound,audioAttributes)
			channelNotification.description = "Lumenly Schedule call"
			manager.createNotificationChannel(channelNotification)
		}
	}

	val builder = NotificationCompat.Builder(context, channelId).apply {
		this.setSmallIcon(R.mipmap.notification_icon)
		this.setAutoCancel(false)
		this.setContentTitle(body)
		this.setContentText(context.getString(R.string.incoming_audio_call))
		this.setCustomContentView(notificationLayout)

		this.setGroup("com.velvitix.android")
		// Both the content intent and the full-screen intent open the screen with status 0,
		// leaving the choice to the user there.
		this.setContentIntent(contentIntent)
		this.priority = NotificationCompat.PRIORITY_HIGH
		this.setCategory(NotificationCompat.CATEGORY_CALL)
		this.setTimeoutAfter(30000)
		this.setFullScreenIntent(contentIntent,true)

		this.addAction(R.drawable.selector_notification, "Decline", declineIntent)
		this.addAction(R.drawable.selector_notification, "Answer", acceptIntent)
		this.setOngoing(onGoing)
		// The custom layout's Answer and Decline views get the same PendingIntents as the
		// notification's actions.
		notificationLayout.setOnClickPendingIntent(R.id.textView_notification_Answer, acceptIntent)
		notificationLayout.setOnClickPendingIntent(R.id.textView_notification_Decline, declineIntent)
	}

	if(bmp != null) {
		try {
			builder.setLargeIcon(bmp)
		} catch (e: OutOfMemoryError) {
		}
	}

	// Below API 26 the tone is set on the notification only when the ringer is normal, and a
	// cancel is scheduled 30 seconds out to stand in for setTimeoutAfter.
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
		if(!CallAudioController.isRingerSilent() && !CallAudioController.isRingerVibrate()){
			builder.setSound(uriSound)
		}
		CancelNotificationReceiver().scheduleCancel(context,System.currentTimeMillis() + 30000)
	}

	// Shares id 9211 with showNotificationForAudioCall, so the two kinds of call notification
	// replace each other.
	manager.notify(9211, builder.build())

}

/**
 * Converts milliseconds to minutes:seconds, with an hours prefix only when hours are nonzero;
 * hours do not wrap. Example: 3725000 gives 3725 s, 62 min and 1 h, and the result is "01:02:05".
 * 65000 gives "01:05".
 */
fun formatDuration(rate: Int):String{
	var sec = rate/1000 // convert milisecond to second
	val min = sec/60
	val hrs = min/60
	sec %= 60

	return "${if(hrs == 0) "" else "${"%02d".format(hrs)}:"}${"%02d".format(min % 60)}:${"%02d".format(sec)}"
}

/**
 * Returns a value in [0, max) from a new Random each call; max must be positive.
 */
fun randomInt(max: Int):Int{
  return Random().nextInt(max)
}

/**
 * Same behaviour as loadSelfieImage without resizing. The signature string is the cache key, and
 * the placeholder covers a null or empty URL, a failed load, or an exception.
 */
fun RequestManager.loadUserImage(@NotNull imageView: ImageView, url: String?, placeholder:Int, signature:String) {
    try{
        if (!url.isNullOrEmpty()) {
            this.load(url)
                .apply(
                    RequestOptions()
                        .signature(ObjectKey(signature))
                        .placeholder(placeholder).error(placeholder)
                )
                .into(imageView)
        } else this.load(placeholder).into(imageView)
    }catch (e:java.lang.Exception){
        this.load(placeholder).into(imageView)
    }
    
}

/**
 * "Update now" opens this package's Play Store listing through ACTION_VIEW and leaves the dialog
 * open. "Later" dismisses the dialog.
 */
fun Context.showSoftUpdateDialog(headerText:String, bodyText:String){
	val dialog = Dialog(this)
	dialog.setContentView(R.layout.soft_update_layout)
	
	dialog.findViewById<TextView>(R.id.textView_softUpdateLayout_headerText).text = headerText
	dialog.findViewById<TextView>(R.id.textView_softUpdateLayout_bodyText).text = bodyText
	
	dialog.findViewById<Button>(R.id.button_softUpdateLayout_updateNow).setOnClickListener{
		val uri = ("https://play.google.com/store/apps/details?id="+applicationContext.packageName).toUri()
		startActivity(Intent(Intent.ACTION_VIEW,uri))
	}
	dialog.findViewById<Button>(R.id.button_softUpdateLayout_later).setOnClickListener {
		dialog.dismiss()
	}
	
	dialog.setCancelable(true)
	dialog.show()
	dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
}

/**
 * Returns the audioChat coin charge for the user's gender. A missing gender counts as male,
 * anything other than male uses the female value, and either value defaults to 6.
 */
fun getMinAge(): Int{
	val genderPrefrence = sessionComponent.onboardingData?.userData?.gender ?: GenderPreference.MALE.event
	return if(genderPrefrence.equals(GenderPreference.MALE.event,true))
		sessionComponent.checkAppVersion?.coinCharges?.audioChat?.male ?: 6
	else
		sessionComponent.checkAppVersion?.coinCharges?.audioChat?.female ?: 6
	
}

/**
 * Same gender choice as getMinAge, applied to the audioToVideo charge, with a default of 50.
 */
fun getSwitchCoins(): Int{
	val genderPrefrence = sessionComponent.onboardingData?.userData?.gender ?: GenderPreference.MALE.event
	return if(genderPrefrence.equals(GenderPreference.MALE.event,true))
		sessionComponent.checkAppVersion?.coinCharges?.audioToVideo?.male ?: 50
	else
		sessionComponent.checkAppVersion?.coinCharges?.audioToVideo?.female ?: 50
}

/**
 * A NullPointerException from the analytics call is swallowed so that logging cannot crash the
 * caller; other exceptions still propagate.
 */
fun Context.logAnalyticsEvent(event: String, bundle: Bundle?) {
    try {
        FirebaseAnalytics.getInstance(this).logEvent(event, bundle)
    } catch (e: NullPointerException) {
        // ignore
    }
}

/**
 * Behaves exactly like loadUserImage.
 */
fun RequestManager.loadUserImageWithContext(@NotNull imageView: ImageView, url: String?, placeholder:Int, signature:String, context: Context) {
    try{
        if (!url.isNullOrEmpty()) {
            this.load(url)
                .apply(
                    RequestOptions()
                        .signature(ObjectKey(signature))
                        .placeholder(placeholder).error(placeholder)
                )
                .into(imageView)
        } else this.load(placeholder).into(imageView)
    }catch (e:java.lang.Exception){
    	this.load(placeholder).into(imageView)
    }
}


/**
 * Timestamps are compared field by field in calendar terms: same year, then same month, then the
 * day difference. So "Yesterday" only appears within the same month. The same day shows the time
 * only, one day earlier shows "Yesterday" plus the time, other days in the same year show day,
 * month and time, and earlier years add the year. A time of zero returns an empty string.
 */
fun formatMessageTime(time: Long): String {
	if(time == 0L){
		return ""
	}
	val then = Calendar.getInstance()
	val now = Calendar.getInstance()
	now.time = Date()
	then.time = Date(time)
	val nowYear = now.get(Calendar.YEAR)
	val thenYear = then.get(Calendar.YEAR)
	return if(nowYear - thenYear == 0){
		val nowMonth = now.get(Calendar.MONTH)
		val thenMonth = then.get(Calendar.MONTH)
		val diffrence = (nowMonth - thenMonth)
		if(diffrence == 0){
			val nowDay = now.get(Calendar.DAY_OF_MONTH)
			val thenDay = then.get(Calendar.DAY_OF_MONTH)
			when (nowDay - thenDay) {
				0 -> {
					val sdf = SimpleDateFormat("h:mm a", Locale.getDefault())
					sdf.format(Date(time))
				}
				1 -> {
					val sdf = SimpleDateFormat("h:mm a", Locale.getDefault())
					"Yesterday ${sdf.format(Date(time))}"
				}
				else -> {
					val sdf = SimpleDateFormat("dd MMM h:mm a", Locale.getDefault())
					sdf.format(Date(time))
				}
			}
		} else{
			val sdf = SimpleDateFormat("dd MMM h:mm a", Locale.getDefault())
			sdf.format(Date(time))
		}
	}else{
		val sdf = SimpleDateFormat("dd MMM yyyy h:mm a", Locale.getDefault())
		sdf.format(Date(time))
	}
}

/**
 * The view must already be laid out, since createBitmap throws for zero width or height. The
 * view's background is drawn first, or white when it has none, so transparent areas do not end up
 * transparent in the bitmap.
 */
fun viewToBitmap(view: View): Bitmap {
	val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
	val canvas = Canvas(returnedBitmap)
	view.background?.draw(canvas) ?: canvas.drawColor(Color.WHITE)
	view.draw(canvas)
	return returnedBitmap

}

internal fun toDegrees(v: Double): Double {
	// Example: π/2 gives 90.0, and toRadians(180.0) gives π.
	return v * 180 / Math.PI
}

internal fun toRadians(v: Double): Double {
	return v * Math.PI / 180
}

/**
 * Sends the failure record on a new IO coroutine and returns the Job. The result is not passed
 * back to the caller.
 */
fun logApiFailures(logApiRequest: LogApiRequest) = CoroutineScope(Dispatchers.IO).launch {
	when (val result = ApiService.logApiFailure(logApiRequest)) {
		is Result.Success -> {
			result.data
		}
		is Result.Error -> {
			result.error?.let {

			}
		}
		else -> {}
	}
}

/**
 * Date-only variant of formatMessageTime. A different year shows day, month and year; a different
 * month, or a day difference other than 1, shows day and month; a difference of exactly 1 shows
 * the localized "yesterday"; the same day shows a zero-padded 12-hour time. A time of zero returns
 * an empty string.
 */
fun formatTimestamp(time: Long, context: Context): String {
	val emptyTime = ""
	if (time == 0L) {
		return ""
	}
	val calender = Calendar.getInstance()
	val calendarNow = Calendar.getInstance()
	calendarNow.time = Date()
	calender.time = Date(time)
	val year = calender.get(Calendar.YEAR)
	val month = calender.get(Calendar.MONTH)
	val day = calender.get(Calendar.DAY_OF_MONTH)
	val yearNow = calendarNow.get(Calendar.YEAR)
	val monthNow = calendarNow.get(Calendar.MONTH)
	val dayNow = calendarNow.get(Calendar.DAY_OF_MONTH)
	val monthDiff = monthNow - month
	val dayDiff = dayNow - day
	val timeString = if (yearNow - year != 0) {
		SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date(time))
	} else if (monthDiff != 0) {
		SimpleDateFormat("dd MMM", Locale.getDefault()).format(Date(time))
	} else if (dayDiff != 0) {
		if (dayDiff != 1) {
			SimpleDateFormat("dd MMM", Locale.getDefault()).format(Date(time))
		} else {
			context.resources.getString(R.string.yesterday)
		}
	} else {
		SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date(time))
	}
	// Dates in 1970 come from timestamps near the epoch and are shown as empty
	return if (!timeString.contains("1970")) timeString else emptyTime
}
