package com.velvitix.android.utils_new

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.MediaStore
import android.view.View
import android.view.ViewTreeObserver
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velvitix.android.R
import com.velvitix.android.view.fragments.main.GenderFilter
import com.velvitix.android.utils_new.chatevents.MessageType
import java.io.ByteArrayOutputStream
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The incoming tag is uppercased before matching, so the hashtags array entries must be uppercase
 * to match. A null or unknown tag gets the worried color.
 */
fun Context.getHashTagColor(hashTag: String?): Int {
    val hashTagList = resources.getStringArray(R.array.hashtags)
    return when (hashTag?.uppercase(Locale.getDefault())) {
        // The array order fixes the colors: index 0 to 14 each map to one color. An unmatched tag
        // reads every index, so the array needs at least 15 entries.
        hashTagList[0] -> resources.getColor(R.color.worried_color)
        hashTagList[1] -> resources.getColor(R.color.lonely_color)
        hashTagList[2] -> resources.getColor(R.color.guilty_color)
        hashTagList[3] -> resources.getColor(R.color.hurt_color)
        hashTagList[4] -> resources.getColor(R.color.heartbroken_color)
        hashTagList[5] -> resources.getColor(R.color.nostalgic_color)
        hashTagList[6] -> resources.getColor(R.color.shocked_color)
        hashTagList[7] -> resources.getColor(R.color.chill_color)
        hashTagList[8] -> resources.getColor(R.color.angry_color)
        hashTagList[9] -> resources.getColor(R.color.exhausted_color)
        hashTagList[10] -> resources.getColor(R.color.happy_color)
        hashTagList[11] -> resources.getColor(R.color.sad_color)
        hashTagList[12] -> resources.getColor(R.color.travel_color)
        hashTagList[13] -> resources.getColor(R.color.food_color)
        hashTagList[14] -> resources.getColor(R.color.brag_color)
        else -> resources.getColor(R.color.worried_color)
    }
}

/**
 * This runs fire-and-forget on the IO dispatcher and returns the Job. Callers are not suspended.
 */
fun uploadToken(
    token: String
) = CoroutineScope(Dispatchers.IO).launch {
    saveUserToken(token)
}

fun Context.getImageFromUrl(url: String, body: String, title: String, msgType: String, time: String?, sender_topic: String?, name: String?){
    Glide.with(applicationContext)
        .asBitmap()
        .load(url)
        .apply(
            RequestOptions()
                .signature(ObjectKey(sessionComponent.getImageSignature() ?: "c_t"))
        )
        .apply(RequestOptions.circleCropTransform())
        .listener(object : RequestListener<Bitmap?> {
            // A failed load still posts a notification, using the default_user drawable. The cast
            // needs that drawable to be a bitmap resource.
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: com.bumptech.glide.request.target.Target<Bitmap?>,
                isFirstResource: Boolean,
            ): Boolean {
                val bitmap =
                    ((applicationContext.resources.getDrawable(R.drawable.default_user)) as BitmapDrawable).bitmap
                // AUDIO_CALL and AUDIO_SCHEDULE_CALL match exactly, but NOTIFICATIONS_SET matches
                // ignoring case.
                if(msgType == MessageType.AUDIO_CALL.msgType) {
                    this@getImageFromUrl.showNotificationForAudioCall(body, title, msgType, bitmap, time, sender_topic, name)
                } else if(msgType == MessageType.AUDIO_SCHEDULE_CALL.msgType){
                    this@getImageFromUrl.showScheduleNotification(body, title, msgType, bitmap, time, sender_topic, name)
                } else if (MessageType.NOTIFICATIONS_SET.msgType.equals(msgType, true)) {
                    this@getImageFromUrl.showNotificationForView(body, title, msgType, bitmap, time, sender_topic, name)
                } else {
                    this@getImageFromUrl.showNotification(body, title, msgType, bitmap, time)
                }
                // Returning false lets Glide carry on with its usual failure handling after the
                // notification is shown.
                return false
            }

            override fun onResourceReady(
                resource: Bitmap?,
                model: Any?,
                target: com.bumptech.glide.request.target.Target<Bitmap?>?,
                dataSource: DataSource?,
                isFirstResource: Boolean,
            ): Boolean {
                if(msgType == MessageType.AUDIO_CALL.msgType) {
                    this@getImageFromUrl.showNotificationForAudioCall(body, title, msgType, resource!!, time, sender_topic, name)
                } else if(msgType == MessageType.AUDIO_SCHEDULE_CALL.msgType){
                    this@getImageFromUrl.showScheduleNotification(body, title, msgType, resource, time, sender_topic, name)
                } else if (MessageType.NOTIFICATIONS_SET.msgType.equals(msgType, true)) {
                    this@getImageFromUrl.showNotificationForView(body, title, msgType, resource, time, sender_topic, name)
                } else {
                    this@getImageFromUrl.showNotification(body, title, msgType, resource!!, time)
                }

                // Returning true marks the bitmap as consumed here. The notification is the only
                // use of the result.
                return true
            }
        })
        .submit()
}

fun Activity.selectBottomNav(visible: Boolean) {
    val bottomNav = findViewById<BottomNavigationView>(R.id.mainActivity_bottomNavigation_navigation)
    if(visible){
        bottomNav.visibility = View.VISIBLE
    } else{
        bottomNav.visibility = View.GONE
    }
}

fun Context.vibrateDevice() {
    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    // Vibrate for a short period of time (0.1 seconds)
    val vibrationDuration: Long = 100 // in milliseconds

    // Use the VibrationEffect for devices with API level 26 (Oreo) and above
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator.vibrate(VibrationEffect.createOneShot(vibrationDuration, VibrationEffect.DEFAULT_AMPLITUDE))
    } else {
        @Suppress("DEPRECATION")
        vibrator.vibrate(vibrationDuration)
    }
}

/**
 * No signature is applied here, so cached bitmaps are keyed by URL alone.
 */
fun Context.getImageFromUrlHost(url: String, body: String, title: String, msgType: String, time: String?, sender_topic: String?, name: String?){
    Glide.with(applicationContext)
        .asBitmap()
        .load(url)
        .apply(RequestOptions.circleCropTransform())
        .listener(object : RequestListener<Bitmap?> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: com.bumptech.glide.request.target.Target<Bitmap?>,
                isFirstResource: Boolean,
            ): Boolean {
                val bitmap =
                    ((applicationContext.resources.getDrawable(R.drawable.default_user)) as BitmapDrawable).bitmap
                if(msgType == MessageType.AUDIO_SCHEDULE_CALL.msgType){
                    this@getImageFromUrlHost.showScheduleNotification(body, title, msgType, bitmap, time, sender_topic, name, true)
                }else {
                    this@getImageFromUrlHost.showNotificationHost(body, title, msgType, bitmap, time)
                }
                return false
            }

            override fun onResourceReady(
                resource: Bitmap?,
                model: Any?,
                target: com.bumptech.glide.request.target.Target<Bitmap?>?,
                dataSource: DataSource?,
                isFirstResource: Boolean,
            ): Boolean {
                val bitmap =
                    ((applicationContext.resources.getDrawable(R.drawable.default_user)) as BitmapDrawable).bitmap
                if(msgType == MessageType.AUDIO_SCHEDULE_CALL.msgType){
                    this@getImageFromUrlHost.showScheduleNotification(body, title, msgType, resource, time, sender_topic, name, true)
                }else {
                    this@getImageFromUrlHost.showNotificationHost(body, title, msgType, bitmap, time)
                }
                return true
            }
        })
        .submit()
}

private fun sendCoinsGiftedBroadcast(context: Context, coinCount: String) {
    // The action string and the "coin_count" extra must match what the receiver filters and reads.
    // The count is sent as a String.
    val intent = Intent("COINS_GIFTED_NOTIFICATION")
    intent.putExtra("coin_count", coinCount)
    context.sendBroadcast(intent)
}

fun saveBitmapToUri(inContext: Context, inImage: Bitmap): Uri? {
    var uri: Uri? = null
    // Only IllegalStateException is caught, and in that case null is returned.
    try {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path =
            MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)
        uri = Uri.parse(path)
    } catch (ignored: IllegalStateException) {
    }

    return uri
}

//Upload the token if it differs from the saved one
fun syncPendingToken() {
    // A null current token uploads nothing. A token equal to the saved one is not re-sent.
    val fcmToken = sessionComponent.getFcmToken()
    if (fcmToken != null) {
        if (fcmToken != sessionComponent.getSavedFcmToken()) {
            uploadToken(fcmToken)
        }
    }
}

fun Activity.getKeyBoardHeight(){
    val rootView = this.window?.decorView?.rootView
    // Each call adds a new listener and none is removed. It runs on every layout pass and
    // overwrites the stored keyboard height.
    rootView?.viewTreeObserver?.addOnGlobalLayoutListener(object :
        ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)

            val screenHeight = rootView.height
            // For example, a screen height of 2400 with a visible frame of 1500 and a 150 bottom
            // navigation gives 750. With the keyboard hidden, the result can go negative, such as
            // -150.
            val keypadHeight = screenHeight - (r.bottom - r.top) - this@getKeyBoardHeight.getbottomNavigationHeight()
            sessionComponent.setKeyboardHeight(keypadHeight)
        }
    })
}

/**
 * Any filter other than ANYONE or MALE is logged as click_female.
 */
fun trackSelectionOption(selectionOptions: GenderFilter){
    when(selectionOptions){
        GenderFilter.ANYONE -> {
            analytics.logEvent("click_anyone", null)
        }
        GenderFilter.MALE -> {
            analytics.logEvent("click_male", null)
        }
        else -> {
            analytics.logEvent("click_female", null)
        }
    }
}

/**
 * This returns the text after the last '/', which is empty if the string ends with '/'. With no
 * '/', it builds a name like "file_<millis>.png" from the extension, and the extension is used
 * only in that case.
 */
fun String.getLastSegment(extension: String): String {
    val name = if(lastIndexOf('/') != -1){
        substring(lastIndexOf('/') + 1)
    }else{
        "file_${System.currentTimeMillis()}.$extension"
    }
    return name
}
