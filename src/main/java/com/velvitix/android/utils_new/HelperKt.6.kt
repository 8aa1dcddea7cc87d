package com.velvitix.android.utils_new

import android.app.Activity
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RemoteViews
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat

import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.velvitix.android.R
import com.velvitix.android.utils_new.chatevents.MessageType
import com.velvitix.android.view.activities.OnBoardingActivity
import com.velvitix.android.view.activities.SplashActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.max

fun Context.showNotificationHost(
  body: String,
  title: String,
  msgType: String,
  bitmap: Bitmap?,
  profilePicUrl: String?)
{
  val intent = Intent(this, OnBoardingActivity::class.java)
  val intentLink = Intent(this, SplashActivity::class.java)
  intentLink.putExtra("message_type", msgType.lowercase(Locale.getDefault()))
  val pendingLink = TaskStackBuilder.create(this).let {
    // Onboarding messages open OnBoardingActivity, and every other type opens SplashActivity
    // carrying the lowercased type. This check is case-sensitive, unlike the lowercased checks
    // further down.
    if (msgType == MessageType.ONBOARDING.msgType) {
      it.b(intent)
    } else it.b(intentLink)
    // Request code 99 with FLAG_UPDATE_CURRENT reuses one PendingIntent per target activity. A
    // newer notification's extras therefore replace those of older ones still showing.
    it.getPendingIntent(99, PendingIntent.FLAG_UPDATE_CURRENT)
  }

  val customLayout = RemoteViews(packageName, R.layout.layout_chat_notification)
  customLayout.setTextViewText(R.id.textView_notification_title, title)
  customLayout.setTextViewText(R.id.textView_notification_detail, body)
  customLayout.setImageViewBitmap(R.id.imageview_notification_profileImage, bitmap)

  // Verified sessions hide the reply label. Otherwise it is shown, and tapping it opens the same
  // target as the notification.
  if (sessionComponent.isVerified()) {
    customLayout.setViewVisibility(R.id.textView_notification_reply, View.GONE)
  } else {
    customLayout.setViewVisibility(R.id.textView_notification_reply, View.VISIBLE)

    customLayout.setOnClickPendingIntent(R.id.textView_notification_reply, pendingLink)
  }

  if (profilePicUrl == null) customLayout.setViewVisibility(
    R.id.imageview_notification_profileImage,
    View.GONE
  )
  else {
    customLayout.setOnClickPendingIntent(R.id.textView_notification_reply, pendingLink)
    customLayout.setViewVisibility(R.id.imageview_notification_profileImage, View.VISIBLE)
  }

  when {
    // Order matters here. A chat with a profile picture must get "reply" before the general
    // chat/DM branch, which would otherwise match it as "chat now".
    msgType.lowercase(Locale.getDefault()) == MessageType.CHAT.msgType && profilePicUrl != null -> {
      customLayout.setTextViewText(R.id.textView_notification_reply, getString(R.string.reply))
    }
    msgType.lowercase(Locale.getDefault()) == MessageType.CHAT.msgType
      || msgType.lowercase(Locale.getDefault()) == MessageType.DM.msgType -> {
      customLayout.setTextViewText(R.id.textView_notification_reply, getString(R.string.chatnow))
    }
    else -> {
      customLayout.setTextViewText(R.id.textView_notification_reply, getString(R.string.open_app))
    }
  }

  val notificationManager =
    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

  val soundUri =
    Uri.parse("android.resource://" + packageName + "/2131886081")
  val channelId = packageName
  // Channels exist only on Android O and later. Once a channel exists, the system keeps its sound
  // and importance, so edits here do not reach installs that already created it.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    if (notificationManager.getNotificationChannel(channelId) == null) {
      val channel = NotificationChannel(
        channelId, "Velvitix android", NotificationManager.IMPORTANCE_HIGH
      )
      channel.setSound(
        soundUri, AudioAttributes.Builder()
          .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
          .setUsage(AudioAttributes.USAGE_NOTIFICATION)
          .build()
      )
      channel.description = "Velvitix android"
      notificationManager.createNotificationChannel(channel)
    }
  }

  val notificationBuilder = NotificationCompat.Builder(this, channelId).apply {
    setSmallIcon(R.mipmap.notification_icon)
    setContentTitle(title)
    setContentText(body)
    n(-1)
    f(true)
    // This sound applies below Android O. On O and later the channel's sound is used instead.
    setSound(soundUri, AudioManager.STREAM_NOTIFICATION)
    m(customLayout)
    r("com.velvitix.android")
  }

  // Coin gift notifications show the gift emoji and are broadcast inside the app
  if (msgType == "gift_coins") {
    notificationBuilder.setContentText(getString(R.string.gift_emoji))
    sendCoinsGiftedBroadcast(this, title)
  }

  // Verified users get notifications that dismiss themselves after 3000 ms, except coin gifts.
  // Unverified users instead get a tap action.
  if (sessionComponent.isVerified()) {
    if (msgType != "gift_coins") {
      //NOTIFICATION TIMEOUT
      notificationBuilder.setTimeoutAfter(3000)
    }
  } else {
    notificationBuilder.setContentIntent(pendingLink)
  }

  if (bitmap != null) {
    try {
      notificationBuilder.setLargeIcon(bitmap)
    } catch (outOfMemoryError: OutOfMemoryError) {
      // the notification is shown without the large icon
    }
  }
  // A random id keeps each notification from replacing the previous one. If the fallback is used,
  // those notifications all share id 1234.
  val notificationId = try {
    randomInt(Int.MAX_VALUE)
  } catch (e: NumberFormatException)
  { 1234 }
  notificationManager.notify(notificationId, notificationBuilder.build())
}

fun Context.displayPaymentFailureDialog(okClicked: () -> Unit) {
  val dialog = Dialog(this)
  dialog.setContentView(R.layout.payment_failure_dialog)
  dialog.findViewById<Button>(R.id.button_reportDialogFailure_okay).setOnClickListener(object :
    View.OnClickListener {
    override fun onClick(p0: View?) {
      okClicked()
      dialog.dismiss()
    }

  })
  // Only the button closes the dialog, so okClicked always runs before it goes away.
  dialog.setCancelable(false)
  dialog.show()
  dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
}

fun RequestManager.loadImageWithCallback(
  imageView: ImageView,
  url: String,
  imageSuccess: (status: Boolean) -> Unit
) {
  val builder = load(url)
    .S(R.drawable.default_user)
    .h(R.drawable.default_user).apply(RequestOptions.g0())

  builder.t0(object : RequestListener<Drawable> {
    override fun onResourceReady(
      resource: Drawable?,
      model: Any?,
      target: Target<Drawable>?,
      dataSource: DataSource?,
      isFirstResource: Boolean
    ): Boolean {
      // Posting defers the callback until the listener has returned.
      Handler().post {
        imageSuccess(true)
      }
      // Returning false lets Glide still place the loaded drawable into the view.
      return false
    }

    override fun onLoadFailed(
      e: GlideException?,
      model: Any?,
      target: Target<Drawable>?,
      isFirstResource: Boolean
    ): Boolean {
      Handler().post {
        imageSuccess(false)
      }
      // Returning true marks the failure as handled, so Glide does not apply the error drawable
      // itself.
      return true
    }

  })

  builder.into(imageView)
}


fun Context.showNotificationTime(timestamp: Long): String {
  // Zero means no timestamp and yields an empty string.
  if (timestamp == 0L) return ""
  val time = TimeUnit.MILLISECONDS.toMinutes(timestamp)
  val now = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis())

  val timeGap = now - time
  val minutesInAYear = 525600
  val minutesInWeek = 10080
  val minutesInAday = 1440
  val minutesInAnHour = 60

  // Thresholds are strict. For example, a gap of exactly 60 minutes gives "60m", and 1500 minutes
  // gives "1d". A gap of zero or less (the same minute, or a future time) gives "just now".
  return when {
    timeGap > minutesInAYear -> "${(timeGap / minutesInAYear)}y"
    timeGap > minutesInWeek -> "${(timeGap / minutesInWeek)}w"
    timeGap > minutesInAday -> "${(timeGap / minutesInAday)}d"
    timeGap > minutesInAnHour -> "${(timeGap / minutesInAnHour)}h"
    timeGap > 0 -> "${timeGap}m"
    else -> getString(R.string.just_now)
  }
}

fun Context.displayPaymentSuccessDialog(paymentLink: () -> Unit) {
  // The receiver must be an Activity, or this cast throws. A finishing activity gets no dialog.
  if (!(this as Activity).isFinishing) {
    logAnalyticsEvent("payment_success_screen", null)
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.payment_success_dialog)
    dialog.findViewById<Button>(R.id.button_postDownDialog_okay).setOnClickListener(object :
      View.OnClickListener {
      override fun onClick(p0: View?) {
        paymentLink()
        dialog.dismiss()
      }

    })
    dialog.setCancelable(false)
    dialog.show()
    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
  }
}

fun RequestManager.loadMessageFromFile(imageView: ImageView, file: File, placeHolder: Int) {
  try {
    // Only exceptions thrown while the request is built land here. Decode failures surface later
    // as the error placeholder.
    load(file).S(placeHolder).h(placeHolder).into(imageView)
  } catch (e: Exception) {
    load(placeHolder).into(imageView)
  }
}

fun Context.showPermissionExplanation(message: String, requestPermission: () -> Unit) {
  AlertDialog.Builder(this).apply {
    setMessage(message)
    setPositiveButton(this@showPermissionExplanation.getString(R.string.ok)) { p0, p1 ->
      requestPermission()
      p0.dismiss()
    }
  }.show()
}

// Draws bmp4 at the top, bmp1 below it and bmp2 and bmp3 side by side at the bottom, on the given background color
fun Context.drawOverlayBottom(
  bmp1: Bitmap,
  bmp2: Bitmap,
  bmp3: Bitmap,
  bmp4: Bitmap,
  colorId: Int
): Bitmap? {

  return try {
    val padding = 20
    // Width counts only bmp1 and bmp2. With padding 20, bmp1 200x100, bmp2 80x60 and bmp4 50x40,
    // the result is 240 wide and 100+60+40+120=320 high.
    val result = Bitmap.createBitmap(
      max(bmp1.width, bmp2.width) + (2 * padding),
      bmp1.height + bmp2.height + bmp4.height + (6 * padding),
      bmp1.config
    )

    val canvas = Canvas(result)
    val paint = Paint()
    paint.color = ContextCompat.getColor(this, colorId)
    paint.style = Paint.Style.FILL

    canvas.drawPaint(paint)

    // This centres bmp4 over bmp1: x=100-25=75, y=20.
    canvas.drawBitmap(bmp4, ((bmp1.width / 2).toFloat() - (bmp4.width / 2).toFloat()), padding.toFloat(), null)
    canvas.drawBitmap(bmp1, padding.toFloat(), (bmp4.height + (3 * padding)).toFloat(), null)
    // bmp2 ends 20 px left of the canvas centre and bmp3 starts 20 px right of it. In the example,
    // y=220, bmp2 x=20 and bmp3 x=140.
    canvas.drawBitmap(bmp2, ((canvas.width / 2).toFloat() - padding.toFloat() - bmp2.width.toFloat()), ((bmp1.height + (bmp4.height + (4 * padding)))).toFloat(), null)
    canvas.drawBitmap(bmp3, ((canvas.width / 2).toFloat() + padding), ((bmp1.height + (bmp4.height + (4 * padding)))).toFloat(), null)

    result
  } catch (e: OutOfMemoryError) {
    return null
  }
}

fun RequestManager.loadMessageImage(imageView: ImageView, data: String?, placeHolder: Int, signature: String) {
  if (data != null && data.isNotEmpty()) {
    // The signature is part of the cache key, so changing it reloads the same URL. Null or empty
    // data shows only the placeholder.
    load(data).apply(RequestOptions().signature(ObjectKey(signature)))
      .S(placeHolder).h(placeHolder).into(imageView)
  } else load(placeHolder).into(imageView)
}

fun RequestManager.loadMessageImageWithBlur(imageView: ImageView, data: String?, placeHolder: Int, signature: String) {
  if (data != null && data.isNotEmpty()) {
    load(data).Q(18).apply(RequestOptions().signature(ObjectKey(signature)))
      .S(placeHolder).h(placeHolder).into(imageView)
  } else load(placeHolder).into(imageView)
}

fun Context.showRatingPopup(giveFeedback: () -> Unit) {
  val dialog = Dialog(this)
  dialog.setContentView(R.layout.rate_popup_design)
  dialog.findViewById<Button>(R.id.button_ratePopupDesign_rateNow).setOnClickListener {
    // Both buttons record the rating prompt before acting. Dismissing with back records nothing.
    sessionComponent.enableRateOnce(true)
    openPlayStore()
    dialog.dismiss()
  }
  dialog.findViewById<Button>(R.id.button_ratePopupDesign_giveFeedBack).setOnClickListener {
    sessionComponent.enableRateOnce(true)
    giveFeedback()
    dialog.dismiss()
  }
  dialog.show()
  dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
}

fun Context.fileImageMediaDirectory(): File {
  val rootDir = Environment.getExternalStorageDirectory().absolutePath
  val folder = File(rootDir, getString(R.string.app_name))
  if (!folder.exists()) {
    // mkdir creates one level only, so the app folder must exist before Images is created inside
    // it.
    folder.mkdir()
  }

  val imageFolder = File(folder, "Images")
  if (!imageFolder.exists()) {
    imageFolder.mkdir()
  }
  return imageFolder
}

fun Context.showReportDialog(headerText: String, reportUser: (report: String) -> Unit) {
  val dialog = Dialog(this)
  dialog.setContentView(R.layout.report_dialog)

  dialog.findViewById<TextView>(R.id.textView_reportDialog_title).text = headerText

  dialog.findViewById<Button>(R.id.button_reportDialog_cancel).setOnClickListener {
    NavigationState.navVisibilityLiveData?.n(false)
    dialog.dismiss()
  }

  dialog.findViewById<Button>(R.id.button_reportDialog_report).setOnClickListener {
    val radioGroups = dialog.findViewById<RadioGroup>(R.id.radioGroup_reportDialog_radioContainer)
    // An option must be checked before report is tapped. Its label becomes the report text.
    val radioSelection = dialog.findViewById<RadioButton>(radioGroups.checkedRadioButtonId)
    reportUser(radioSelection.text.toString())
    dialog.dismiss()
  }

  dialog.show()
  dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
}

fun formatMessageTime(context: Context?, timeMillis: Long): String? {
  val date = Date(timeMillis)
  val timeFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
  val dateFormat = SimpleDateFormat("MMM dd yyyy")
  val today = Calendar.getInstance(TimeZone.getDefault())
  today.time = date
  val daysAgo = (Date().time - date.time)
  // This counts whole 24-hour periods, not calendar days. For example, a message from 23:00 read
  // at 09:00 the next day is 10 hours old and shows "today". Future times fall to the date format.
  val daysDifference = TimeUnit.DAYS.convert(daysAgo, TimeUnit.MILLISECONDS).toInt()

  return when {
    // A null context yields null.
    daysDifference == 0 -> context?.resources?.getString(
      R.string.timestr,
      timeFormat.format(date),
      context.resources.getString(R.string.today)
    )
    daysDifference == 1 -> context?.resources?.getString(
      R.string.timestr,
      timeFormat.format(date),
      context.resources.getString(R.string.yesterday)
    )
    else -> context?.resources?.getString(
      R.string.timestr,
      timeFormat.format(date),
      dateFormat.format(date)
    )
  }
}
