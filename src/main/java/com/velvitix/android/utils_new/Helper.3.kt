package com.velvitix.android.utils_new

import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.AudioAttributes
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.net.toUri
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.velvitix.android.R
import com.velvitix.android.network.Result
import com.velvitix.android.notification.CancelNotificationReceiver
import com.velvitix.android.utils_new.chatevents.GenderPreference
import com.velvitix.android.view.activities.MainActivity
import com.velvitix.android.view.activities.ScheduleAudioVideoCallActivity
import app.audio.request.AcceptCallRequest
import logging.api.LogApiRequest
import app.network.api.ApiService
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.annotations.NotNull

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

fun RequestManager.loadSelfieImage(@NotNull imageView: ImageView, url: String?, placeholder:Int, signature:String, animate:Boolean = false){
    try {
        if(!url.isNullOrEmpty()){
            this.load(url).apply {
                if(animate){
                    this.Q(500)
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
 * Posts the incoming scheduled-call notification under the fixed id 9211, so a newer call replaces
 * an older one. A non-numeric callTime throws NumberFormatException, and a null one becomes 0.
 */
fun Context.showScheduleNotification(body: String, title: String, msgType: String, bmp: Bitmap?, matchId: String?, callTime:String? = "0", matchUserId: String?, isScheduled: Boolean = false) {
	val context = this
	val time = callTime?.toLong()?:0

	// If the audio call screen is already up, no second call notification is posted.
	if(getSessionComponent().audioCallActivity)
		return
	// The accept request is stored before any intent is built, so the call screen can read it
	// whichever action the user picks.
	getSessionComponent().setAcceptRequest(AcceptCallRequest(false,getSessionComponent().getOnboardingData()?.getUserData()?.id?:"", matchUserId?:"", matchId?:"",time))

	val onGoing = true
	// The three PendingIntents target the same activity and differ only in the call_status extra
	// (1 accept, -1 decline, 0 open). Their request codes 99, 100 and 98 must stay distinct, or
	// FLAG_UPDATE_CURRENT merges them into one intent with the last extras.
	val acceptIntent = run {
		val acceptScheduledSessionIntent = Intent(context, ScheduleAudioVideoCallActivity::class.java)
			.putExtra("call_status", 1)

		TaskStackBuilder.create(context).run {
			if(isScheduled){
				
			}

			// MainActivity sits under the call screen, so Back from the call screen lands in the
			// app rather than leaving it.
			addParentStack(MainActivity::class.java)
			addNextIntentWithParentStack(Intent(context, MainActivity::class.java))
			addNextIntent(acceptScheduledSessionIntent)

			getPendingIntent(99, PendingIntent.FLAG_UPDATE_CURRENT)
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
			getPendingIntent(100, PendingIntent.FLAG_UPDATE_CURRENT)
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

			getPendingIntent(98, PendingIntent.FLAG_UPDATE_CURRENT )
		}
	}

	val notificationLayout = RemoteViews(context.packageName, R.layout.layout_call_notification)

	notificationLayout.setTextViewText(R.id.textView_notification_userName,body)
	notificationLayout.setImageViewBitmap(R.id.imageview_notification_profileImage,bmp)

	val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

	val channelId = "${context.packageName}.schedule_notification"
	val uriSound = "android.resource://${context.packageName}/${R.raw.default_notification_tone1}".toUri()

	// From Android O, sound, vibration and importance are fixed once the channel exists. Changing
	// them here has no effect on installed apps unless the channel id changes too.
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
		this.setContentIntent(contentIntent)
		this.priority = NotificationCompat.PRIORITY_HIGH
		this.setCategory(NotificationCompat.CATEGORY_CALL)
		// After 30 s the notification is removed, even though setOngoing keeps it from being
		// swiped away.
		this.setTimeoutAfter(30000)
		// The full-screen intent opens the same screen as tapping the notification (call_status
		// 0).
		this.setFullScreenIntent(contentIntent,true)

		this.addAction(R.drawable.selector_notification, "Decline", declineIntent)
		this.addAction(R.drawable.selector_notification, "Answer", acceptIntent)
		this.setOngoing(onGoing)
		notificationLayout.setOnClickPendingIntent(R.id.textView_notification_Answer, acceptIntent)
		notificationLayout.setOnClickPendingIntent(R.id.textView_notification_Decline, declineIntent)
	}

	if(bmp != null) {
		// If the bitmap cannot be attached because memory ran out, the notification still posts
		// without a large icon.
		try {
			builder.setLargeIcon(bmp)
		} catch (e: OutOfMemoryError) {
		}
	}

	// Before O there is no channel sound and setTimeoutAfter has no effect. The tone is set only
	// when the ringer is in normal mode, and removal after the same 30 s is scheduled through the
	// receiver.
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
		if(!CallAudioController.isRingerSilent() && !CallAudioController.isRingerVibrate()){
			builder.setSound(uriSound)
		}
		CancelNotificationReceiver().scheduleCancel(context,System.currentTimeMillis() + 30000)
	}

	manager.notify(9211, builder.build())

}

/**
 * Takes milliseconds. The hours part is left out when it is zero: 65000 gives "01:05", and 3725000
 * gives "01:02:05".
 */
fun formatDuration(rate: Int):String{
	var sec = rate/1000 // convert milisecond to second
	val min = sec/60
	val hrs = min/60
	sec %= 60

	return "${if(hrs == 0) "" else "${"%02d".format(hrs)}:"}${"%02d".format(min % 60)}:${"%02d".format(sec)}"
}

/**
 * Returns 0 until max - 1. A max of zero or less throws IllegalArgumentException.
 */
fun randomInt(max: Int):Int{
  return Random().nextInt(max)
}

/**
 * A null or empty URL loads the placeholder directly. The signature is part of the cache key, so
 * changing it reloads an image whose URL has not changed.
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

fun getMinAge(): Int{
	// A user with no stored gender is treated as male.
	val genderPrefrence = getSessionComponent().getOnboardingData()?.getUserData()?.gender ?: GenderPreference.MALE.event
	return if(genderPrefrence.equals(GenderPreference.MALE.event,true))
		getSessionComponent().getCheckAppVersion()?.coinCharges?.audioChat?.male ?: 6
	else
		getSessionComponent().getCheckAppVersion()?.coinCharges?.audioChat?.female ?: 6
	
}

fun getMaxAge(): Int{
	val genderPrefrence = getSessionComponent().getOnboardingData()?.getUserData()?.gender ?: GenderPreference.MALE.event
	return if(genderPrefrence.equals(GenderPreference.MALE.event,true))
		getSessionComponent().getCheckAppVersion()?.coinCharges?.audioToVideo?.male ?: 50
	else
		getSessionComponent().getCheckAppVersion()?.coinCharges?.audioToVideo?.female ?: 50
}

fun Context.logAnalyticsEvent(event: String, bundle: Bundle?) {
    try {
        // Only NullPointerException is swallowed; any other exception reaches the caller.
        FirebaseAnalytics.getInstance(this).logEvent(event, bundle)
    } catch (e: NullPointerException) {
        // ignore
    }
}

fun RequestManager.loadUserImage(@NotNull imageView: ImageView, url: String?, placeholder:Int, signature:String, context: Context) {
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
 * The calendar fields are compared in the default time zone. "Yesterday" is shown only within the
 * same month, so Mar 1 against Feb 28 gives "28 Feb 9:05 PM". Times in the future fall to the else
 * branches.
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

fun viewToBitmap(view: View): Bitmap {
	// The view must already be laid out. A width or height of zero makes createBitmap throw.
	val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
	val canvas = Canvas(returnedBitmap)
	// Where the view has no background, the bitmap is filled with white instead of being left
	// transparent.
	view.background?.draw(canvas) ?: canvas.drawColor(Color.WHITE)
	view.draw(canvas)
	return returnedBitmap

}

private fun toDegrees(v: Double): Double {
	// For example, 180 gives π.
	return v * 180 / Math.PI
}

private fun toRadians(v: Double): Double {
	return v * Math.PI / 180
}

/**
 * Each call launches a coroutine on IO in a new scope not tied to any lifecycle, and the returned
 * Job is the only handle to it. Both success and error results are discarded.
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
	}
}

/**
 * Same field comparison as formatMessageTime: the time of day for today, the "yesterday" string
 * only within the same month, otherwise a date. A time of 0 returns "".
 */
fun formatChatDate(time: Long, context: Context): String {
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
