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
    // A transparent window background lets the layout's own background and shape show at the
    // edges.
    feedDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
}

fun checkSubscription() {
    // Fetches a fresh token when none is stored or when expirationTime, in epoch milliseconds, has
    // passed.
    if (ServiceLocator.sessionComponent.authToken == null //check for auth token
        || ServiceLocator.sessionComponent.expirationTime < System.currentTimeMillis()
    ) {
        getIdTokenAsync { }
    }
}

/**
 * Runs on the IO dispatcher in a new scope tied to no lifecycle. The returned Job is the only
 * handle for cancelling it.
 */
fun linkWebUserWithPlayerId() = CoroutineScope(Dispatchers.IO).launch {
    // Nothing is sent unless both user data and the web user are present.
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
 * Both times are cut to whole minutes before subtracting, and the strict ">" checks keep a
 * boundary value in the lower unit: exactly 60 minutes shows as 60 min ago, not 1 hour. A time in
 * the future gives a negative difference and falls to just now.
 */
fun Context.showFeedTime(milliseconds: Long): String {
    val dMinutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds)
    val delMinutes =
        (TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis()) - dMinutes)
    when {
        // 525600 is 365 × 1440 minutes. For example, 3000 minutes ago misses this and 43800 (about
        // a twelfth of a year), then 3000 / 1440 = 2 days ago.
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
 * Only players still preparing are stopped. One already playing keeps playing.
 */
fun resetPlaybackSessions() {
    if (AudioPlayer.isPreparing()) {
        AudioPlayer.stop()
    }
    if (QueuedAudioPlayer.isPreparing()) {
        QueuedAudioPlayer.stop()
    }
}

/**
 * A null or empty URL shows the circular default image without a request. After a failure the
 * image is loaded again from the server by facebookId, if one was given.
 */
fun RequestManager.loadCircularImage(imageView: ImageView, imageUrl: String?, facebookId: String?, fullName: String?) {
    if (!imageUrl.isNullOrEmpty()) {
        this.load(imageUrl)
            .placeholder(R.drawable.default_user)
            .apply(RequestOptions.circleCropTransform())
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Fall back to the image stored on the server
                    if (facebookId != null) {
                        this@loadCircularImage.loadImageFromServer(imageView, facebookId, fullName)
                    }
                    // Returning false leaves Glide's own failure handling on the target in place.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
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
 * For example, at density 2.0, 16 dp becomes 32 px.
 */
fun Context.convertDpToPx(dp: Float): Float {
    return dp * (resources.displayMetrics.density)
}

/**
 * Replaces the fragment without a back stack entry. A commit after the state is saved throws
 * IllegalStateException, so the transaction is then dropped.
 */
fun FragmentManager.loadFragment(containerId: Int, fragment: Fragment) {
    try {
        this.beginTransaction().apply {
            setCustomAnimations(
                R.anim.enter_from_left,
                R.anim.exit_to_right,
                R.anim.enter_from_right,
                R.anim.exit_to_left
            )
            replace(containerId, fragment)
            commit()
        }
    } catch (e: IllegalStateException) {
        // The transaction can't be committed in the current state; ignored
    }
}

fun Activity.showKeyboard(){
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // This toggles, so if the keyboard is already open the call may hide it.
    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
}

fun Context.copyLinkToClipboard(link: String){
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("share profile", link)
    clipboard.setPrimaryClip(clip)
}

/**
 * Adds on top of the current fragment and records a back stack entry, so Back removes the new one
 * and shows the one under it.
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
 * Not cancelable, so the user must choose. Yes passes the stored loginType, or "" when it is
 * missing.
 */
fun Activity.showMultiLoginDialog(userData: UserDetailsNew, loginType: (String) -> Unit) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.dialog_multi_login)
    dialog.setCancelable(false)
    val oldInfo = SpannableStringBuilder().apply {
        append("We don't allow multiple login from same phone device. Last time you logged in via\n\n Type:  ")
        append(
            makeBoldBlueText((userData.loginType ?: "N/A").capFirst())
        ).append("\n Name: ")
        append(makeBoldBlueText(userData.name ?: "")).append("\n")
    }
    dialog.findViewById<TextView>(R.id.tv_old_info).text = oldInfo
    dialog.findViewById<Button>(R.id.btn_continue_yes).setOnClickListener {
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
 * Returns epoch milliseconds as a string. A null or unparseable input keeps the fallback:
 * lastClearTime, or "c_t" when that is null.
 */
fun parseDateToTimestamp(timeAsString: String?): String? {
    var timestamp = ServiceLocator.sessionComponent.lastClearTime ?: "c_t"
    if (timeAsString != null) {
        try {
            // Locale.ENGLISH lets the day and month names parse on devices set to other languages.
            val simpleDateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH)
            timestamp = simpleDateFormat.parse(timeAsString)?.time.toString()
        } catch (e: Exception) {
            // Time passed is not in the expected format
        }
    }
    return timestamp
}

/**
 * With no type, friend.image is tried first, and imageType is called, with PLAYERID, only when the
 * server fallback is used. A type outside the three below loads nothing.
 */
fun RequestManager.loadFriendImage(
    imageView: ImageView,
    friend: Friend,
    imageType: (String) -> Unit
) {
    friend.toString()
    if (friend.type == null) {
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
 * Onboarding messages open OnBoardingActivity. All others open MainActivity with message_type
 * lowercased and matchId when it is present.
 */
fun Context.showNotification(
    body: String,
    title: String,
    msgType: String,
    picture: Bitmap?,
    matchId: String?
) {
    var charSequence = 1234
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
    // Every notification shares request code 99, so with FLAG_UPDATE_CURRENT the newest extras
    // (message_type, matchId) replace those in pending intents already shown.
    val resultPendingIntent: PendingIntent? = stackBuilder.getPendingIntent(
        99,
        PendingIntent.FLAG_UPDATE_CURRENT
    )
    val remoteViews = RemoteViews(packageName, R.layout.layout_chat_notification)
    remoteViews.setTextViewText(
        R.id.textView_notification_title,
        title
    )
    remoteViews.setTextViewText(R.id.textView_notification_detail, body)
    remoteViews.setImageViewBitmap(R.id.imageview_notification_profileImage, picture)
    if (ServiceLocator.sessionComponent.audioCallActivity) {
        remoteViews.setViewVisibility(R.id.textView_notification_reply, View.GONE)
    } else {
        remoteViews.setViewVisibility(R.id.textView_notification_reply, View.VISIBLE)
        remoteViews.setOnClickPendingIntent(
            R.id.textView_notification_reply,
            resultPendingIntent
        )
    }
    if (matchId == null) {
        remoteViews.setViewVisibility(R.id.imageview_notification_profileImage, View.GONE)
    } else {
        remoteViews.setOnClickPendingIntent(
            R.id.textView_notification_reply,
            resultPendingIntent
        )
        remoteViews.setViewVisibility(R.id.imageview_notification_profileImage, View.VISIBLE)
    }
    // Button label rules: chat with a matchId shows reply, chat without one or dm shows chatnow,
    // and anything else shows open_app. These checks lowercase msgType, but the onboarding and
    // gift_coins checks compare it as given.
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
    val channelId: String = this.packageName
    // Channels exist only from Android O. A channel is created once, and its sound and importance
    // can't be changed by the app later, so edits here reach only installs without the channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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
    if (msgType == "gift_coins") {
        notificationBuilder.setContentText(getString(R.string.gift_emoji))
        sendCoinsGiftedBroadcast(this, title)
    }
    // During an audio call a tap does nothing and non-gift notifications vanish after 3 seconds,
    // so they don't stay over the call.
    if (ServiceLocator.sessionComponent.audioCallActivity) {
        if (msgType != "gift_coins") {
            notificationBuilder.setTimeoutAfter(3000L)
        }
    } else {
        notificationBuilder.setContentIntent(resultPendingIntent)
    }
    // Running out of memory on the large icon still posts the notification, just without that
    // image.
    picture?.let {
        try {
            notificationBuilder.setLargeIcon(it)
        } catch (e: OutOfMemoryError) {
        }
    }
    // 1234 is used only if randomInt throws; notify with an id already shown replaces that
    // notification.
    try {
        charSequence = randomInt(Int.MAX_VALUE)
    } catch (e: NumberFormatException) {
    }
    notificationManager.notify(charSequence, notificationBuilder.build())
}
