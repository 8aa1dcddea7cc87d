/*
 * Top-level helpers shared across the app: most read or write session state through
 * ServiceLocator.sessionComponent, build and show dialogs, toasts and notifications, load images
 * through Glide and format numbers, times and text. Coin prices come from
 * sessionComponent.checkAppVersion.coinCharges and depend on the user's onboarding gender, with a
 * missing gender treated as male and a missing price replaced by a fixed default. Push tokens flow
 * from syncPendingToken to uploadToken to saveUserToken, which marks a token as saved only when
 * the server reports success. getImageFromUrl and getImageFromUrlHost fetch a notification image,
 * and their Glide callbacks choose a notification builder by message type, using the default_user
 * bitmap when the load fails. The dialog helpers inflate a layout, wire buttons that run a caller
 * lambda and dismiss, then show the dialog.
 */
package com.velvitix.android.utils_new

import app.network.api.ApiService
import com.velvitix.android.network.Result
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import notification.request.SaveFcmTokenRequest
import notification.response.SaveFcmTokenResponse
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.CountDownTimer
import android.os.StatFs
import android.telephony.TelephonyManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.graphics.RenderEffect
import android.graphics.Shader
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.feed.filter.FeedFilterRequest
import app.onboarding.model.KeySelectedValue
import app.onboarding.model.LoginReason
import app.signup.response.SignupResponse
import app.signup.response.SignupResponseNew
import app.signup.response.UserDetails
import com.facebook.login.LoginManager
import com.google.firebase.auth.FirebaseAuth
import com.velvitix.android.R
import com.velvitix.android.notification.ApiBackgroundService
import com.velvitix.android.utils_new.ServiceLocator.appComponent
import com.velvitix.android.utils_new.ServiceLocator.sessionComponent
import com.velvitix.android.utils_new.chatevents.GenderPreference
import com.velvitix.android.view.activities.SignInActivity
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Locale
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.MediaStore
import android.view.ViewTreeObserver
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velvitix.android.view.fragments.main.GenderFilter
import com.velvitix.android.utils_new.chatevents.MessageType
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvitix.android.data.remote.coins.coins_data.UserCoinsData
import java.io.File
import kotlinx.coroutines.async
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.facebook.AccessToken
import com.velvitix.android.view.activities.coins_block.PlansAndSubscriptionActivity
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Environment
import android.os.Handler
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.target.Target
import com.velvitix.android.view.activities.OnBoardingActivity
import com.velvitix.android.view.activities.SplashActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Launches on GlobalScope, so the call returns at once and the work is not tied to any screen's
 * lifecycle. Nothing is sent when the session has no player id. savedFcmToken is set only for a
 * Result.Success whose success flag is true, so syncPendingToken can retry later by comparing
 * fcmToken with savedFcmToken.
 */
fun saveUserToken(token: String) {
    GlobalScope.launch {
        val userId = ServiceLocator.sessionComponent.userData?.userDetails?.playerId

        userId?.let { playerId ->
            val request = SaveFcmTokenRequest(
                fcmToken = token,
                secretKey = "YOUR_APP_ID",
                userId = playerId,
                userType = "android"
            )

            // The request and its result handling run on the main dispatcher; a Result.Error whose
            // error is null is dropped without logging.
            withContext(Dispatchers.Main) {
                val response = ApiService.saveFcmToken(request)
                if (response is Result.Success) {
                    val responseData: SaveFcmTokenResponse = response.data
                    if (responseData.success) {
                        ServiceLocator.sessionComponent.savedFcmToken = token
                    }
                    responseData.toString()
                }
                if (response is Result.Error) {
                    if (response.error != null) {
                        Log.e("SaveToken", response.error.toString())
                    }
                }
            }
        }
    }
}

/**
 * Returns the SIM's ISO country code upper-cased in the default locale, e.g. "ph" becomes "PH". If
 * either caught exception is thrown, the empty string is returned; a device without a SIM code
 * also yields "".
 */
fun Context.getCountryCode(): String{
    var countryCode = ""
    try {
        val manager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        countryCode = manager.simCountryIso.uppercase(Locale.getDefault())
    }catch (e:NullPointerException){}
    catch (e:IllegalArgumentException){}
    return countryCode
}

/**
 * isIndia, isIndiaForResource and isPhilippines all compare against the value returned here.
 */
fun Context.getCountryOfUser(): String{
    // "PH" is used when no onboarding country is stored.
    val country = ServiceLocator.sessionComponent.onboardingData?.userData?.country ?: "PH"
    // A non-empty fixed country takes precedence over the user's country
    val staticCountry = "PH"
    return if (staticCountry.isNotEmpty()) staticCountry else country
}


/**
 * Call this while the app is in the foreground: from Android 8 a startService made from the
 * background throws IllegalStateException. The service receives apiType.event in the "api_type"
 * extra.
 */
fun Activity.startApiService(apiType: ApiBackgroundService.ApiEventType) {
    val startIntent = Intent(this, ApiBackgroundService::class.java).also {
        it.putExtra("api_type", apiType.event)
    }
    startService(startIntent)
}

/**
 * Rounds up to a whole number by formatting with pattern "#" under CEILING and parsing back, e.g.
 * 2.1 → "3" → 3.0 and -2.7 → "-2" → -2.0.
 */
fun ceilToWhole(number: Double): Double {
    val decimalFormat = DecimalFormat("#")
    decimalFormat.roundingMode = RoundingMode.CEILING
    val formattedValue = decimalFormat.format(number)
    return formattedValue.toDouble()
}

/**
 * String.format uses the default locale, so a comma decimal separator is swapped for a dot before
 * parsing, e.g. 1.23456789 → "1,234568" → 1.234568. If parsing still throws, the input is returned
 * unrounded.
 */
fun roundToSixDecimals(number: Double): Double {
    return try {
        var formattedValue = String.format("%.6f", number) // Round to 6 decimal places
        if (formattedValue.contains(","))
            formattedValue = formattedValue.replace(",", ".")
        formattedValue.toDouble()
    } catch (e: Exception) {
        number
    }
}

/**
 * The bold span and the blue span both cover index 0 to the full length, so the whole text is
 * styled.
 */
fun makeBoldBlueText(string: String): SpannableStringBuilder {
    val spannableText = SpannableStringBuilder(string)

    try {
        // Apply bold style
        spannableText.setSpan(StyleSpan(Typeface.BOLD), 0, spannableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Apply blue color
        spannableText.setSpan(ForegroundColorSpan(Color.BLUE), 0, spannableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    } catch (e: IndexOutOfBoundsException) {
    }

    return spannableText
}

/**
 * Width in pixels of the default display as getMetrics reports it for the current orientation,
 * e.g. 1080 on a 1080x2400 screen held upright.
 */
fun Activity.getDisplayWidth(): Int {
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics.widthPixels
}

/**
 * Free bytes on the volume that holds filesDir, divided by 1,048,576 with integer division, e.g.
 * 5,000,000,000 bytes gives 4768. Returns -1 when StatFs throws.
 */
fun Context.getFreeSpaceInMb(): Long {
    var mFree = -1L
    try {
        val stats = StatFs(filesDir.path)
        mFree = stats.availableBytes / (1024 * 1024)
    } catch (e: Exception) {
    }
    return mFree
}

/**
 * Feed reply price in coins for the user's gender. The gender is compared to
 * GenderPreference.MALE.event ignoring case, and any other value takes the female price. The
 * trailing ?: applies to the whole if expression, so a null anywhere in the config chain gives 10.
 */
fun getMaxCountForGender():Int{
    val gender = ServiceLocator.sessionComponent.onboardingData?.userData?.gender ?: GenderPreference.MALE.event
    return if (gender.equals(GenderPreference.MALE.event,true)) {
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.feedReply?.male
    } else {
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.feedReply?.female
    }?:10
}

/**
 * Comment reply price chosen the same way, with 5 when the config has no value.
 */
fun getMinValueForGender():Int{
    val gender = ServiceLocator.sessionComponent.onboardingData?.userData?.gender ?: GenderPreference.MALE.event
    return if (gender.equals(GenderPreference.MALE.event,true)) {
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.commentReply?.male
    } else {
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.commentReply?.female
    }?:5
}

/**
 * Chat-now price chosen the same way, with 5 when the config has no value.
 */
fun getMaxValueForGender():Int{
    val gender = ServiceLocator.sessionComponent.onboardingData?.userData?.gender ?: GenderPreference.MALE.event
    return if (gender.equals(GenderPreference.MALE.event,true)) {
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.chatNow?.male
    } else {
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.chatNow?.female
    }?:5
}

/**
 * Sets selected to false on each stored LoginReason in place, so the objects held in
 * onboardingData change too, then returns them in a new list. The list is empty when nothing is
 * stored.
 */
fun getSelectableItems(): ArrayList<LoginReason> {
    val data = ServiceLocator.sessionComponent.onboardingData
    val updatedData = arrayListOf<LoginReason>()
    data?.userData?.loginReason?.forEach {
        it.selected = false
        updatedData.add(it)
    }
    return updatedData
}

/**
 * Same reset-and-copy as getSelectableItems, applied to the stored myBestTrait entries.
 */
fun getFilterItems(): ArrayList<KeySelectedValue> {
    val data = ServiceLocator.sessionComponent.onboardingData
    val traits = arrayListOf<KeySelectedValue>()
    data?.userData?.myBestTrait?.forEach {
        it.selected = false
        traits.add(it)
    }
    return traits
}

/**
 * The dialog is not cancelable, so the update button is the only control. The button opens the
 * store web page for this package and leaves the dialog showing. The window background is cleared
 * so that the layout's own shape is visible.
 */
fun Context.showUpdateDialog(){
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.update_dialog)
    dialog.findViewById<Button>(R.id.button_updateDialog_updateButton).setOnClickListener {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + applicationContext.packageName)
            )
        )
    }
    dialog.setCancelable(false)
    dialog.show()
    dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
}

/**
 * The understand button has no click listener until the 5000 ms countdown finishes. Because the
 * dialog is not cancelable, it stays up for at least five seconds; only then does a tap set
 * popupIceBreaker and dismiss it.
 */
fun Context.showUnderstandDialog(){
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.iceberg_dialog)
    val progress = dialog.findViewById(R.id.activeProgress) as ProgressBar
    val button = dialog.findViewById(R.id.button_iceberg_understand) as FrameLayout
    button.clipToOutline = true
    progress.progress = 0
    // Ticks every 80 ms and sets progress to the elapsed milliseconds, e.g. 3200 ms left gives
    // 1800. onFinish writes 5000 because the last tick can land short of it.
    val timer = object : CountDownTimer(5000, 80) {
        override fun onTick(millisUntilFinished: Long) {
            progress.progress = 5000 - millisUntilFinished.toInt()
        }

        override fun onFinish() {
            progress.progress = 5000
            dialog.findViewById<FrameLayout>(R.id.button_iceberg_understand).setOnClickListener {
                ServiceLocator.sessionComponent.popupIceBreaker = true
                dialog.dismiss()
            }
        }
    }
    dialog.setCancelable(false)
    dialog.show()
    dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
    timer.start()
}

/**
 * Tries the market: scheme first. If no app handles it, the ActivityNotFoundException leads to the
 * same request as an https store URL. user_rated is logged before each attempt, so the fallback
 * path logs it a second time.
 */
fun Context.openPlayStore(){
    try {
        ServiceLocator.appComponent.logEvent("user_rated",null)
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName)
            )
        )
    } catch (ignored: ActivityNotFoundException) {
        ServiceLocator.appComponent.logEvent("user_rated",null)
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
            )
        )
    }
}

/**
 * Returns the text before the first whitespace character, e.g. "Ann Lee" → "Ann". Text that starts
 * with whitespace yields "", because the first split token is empty.
 */
fun String.getFirstName(): String {
    return if (isBlank()) {
        ""
    } else {
        split("\\s".toRegex())[0]
    }
}

/**
 * Like getFirstName, but only a space character splits, so "Ann\tLee" stays whole. A non-empty
 * blank string such as " " returns "".
 */
fun String.needFirstName(): String {
    return if (isEmpty()) {
        ""
    } else {
        split(" ")[0]
    }
}

/**
 * Whole seconds are padded to two digits only below 10, e.g. 7500 ms → 7 → "07" and 65000 ms →
 * "65". With isMillis false the value is taken as seconds already.
 */
fun formatTimeUnit(millis: Int, isMillis: Boolean = true): String {
    val seconds = if (isMillis) {
        millis / 1000
    } else {
        millis
    }
    val formattedTime = if (seconds < 10) "0$seconds" else "$seconds"
    return formattedTime
}

/**
 * Decodes the resource id through this context's resources; when the receiver is null, null is
 * handed to BitmapFactory in place of the resources.
 */
fun Context?.decodeBitmapResource(image: Int): Bitmap {
    return BitmapFactory.decodeResource(this?.resources, image)
}

/**
 * Shows the custom toast layout through Toast.setView. The gravity is ORed with CENTER_HORIZONTAL,
 * so the default BOTTOM becomes bottom-centre at zero offsets. From Android 11, toasts with a
 * custom view are not shown while the app is in the background.
 */
fun Activity.showToast(
    message: String,
    duration: Int = Toast.LENGTH_SHORT,
    gravity: Int = Gravity.BOTTOM
) {
    val layout =
        layoutInflater.inflate(R.layout.layout_toast_message, findViewById(R.id.layout_toast_message))
    layout.findViewById<TextView>(R.id.tv_toast_message).text = message
    val toastController = Toast(applicationContext)
    toastController.setGravity(
        gravity or Gravity.CENTER_HORIZONTAL, 0, 0
    )
    toastController.duration = duration
    toastController.setView(layout)
    toastController.show()
}

/**
 * Any installed app that handles ACTION_VIEW for the URI's scheme may open it; if none does,
 * startActivity throws ActivityNotFoundException.
 */
fun Context.openWebAddress(url:String){
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

/**
 * Clears stored prefs and signs out of the Facebook and Firebase sessions before opening
 * SignInActivity. NEW_TASK with CLEAR_TASK removes the existing task, so back cannot return to
 * signed-in screens, and NEW_TASK also lets a non-activity context start it. A given loginType
 * travels in the "login_type" extra.
 */
fun Context.logoutUserFromApp(loginType: String? = null){
    PreferenceStore.clearUserPrefs(this)
    LoginManager.getInstance().logOut()
    FirebaseAuth.getInstance().signOut()
    val startSignInActivity = Intent(this, SignInActivity::class.java)
    loginType?.let {
        startSignInActivity.putExtra("login_type", it)
    }
    startSignInActivity.flags =
        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    startActivity(startSignInActivity)
}

/**
 * Bolds [boldStart, boldEnd) on a copy of the builder. Indices out of range or reversed raise
 * IndexOutOfBoundsException, which is caught, and the text comes back unbolded, e.g. 0..3 on "Hi".
 */
fun makeBoldSpan(string: StringBuilder, boldStart: Int, boldEnd: Int): SpannableStringBuilder {
    val spannableString = SpannableStringBuilder(string)
    try {
        spannableString.setSpan(StyleSpan(Typeface.BOLD), boldStart, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    } catch (e :IndexOutOfBoundsException){

    }
    return spannableString
}

/**
 * When isGiftVisible is true, the coin background is cleared, the amount text is hidden and the
 * icon is chosen by coins: 100, 200, 500 and 1000 map to the rose, teddy, ring and palace
 * drawables, and any other amount keeps the layout's icon. The amount text is set in both cases.
 * Yes runs giftCoins before dismissing; No only dismisses.
 */
fun Context.showGiftCoinsConfirmation(
    coins: Int,
    isGiftVisible: Boolean,
    giftCoins:()->Unit
) {
    val sureSendCoinsdialog = Dialog(this)
    sureSendCoinsdialog.setContentView(R.layout.dialog_sure_send_coins)
    sureSendCoinsdialog.setCancelable(false)
    if (isGiftVisible) {
        sureSendCoinsdialog.findViewById<ConstraintLayout>(R.id.coin_layout)
            .background= null
        sureSendCoinsdialog.findViewById<ImageView>(R.id.iv_coin)
            ?.apply {
                when (coins) {
                    100 -> {
                        setImageResource(R.drawable.gift_rose)
                    }

                    200 -> {
                        setImageResource(R.drawable.gift_teddy)
                    }

                    500 -> {
                        setImageResource(R.drawable.gift_ring)
                    }

                    1000 -> {
                        setImageResource(R.drawable.gift_palace)
                    }
                }
            }
        sureSendCoinsdialog.findViewById<TextView>(R.id.text_coin_amount)
            .visibility= View.GONE
    }
    sureSendCoinsdialog.findViewById<TextView>(R.id.text_coin_amount).text = "$coins"

    val buttonYes = sureSendCoinsdialog.findViewById<Button>(R.id.btn_yes)

    buttonYes.setOnClickListener {
        giftCoins()
        sureSendCoinsdialog.dismiss()
    }
    val buttonNo = sureSendCoinsdialog.findViewById<Button>(R.id.btn_no)

    buttonNo.setOnClickListener {
        sureSendCoinsdialog.dismiss()
    }
    sureSendCoinsdialog.show()
    sureSendCoinsdialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
}

/**
 * Copies the newer response shape into SignupResponse and stores it as sessionComponent.userData,
 * where saveUserToken reads the player id. The last three UserDetails arguments are null.
 * authentication must be non-null, or !! throws NullPointerException before anything is stored.
 */
fun saveSignupResponse(signupResponseNew: SignupResponseNew) {
    val userDetails = UserDetails(
        signupResponseNew.userDetails?.fbId,
        signupResponseNew.userDetails?.isGameLinked,
        signupResponseNew.userDetails?.locale,
        signupResponseNew.userDetails?.playerId,
        signupResponseNew.userDetails?.profilePic,
        signupResponseNew.userDetails?.time,
        signupResponseNew.userDetails?.userName,
        signupResponseNew.userDetails?.isMobileLogin,
        signupResponseNew.userDetails?.isMobileDeeplink,
        signupResponseNew.userDetails?.isForcefullyLinked,
        signupResponseNew.userDetails?.loginType,
        null,
        null,
        null
    )
    val signupResponse = SignupResponse(
        signupResponseNew.authentication!!,
        signupResponseNew.isNewUser,signupResponseNew.success,userDetails,signupResponseNew.message,
        signupResponseNew.convertedUser
    )
    ServiceLocator.sessionComponent.userData = signupResponse
}

/**
 * Matches the hashtag, upper-cased in the default locale, against the hashtags string array by
 * position, so entry 0 gives worried_color, entry 10 gives happy_color and so on. Array items must
 * already be upper case to match. The branches index up to 14, so a shorter array throws once
 * evaluation reaches a missing entry. Null or unknown tags get worried_color.
 */
fun Context.getHashTagColor(hashTag: String?): Int {
    val hashTagList = resources.getStringArray(R.array.hashtags)
    return when (hashTag?.uppercase(Locale.getDefault())) {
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
 * Returns the Job of a fresh IO scope that calls saveUserToken. saveUserToken starts its own
 * GlobalScope coroutine, so this Job completes before the upload does.
 */
fun uploadToken(
    token: String
) = CoroutineScope(Dispatchers.IO).launch {
    saveUserToken(token)
}

/**
 * Loads a circle-cropped bitmap whose cache key includes the session's glideSignature, or "c_t"
 * when it is unset; changing the signature forces a fresh fetch. Both callbacks choose the
 * notification the same way: an exact AUDIO_CALL match, then an exact AUDIO_SCHEDULE_CALL match,
 * then any "/"-separated part of NOTIFICATIONS_SET ignoring case, and otherwise showNotification.
 */
fun Context.getImageFromUrl(url: String, body: String, title: String, msgType: String, matchId: String?, msgTime: String?, userId: String?){
    Glide.with(applicationContext)
        .asBitmap()
        .load(url)
        .apply(
            RequestOptions()
                .signature(ObjectKey(sessionComponent.glideSignature ?: "c_t"))
        )
        .apply(RequestOptions.circleCropTransform())
        .listener(object : RequestListener<Bitmap?> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: com.bumptech.glide.request.target.Target<Bitmap?>,
                isFirstResource: Boolean,
            ): Boolean {
                // The cast requires default_user to be a bitmap drawable; a vector or shape
                // resource would throw ClassCastException here.
                val bitmap =
                    ((applicationContext.resources.getDrawable(R.drawable.default_user)) as BitmapDrawable).bitmap
                // AUDIO_CALL and AUDIO_SCHEDULE_CALL match exactly, but a type of NOTIFICATIONS_SET
                // matches ignoring case.
                if(msgType == MessageType.AUDIO_CALL.msgType) {
                    this@getImageFromUrl.showNotificationForAudioCall(body, title, msgType, bitmap, matchId, msgTime, userId)
                } else if(msgType == MessageType.AUDIO_SCHEDULE_CALL.msgType){
                    this@getImageFromUrl.showScheduleNotification(body, title, msgType, bitmap, matchId, msgTime, userId)
                } else if (MessageType.NOTIFICATIONS_SET.msgType.split("/").any { it.equals(msgType, true) }) {
                    this@getImageFromUrl.showNotificationForView(body, title, msgType, bitmap, matchId, msgTime, userId)
                } else {
                    this@getImageFromUrl.showNotification(body, title, msgType, bitmap, matchId)
                }
                // Returning false lets Glide continue with its normal failure handling after the
                // notification is posted.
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
                    this@getImageFromUrl.showNotificationForAudioCall(body, title, msgType, resource!!, matchId, msgTime, userId)
                } else if(msgType == MessageType.AUDIO_SCHEDULE_CALL.msgType){
                    this@getImageFromUrl.showScheduleNotification(body, title, msgType, resource, matchId, msgTime, userId)
                } else if (MessageType.NOTIFICATIONS_SET.msgType.split("/").any { it.equals(msgType, true) }) {
                    this@getImageFromUrl.showNotificationForView(body, title, msgType, resource, matchId, msgTime, userId)
                } else {
                    this@getImageFromUrl.showNotification(body, title, msgType, resource!!, matchId)
                }

                // Returning true tells Glide the resource was handled, so it is not also delivered
                // to the submit target.
                return true
            }
        })
        .submit()
}

/**
 * GONE, not INVISIBLE, so the hidden bar gives up its layout space.
 */
fun Activity.selectBottomNav(visible: Boolean, selectedIndex: Int = -1) {
    val bottomNav = findViewById<BottomNavigationView>(R.id.mainActivity_bottomNavigation_navigation)
    if(visible){
        bottomNav.visibility = View.VISIBLE
    } else{
        bottomNav.visibility = View.GONE
    }
}

fun Context.vibrateDevice() {
    // The VIBRATE permission must be declared; without it the vibrate calls throw
    // SecurityException.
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
 * Same load without the cache signature. A scheduled call goes to showScheduleNotification with
 * its last flag true, and anything else goes to showNotificationDuringCall. The failure path
 * passes the default_user bitmap and the success path passes the loaded one. The return values
 * have the same meaning as in getImageFromUrl.
 */
fun Context.getImageFromUrlHost(url: String, body: String, title: String, msgType: String, matchId: String?, msgTime: String?, userId: String?){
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
                    this@getImageFromUrlHost.showScheduleNotification(body, title, msgType, bitmap, matchId, msgTime, userId, true)
                }else {
                    this@getImageFromUrlHost.showNotificationDuringCall(body, title, msgType, bitmap, matchId)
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
                    this@getImageFromUrlHost.showScheduleNotification(body, title, msgType, resource, matchId, msgTime, userId, true)
                }else {
                    this@getImageFromUrlHost.showNotificationDuringCall(body, title, msgType, resource, matchId)
                }
                return true
            }
        })
        .submit()
}

/**
 * showNotificationDuringCall sends this with the notification title as coin_count, so receivers
 * get that title text as the count string.
 */
internal fun sendCoinsGiftedBroadcast(context: Context, coinCount: String) {
    val intent = Intent("COINS_GIFTED_NOTIFICATION")
    intent.putExtra("coin_count", coinCount)
    context.sendBroadcast(intent)
}

/**
 * Adds the bitmap to the shared MediaStore images collection with the title "Title" and returns
 * its content Uri. Each call creates a new entry. Returns null when insertImage returns null or
 * throws IllegalStateException.
 */
fun saveBitmapToUri(inContext: Context, inImage: Bitmap): Uri? {
    var uri: Uri? = null
    try {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path =
            MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)
        uri = path?.let { Uri.parse(it) }
    } catch (ignored: IllegalStateException) {
    }

    return uri
}

//Upload the token if it differs from the saved one
fun syncPendingToken() {
    // A null fcmToken means no token has arrived yet, so nothing is sent.
    val fcmToken = sessionComponent.fcmToken
    if (fcmToken != null) {
        if (fcmToken != sessionComponent.savedFcmToken) {
            uploadToken(fcmToken)
        }
    }
}

/**
 * Registers a global layout listener that stays attached, so every layout pass recomputes and
 * stores the height for the life of the decor view; each extra call adds another listener.
 */
fun Activity.getKeyBoardHeight(){
    val rootView = this.window?.decorView?.rootView
    rootView?.viewTreeObserver?.addOnGlobalLayoutListener(object :
        ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)

            val screenHeight = rootView.height
            // The height hidden below the visible frame, minus the navigation bar, e.g. root 2400,
            // visible frame 0..1500 and nav bar 126 give 2400 − 1500 − 126 = 774. With the
            // keyboard closed the result is about 0.
            val keypadHeight = screenHeight - (r.bottom - r.top) - this@getKeyBoardHeight.getbottomNavigationHeight()
            sessionComponent.setKeyboardHeight(keypadHeight)
        }
    })
}

/**
 * Any GenderFilter other than ANYONE and MALE is logged as click_female.
 */
fun trackSelectionOption(selectionOptions: GenderFilter){
    when(selectionOptions){
        GenderFilter.ANYONE -> {
            appComponent.logEvent("click_anyone", null)
        }
        GenderFilter.MALE -> {
            appComponent.logEvent("click_male", null)
        }
        else -> {
            appComponent.logEvent("click_female", null)
        }
    }
}

/**
 * Returns the text after the last slash, e.g. "a/b/pic.jpg" → "pic.jpg", and a trailing slash
 * yields "". With no slash the string itself is not used: a name of the form file_<current
 * millis>.<extension> is built instead.
 */
fun String.getLastSegment(extension: String): String {
    val name = if(lastIndexOf('/') != -1){
        substring(lastIndexOf('/') + 1)
    }else{
        "file_${System.currentTimeMillis()}.$extension"
    }
    return name
}

fun View.setCustomDrawable(colorString: String?,isRightSide : Boolean) {
    val gradientDrawable = GradientDrawable()
    gradientDrawable.shape = GradientDrawable.RECTANGLE

    val  color = colorString ?: "#EF476F" // default  color

    // A null colour or one that parseColor rejects both end up as #EF476F.
    try {
        gradientDrawable.setColor(Color.parseColor(color))
    } catch (e: IllegalArgumentException) {
        gradientDrawable.setColor(Color.parseColor("#EF476F")) // fallback color
    }
    // cornerRadii holds an x,y pair per corner, so on the right side only the bottom-right corner
    // is square and on the left side only the bottom-left.
    gradientDrawable.cornerRadii = if (isRightSide){
        floatArrayOf(8f,8f,8f,8f,0f,0f,8f,8f) //corner radius for each corner (topLeft, topRight, bottomRight, bottomLeft)
    }else{
        floatArrayOf(8f,8f,8f,8f,8f,8f,0f,0f) // corner radius for each corner (topLeft, topRight, bottomRight, bottomLeft)
    }

    this.background = gradientDrawable
}
/**
 * await suspends the caller until the size is ready, even though the work runs in GlobalScope.
 * Sums the bytes under cacheDir/image_manager_disk_cache recursively and converts to whole
 * megabytes, e.g. 3,500,000 bytes → 3. A missing folder gives 0, since it is not a directory and
 * its length is 0.
 */
suspend fun getGlideMemoryUsed(context: Context): Long {
    return GlobalScope.async {
        var size: Long = -1

        try {
            size = getFileSize(File(context.cacheDir, "image_manager_disk_cache")) / (1024 * 1024)
        } catch (exception: Exception) {
            // size stays -1 when the cache size can't be read
        }

        size
    }.await()
}
/**
 * Feed creation price for the user's gender, with 5 when the config has no value.
 */
fun getPrimaryPreferenceValue() : Int{

    val gender =  ServiceLocator.sessionComponent.onboardingData?.userData?.gender ?: GenderPreference.MALE.event

    val randomAnswerMaxLimit = if (gender.equals(GenderPreference.MALE.event,true)){
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.createFeed?.male ?: 5
    }else{
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.createFeed?.female ?: 5
    }

    return randomAnswerMaxLimit
}
/**
 * Rooms entry price for the user's gender, with 5 when the config has no value.
 */
fun requiredCoins() : Int{

    val gender =  ServiceLocator.sessionComponent.onboardingData?.userData?.gender ?: GenderPreference.MALE.event

    val randomAnswerMaxLimit = if (gender.equals(GenderPreference.MALE.event,true)){
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.velvitixRoomsReq?.male ?: 5
    }else{
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.velvitixRoomsReq?.female ?: 5
    }

    return randomAnswerMaxLimit
}
/**
 * Video chat price for the user's gender, with 9 when the config has no value.
 */
fun getTertiaryPreferenceValue() : Int{

    val gender =  ServiceLocator.sessionComponent.onboardingData?.userData?.gender ?: GenderPreference.MALE.event

    val randomAnswerMaxLimit = if (gender.equals(GenderPreference.MALE.event,true)){
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.videoChat?.male ?: 9
    }else{
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.videoChat?.female ?: 9

    }

    return randomAnswerMaxLimit
}
/**
 * Watch-together price for the user's gender, with 5 when the config has no value.
 */
fun getQuaternaryPreferenceValue() : Int{

    val gender =  ServiceLocator.sessionComponent.onboardingData?.userData?.gender ?: GenderPreference.MALE.event
    val randomAnswerMaxLimit = if (gender.equals(GenderPreference.MALE.event,true)){
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.watchTogetherReq?.male ?: 5
    }else{
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.watchTogetherReq?.female ?: 5
    }
    return randomAnswerMaxLimit
}



/**
 * The dialog is not cancelable, so only its two buttons close it, and only the positive one runs
 * buttonClicked before dismissing. Labels and colours are set after show because getButton returns
 * null until the dialog is shown: the negative button gets lonely_color and the positive gets
 * colorAccent.
 */
fun Context.showAlertDialogWithPositiveButton(
    text: String,
    textPositive: String,
    buttonClicked: () -> Unit
) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.AppDialog)
    builder.setMessage(text)
    builder.setCancelable(false)
    builder.setPositiveButton(
        textPositive,
        object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                buttonClicked()
                di.dismiss()
            }
        }
    )
    builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
    val alert: AlertDialog = builder.create()

    alert.show()
    // The theme-aware getColor overload exists from API 23; older versions use the single-argument
    // form.
    if (Build.VERSION.SDK_INT >= 23) {
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).text = getString(R.string.cancel)
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
            resources.getColor(
                R.color.lonely_color,
                theme
            )
        )
        alert.getButton(AlertDialog.BUTTON_POSITIVE).text = textPositive
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
            resources.getColor(R.color.colorAccent, theme)
        )
    }
    else {
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).text = getString(R.string.cancel)
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
            resources.getColor(
                R.color.lonely_color
            )
        )
        alert.getButton(AlertDialog.BUTTON_POSITIVE).text = textPositive
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.colorAccent))
    }
}

/**
 * Looks up the platform's navigation_bar_height dimen by name and returns its configured size,
 * whether or not the bar is currently shown. An id of 0 means the lookup failed, and the result is
 * 0.
 */
fun Activity.getbottomNavigationHeight(): Int {
    val resources = this.resources
    val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    var height = 0
    if (resourceId > 0) {
        height = resources.getDimensionPixelSize(resourceId)
    }
    return height
}

/**Function to set new coins in place of existing coins*/
fun TextView.setUpdatedCoins(data: UserCoinsData?){
    if (data!=null){
        val coins = data.coins_balance.toString()
        this.text = coins
    }else{
        this.text = "0"
    }
}

/**
 * OK has a null listener, which still dismisses the dialog; the dialog stays cancelable.
 */
fun Context.showAlertDialog(text: String){
    val builder = AlertDialog.Builder(this)
    builder.setMessage(text)
    builder.setPositiveButton(
        getString(R.string.ok), null)

    builder.show()
}

/**
 * A non-empty link makes this a text share with no stream; otherwise uri is shared as image/png.
 * The intent is pinned to packageName only when that app is installed, so an empty or unknown
 * package opens the full chooser. EXTRA_TEXT is the link only when isText is true, so a link with
 * isText false sends the share_feed string instead.
 */
fun shareImageOrText(
    context : Context?,
    packageName: String,
    uri: Uri,
    link: String,
    isText : Boolean = false
) {
    if (context == null || context.packageManager == null) {
        return
    }

    val share = Intent(Intent.ACTION_SEND)

    if (link.isNotEmpty()) {
        share.type = "text/plain"
    } else {
        share.type = "image/png"
        share.putExtra(Intent.EXTRA_STREAM, uri)
    }

    val packageManager = context.packageManager
    if (isPackageInstalled(packageName, packageManager)) {
        share.setPackage(packageName)
    }
    val extraText = if (isText){
        link
    }else{
        context.getString(R.string.share_feed)
    }
    share.putExtra(Intent.EXTRA_TEXT, extraText)

    context.startActivity(Intent.createChooser(share, "Share to"))
}
/**
 * If any of the five listed apps is installed, a bottom sheet shows icons only for the installed
 * ones, and each icon shares straight to its app. More options passes an empty package, which
 * opens the plain chooser. With none installed, the share goes directly to the chooser and isText
 * keeps its default of false.
 */
fun showShareBottomSheet(activity  : Activity?,context : Context,uri : Uri, link: String,isText  : Boolean = false){

    val packageNamesArray: ArrayList<String> = arrayListOf(
        "com.twitter.android",
        "com.instagram.android",
        "com.facebook.katana",
        "com.facebook.orca", // Messenger package
        "com.whatsapp"
    )

    val installedApps = ArrayList<String>()

    // Populate installedApps list with installed app package names
    for (packageName in packageNamesArray) {
        if (isPackageInstalled(packageName, context.packageManager)) {
            installedApps.add(packageName)
        }
    }

    // Launch share bottom sheet
    if (installedApps.isNotEmpty()) {

        val custom =
            activity?.layoutInflater?.inflate(R.layout.share_velvitix_bottom_sheet, null)
        val dialog = BottomSheetDialog(context)
        if (custom != null) {
            dialog.setContentView(custom)
        }

        // Twitter
        if (isPackageInstalled("com.twitter.android", context.packageManager)) {
            custom?.findViewById<ImageView>(R.id.imageView_shareBottomSheet_twitter)
                ?.setVisibility(View.VISIBLE)
            custom?.findViewById<ImageView>(R.id.imageView_shareBottomSheet_twitter)
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        dialog.dismiss()
                        shareImageOrText(
                            context,
                            "com.twitter.android",
                            uri,
                            link,
                            isText
                        )
                    }
                })
        }
        // Instagram
        if (isPackageInstalled("com.instagram.android", context.packageManager)) {
            custom?.findViewById<ImageView>(R.id.imageView_shareBottomSheet_instagram)
                ?.setVisibility(View.VISIBLE)
            custom?.findViewById<ImageView>(R.id.imageView_shareBottomSheet_instagram)
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        dialog.dismiss()
                        shareImageOrText(
                            context, "com.instagram.android",
                            uri,
                            link,
                            isText
                        )
                    }
                })
        }

        // Facebook
        if (isPackageInstalled("com.facebook.katana", context.packageManager)) {
            custom?.findViewById<ImageView>(R.id.imageView_shareBottomSheet_facebook)
                ?.setVisibility(View.VISIBLE)
            custom?.findViewById<ImageView>(R.id.imageView_shareBottomSheet_facebook)
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        dialog.dismiss()
                        shareImageOrText(
                            context,
                            "com.facebook.katana",
                            uri,
                            link,
                            isText
                        )
                    }
                })
        }

        // Messenger
        if (isPackageInstalled("com.facebook.orca", context.packageManager)) {
            custom?.findViewById<ImageView>(R.id.imageView_shareBottomSheet_messenger)
                ?.setVisibility(View.VISIBLE)
            custom?.findViewById<ImageView>(R.id.imageView_shareBottomSheet_messenger)
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        dialog.dismiss()
                        shareImageOrText(
                            context, "com.facebook.orca",
                            uri,
                            link,
                            isText
                        )
                    }
                })
        }

        // WhatsApp
        if (isPackageInstalled("com.whatsapp", context.packageManager)) {
            custom?.findViewById<ImageView>(R.id.imageView_shareBottomSheet_whatsapp)
                ?.setVisibility(View.VISIBLE)
            custom?.findViewById<ImageView>(R.id.imageView_shareBottomSheet_whatsapp)
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        dialog.dismiss()
                        shareImageOrText(
                            context,
                            "com.whatsapp",
                            uri,
                            link,
                            isText
                        )
                    }
                })
        }

        // More Options
        custom?.findViewById<LinearLayout>(R.id.layout_shareBottomSheet_more_options)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dialog.dismiss()
                shareImageOrText(
                    context,
                    "",
                    uri,
                    link,
                    isText
                )
            }

        })

        dialog.show()
    }

    // if no n/w specific app is installed
    else {
        shareImageOrText(
            context,
            "",
            uri,
            link
        )
    }

}
/**
 * Requests the current user's ID token without forcing a refresh. On success it stores the token
 * and an expiry 120 seconds early, treating expirationTimestamp as seconds and converting to
 * milliseconds: 1000 → (1000 − 120) × 1000 = 880000. With no signed-in user, tokenSuccess is never
 * called.
 */
fun getIdTokenAsync(tokenSuccess: (Boolean) -> Unit) {
    val user = ServiceLocator.firebaseAuth.currentUser
    user?.getIdToken(false)?.addOnCompleteListener { task ->
        if (task.isSuccessful) {
            val idTokenResult = task.result
            idTokenResult?.let {
                ServiceLocator.sessionComponent.authToken = idTokenResult.token
                ServiceLocator.sessionComponent.expirationTime = (idTokenResult.expirationTimestamp - 120) * 1000
            }
            tokenSuccess(idTokenResult != null)
        } else {
            tokenSuccess(false)
        }
    }
}
/**
 * False when there is no subscription data or no expiry; true only while expiryTimeMillis is later
 * than the device clock, so changing the clock changes the answer.
 */
fun isSubscriptionActive(): Boolean {
    val subscriptionData = ServiceLocator.sessionComponent.subscriptionData
    val expiryTime = subscriptionData?.expiryTimeMillis ?: return false // Handle null case

    // Check if expiryTime is in the future compared to the current specified time
    return expiryTime > System.currentTimeMillis()
}

/**
 * Overload with a fixed delete label and no negative button. Because it is not cancelable, delete
 * is the only way to close it.
 */
fun Context.showAlertDialogWithPositiveButton(
    text: String,
    buttonClicked: () -> Unit
) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
    builder.setMessage(text)
    builder.setCancelable(false)
    builder.setPositiveButton(
        getString(R.string.delete),
        object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                buttonClicked()
                di.dismiss()
            }
        })
    builder.show()
}

/**
 * Any view in the target window supplies the token; a detached view has a null token and nothing
 * is hidden.
 */
fun Context.hideKeyboard(view: View) {
    val inputMethodManager = this.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Colours the buttons the same way as showAlertDialogWithPositiveButton but keeps the labels set
 * on the builder. Only OK runs buttonClicked.
 */
fun Context.showAlertDialog(text: String, buttonClicked: () -> Unit) {
    val builder = AlertDialog.Builder(this, R.style.AppDialog)
    builder.setMessage(text)
    builder.setCancelable(false)
    builder.setPositiveButton(this.getString(R.string.ok)) { dialod, _ ->
        buttonClicked()
        dialod.dismiss()
    }
    builder.setNegativeButton(this.getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }

    val alertDialog = builder.create()
    alertDialog.show()

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(this.resources.getColor(R.color.lonely_color, this.theme))
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(this.resources.getColor(R.color.colorAccent, this.theme))
    } else {
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(this.resources.getColor(R.color.lonely_color))
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(this.resources.getColor(R.color.colorAccent))
    }
}

fun incrementCounter() {
    val currentValue = ServiceLocator.sessionComponent.eventCount
    ServiceLocator.sessionComponent.eventCount = currentValue + 1
}

/**
 * Delete is always shown. Copy, reply and both divider lines are shown only when showActions is
 * true. Each action runs its lambda and then dismisses.
 */
fun Context.showMessageOptionsDialog(timestamp: Long, showActions: Boolean, copyClicked: () -> Unit, deleteClicked: () -> Unit, replyClicked: () -> Unit) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.dialog_message_options)
    dialog.setCancelable(true)

    val isVisible = if (showActions) View.VISIBLE else View.GONE

    val tvTime = dialog.findViewById<TextView>(R.id.tv_time_of_message)
    tvTime.text = formatMessageTime(timestamp)
    val btnDelete = dialog.findViewById<TextView>(R.id.btn_dialog_delete_message)
    btnDelete.setOnClickListener {
        deleteClicked()
        dialog.dismiss()
    }
    val btnCopy = dialog.findViewById<TextView>(R.id.btn_dialog_copy_message)
    btnCopy?.visibility = isVisible
    btnCopy?.setOnClickListener {
        copyClicked()
        dialog.dismiss()
    }
    val line1 = dialog.findViewById<View>(R.id.first_line)
    line1.visibility = isVisible
    val line2 = dialog.findViewById<View>(R.id.second_line)
    line2.visibility = isVisible
    val btnReply = dialog.findViewById<TextView>(R.id.btn_dialog_reply_message)
    btnReply?.visibility = isVisible
    btnReply?.setOnClickListener {
        replyClicked()
        dialog.dismiss()
    }

    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    dialog.show()
}

fun getFileSize(file: File?): Long {
    return file.computeSize()
}

/**
 * getCountryOfUser is upper-cased in English before the comparison, so "in" and "IND" both match.
 */
fun Context.isIndia(): Boolean {
    val asianCountryCode: List<String> = listOf("IN", "IND")
    return asianCountryCode.contains(this.getCountryOfUser().uppercase(Locale.ENGLISH))
}

fun Context.showChattingTipsPopup() {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.chatting_tips_dialog)
    dialog.findViewById<Button>(R.id.button_chattingTipsDialog_gotIt).setOnClickListener {
        dialog.dismiss()
    }
    dialog.show()
    dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
}

/**
 * The distance is toDegrees(acos(...)) × 60 × 1.1515, so an angle of 1 from toDegrees gives 69.09
 * miles.
 */
fun distanceInMiles(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val theta = lon1 - lon2
    var dist = sin(toRadians(lat1)) * sin(toRadians(lat2)) + (cos(toRadians(lat1)) * cos(toRadians(lat2))
            * cos(toRadians(theta)))
    dist = acos(dist)
    dist = toDegrees(dist)
    dist *= 60 * 1.1515
    return dist
}

/** [distanceInMiles] in kilometres, at 1.609344 km per mile. */
fun distanceInKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double =
    distanceInMiles(lat1, lon1, lat2, lon2) * 1.609344

/**
 * Also true when the session's currentCountryCode is IN or IND; a null code becomes "" and never
 * matches.
 */
fun Context.isIndiaForResource(): Boolean {
    val asianCountryCode: List<String> = listOf("IN", "IND")
    ServiceLocator.sessionComponent.currentCountryCode
    return asianCountryCode.contains(this.getCountryOfUser().uppercase(Locale.ENGLISH))
            || asianCountryCode.contains(ServiceLocator.sessionComponent.currentCountryCode.orEmpty().uppercase(Locale.ENGLISH))
}

/**
 * Returns true without any UI when coins is at most the balance, with a missing balance counted as
 * 0. Otherwise it shows the out-of-coins dialog and returns false, e.g. balance 40 and cost 50
 * give the dialog and false. The earn-more button appears only when isPhilippines is true.
 */
fun Activity.showCoinsOverPopup(coins: Int): Boolean {
    if (coins <= (ServiceLocator.sessionComponent.userCoinsData?.coins_balance ?: 0L)) return true

    val dialog = Dialog(this)
    dialog.setContentView(R.layout.dialog_coins_over)
    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    dialog.setCancelable(true)

    val btnBuyCoin = dialog.findViewById<Button>(R.id.dialog_btn_buy_coins)
    btnBuyCoin.setOnClickListener {
        startActivity(Intent(this, PlansAndSubscriptionActivity::class.java))
        dialog.dismiss()
    }

    val btnMoreCoins = dialog.findViewById<Button>(R.id.dialog_btn_earn_more_coins)
    btnMoreCoins?.apply {
        if (!isPhilippines()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            setOnClickListener {
                this@showCoinsOverPopup.showEarnMoreCoinsDialog()
                dialog.dismiss()
            }
        }
    }

    dialog.show()
    return false
}

/**
 * Null gives 0 and a plain file gives its own length. A directory gives the recursive sum of its
 * children, and a directory whose listFiles returns null adds 0.
 */
private fun File?.computeSize(): Long {
    if (this == null) {
        return 0
    }
    if (!this.isDirectory) {
        return this.length()
    }
    var size: Long = 0
    val files = this.listFiles()
    if (files != null) {
        for (file in files) {
            size += file.computeSize()
        }
    }
    return size
}

/**
 * True while the Facebook SDK holds a current access token, even if that token has expired.
 */
fun isFacebookLoggedIn(): Boolean {
    return AccessToken.getCurrentAccessToken() != null
}

/**
 * Yes dismisses before invoking logoutConfirmed, so the dialog is gone before the callback runs;
 * no only dismisses.
 */
fun Context.showLogoutConfirmDialog(logoutConfirmed: () -> Unit) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.logout_confirm_dialog)
    dialog.findViewById<Button>(R.id.button_logoutConfirmDialog_no).setOnClickListener {
        dialog.dismiss()
    }
    dialog.findViewById<Button>(R.id.button_logoutConfirmDialog_yes).setOnClickListener {
        dialog.dismiss()
        logoutConfirmed.invoke()
    }
    dialog.show()
    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
}

/**
 * Throws StringIndexOutOfBoundsException on an empty string; capitalizeIfNotEmpty handles that
 * case.
 */
fun String.capitalizeFirst(): String {
    return this[0].uppercaseChar() + this.substring(1)
}

/**
 * True only when an active network exists and reports connected, which does not prove the internet
 * is reachable. Requires the ACCESS_NETWORK_STATE permission.
 */
fun Context.isOnline(): Boolean {
    val connManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = connManager.activeNetworkInfo
    return networkInfo != null && networkInfo.isConnected
}

/**
 * The dialog is not cancelable and uses the caller's texts. The positive button dismisses and then
 * runs buttonClicked; the negative button only dismisses.
 */
fun Context.showEndChatDialog(message: String, positiveText:String, negativeText:String ,buttonClicked:() -> Unit) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.end_chat_popup)
    dialog.setCancelable(false)
    dialog.findViewById<TextView>(R.id.textView_endChatPopup_title)?.apply {
        text = message
    }
    dialog.findViewById<Button>(R.id.button_endChatPopup_end)?.apply {
        text = positiveText
    }?.setOnClickListener {
        dialog.dismiss()
        buttonClicked.invoke()
    }
    dialog.findViewById<Button>(R.id.button_endChatPopup_cancel)?.apply {
        text = negativeText
    }?.setOnClickListener {
        dialog.dismiss()
    }
    dialog.show()
}

fun String.capitalizeIfNotEmpty(): String {
    return if (isNotEmpty()) this.replaceFirstChar { it.uppercaseChar() } else ""
}

/**
 * From Android 11, packages not declared in the manifest's queries are not visible and report
 * false even when installed.
 */
fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean {
    return try {
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/**
 * Cancel also sets NavState.navVisibilityLiveData to false when that live data exists. Stop runs
 * endSearch before dismissing.
 */
fun Context.showEndSearchDialog(header: String, positiveButtonText:String, endSearch: () -> Unit) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.end_search_popup)
    val header_textView=dialog.findViewById<TextView>(R.id.textView_endSearchPopup_title)
    header_textView.text = header
    val end =dialog.findViewById<Button>(R.id.button_endSearchPopup_stop)
    end.text = positiveButtonText
    dialog.findViewById<Button>(R.id.button_endSearchPopup_cancel).setOnClickListener {
        dialog.dismiss()
        NavState.navVisibilityLiveData?.value = false
    }
    dialog.findViewById<Button>(R.id.button_endSearchPopup_stop).setOnClickListener {
        endSearch.invoke()
        dialog.dismiss()
    }
    dialog.show()
    dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
}

/**
 * Uses enter_from_left/exit_to_right when going forward and enter_from_right/exit_to_left on pop,
 * and names the back stack entry after the fragment class. A commit after the state is saved
 * throws IllegalStateException, which is caught, so the replacement is then skipped without
 * notice.
 */
fun FragmentManager.replaceFragment(containerId: Int, fragment: Fragment) {
    try {
        val transaction = this.beginTransaction()
        transaction.setCustomAnimations(
                R.anim.enter_from_left,
                R.anim.exit_to_right,
                R.anim.enter_from_right,
                R.anim.exit_to_left
        )
        transaction.replace(containerId, fragment)
        transaction.addToBackStack(fragment.javaClass.name)
        transaction.commit()
    } catch (e: IllegalStateException) {
    }
}

/**
 * Upper-cases getCountryOfUser in English, so "ph" and "PHL" both match.
 */
fun Context.isPhilippines():Boolean{
    val countries: List<String> = listOf("PH", "PHL")
    return countries.contains(this.getCountryOfUser().uppercase(Locale.ENGLISH))
}

/**
 * Later logs fb_connect_cancel and closes; connect runs linkGame first and then closes.
 */
fun Context.showFacebookLinkDialog(linkGame: () -> Unit) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.link_fb_account_dialog)
    dialog.findViewById<Button>(R.id.button_linkFbAccountDialog_later).setOnClickListener {
        logAnalyticsEvent("fb_connect_cancel", null)
        dialog.dismiss()

    }
    dialog.findViewById<Button>(R.id.button_linkFbAccountDialog_connect).setOnClickListener {
        linkGame.invoke()
        dialog.dismiss()
    }

    dialog.show()
    dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
}

/**
 * Same test as showCoinsOverPopup without the dialog: cost 50 passes with balance 50. A missing
 * balance counts as 0, so any positive cost fails.
 */
fun hasEnoughCoins(coins: Int): Boolean {
    return coins <= (ServiceLocator.sessionComponent.userCoinsData?.coins_balance ?: 0L)
}

fun isValidEmail(emailAddress: String): Boolean {
    return android.util.Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()
}

fun Context.showFeedbackDialog(headerText: String, buttonClicked: () -> Unit) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.feedback_dialog_layout)
    dialog.findViewById<Button>(R.id.button_feedbackDialogLayout_ok).setOnClickListener {
        buttonClicked.invoke()
        dialog.dismiss()
    }
    dialog.findViewById<TextView>(R.id.textView_feedbackDialogLayout_headerText).text = headerText
    dialog.show()
    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
}

/**
 * Stops at the first permission that is not granted; an empty array returns true.
 */
fun Context.hasPermissions(permissions_list: Array<out String>): Boolean { //Array of permissions
    var shouldContinue = true
    var i = 0
    while (shouldContinue && i < permissions_list.size) { // Loop each permission
        shouldContinue = ContextCompat.checkSelfPermission(this, permissions_list[i]) == PackageManager.PERMISSION_GRANTED
        i++
    }
    return shouldContinue
}

fun isValidPhoneNumber(phoneNumber: String) = android.util.Patterns.PHONE.matcher(phoneNumber).matches()

/**
 * Builds a notification on a custom RemoteViews layout holding title, body and bitmap. The tap
 * target is OnBoardingActivity for ONBOARDING messages; otherwise it is SplashActivity with the
 * lower-cased type in "message_type". The target is wrapped in a TaskStackBuilder PendingIntent
 * with request code 99 and FLAG_UPDATE_CURRENT, so each call overwrites the extras of the previous
 * pending link.
 */
fun Context.showNotificationDuringCall(
  body: String,
  title: String,
  msgType: String,
  bitmap: Bitmap?,
  matchId: String?)
{
  val intent = Intent(this, OnBoardingActivity::class.java)
  val intentLink = Intent(this, SplashActivity::class.java)
  intentLink.putExtra("message_type", msgType.lowercase(Locale.getDefault()))
  val pendingLink = TaskStackBuilder.create(this).let {
    if (msgType == MessageType.ONBOARDING.msgType) {
      it.addNextIntent(intent)
    } else it.addNextIntent(intentLink)
    it.getPendingIntent(99, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
  }

  val customLayout = RemoteViews(packageName, R.layout.layout_chat_notification)
  customLayout.setTextViewText(R.id.textView_notification_title, title)
  customLayout.setTextViewText(R.id.textView_notification_detail, body)
  customLayout.setImageViewBitmap(R.id.imageview_notification_profileImage, bitmap)

  if (sessionComponent.audioCallActivity) {
    customLayout.setViewVisibility(R.id.textView_notification_reply, View.GONE)
  } else {
    customLayout.setViewVisibility(R.id.textView_notification_reply, View.VISIBLE)

    customLayout.setOnClickPendingIntent(R.id.textView_notification_reply, pendingLink)
  }

  // A null matchId hides the profile image. A non-null matchId attaches the pending link to the
  // reply view even during a call, when that view stays hidden.
  if (matchId == null) customLayout.setViewVisibility(
    R.id.imageview_notification_profileImage,
    View.GONE
  )
  else {
    customLayout.setOnClickPendingIntent(R.id.textView_notification_reply, pendingLink)
    customLayout.setViewVisibility(R.id.imageview_notification_profileImage, View.VISIBLE)
  }

  when {
    // Label choice: chat with a match gives reply, chat without a match or a dm gives chatnow, and
    // anything else gives open_app. msgType is lower-cased here, unlike the exact checks against
    // ONBOARDING and gift_coins.
    msgType.lowercase(Locale.getDefault()) == MessageType.CHAT.msgType && matchId != null -> {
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
    Uri.parse("android.resource://" + packageName + "/" + R.raw.whatsapp_tone)
  // Every notification from this function uses one channel named after the package.
  val channelId = packageName
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    // A channel's sound and importance are fixed once the channel exists, so later changes here do
    // not reach devices that already created it.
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
    setColor(Color.WHITE)
    setAutoCancel(true)
    // setSound only affects versions before Android 8; from Android 8 the channel sound set above
    // is used instead.
    setSound(soundUri, AudioManager.STREAM_NOTIFICATION)
    setContent(customLayout)
    setGroup("com.velvitix.android")
  }

  // Coin gift notifications show the gift emoji and are broadcast inside the app
  if (msgType == "gift_coins") {
    notificationBuilder.setContentText(getString(R.string.gift_emoji))
    sendCoinsGiftedBroadcast(this, title)
  }

  // During an audio call the notification gets no tap action and, unless it is a gift, disappears
  // after 3 seconds. Otherwise tapping opens pendingLink.
  if (sessionComponent.audioCallActivity) {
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
  // The id from randomInt(Int.MAX_VALUE) decides whether this posts a new notification or replaces
  // one with the same id; 1234 is used if it throws NumberFormatException.
  val notificationId = try {
    randomInt(Int.MAX_VALUE)
  } catch (e: NumberFormatException)
  { 1234 }
  notificationManager.notify(notificationId, notificationBuilder.build())
}

/**
 * The dialog is not cancelable; okay runs okClicked before dismissing.
 */
fun Context.showPaymentFailureDialog(okClicked: () -> Unit) {
  val dialog = Dialog(this)
  dialog.setContentView(R.layout.payment_failure_dialog)
  dialog.findViewById<Button>(R.id.button_reportDialogFailure_okay).setOnClickListener(object :
    View.OnClickListener {
    override fun onClick(p0: View?) {
      okClicked()
      dialog.dismiss()
    }

  })
  dialog.setCancelable(false)
  dialog.show()
  dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
}

/**
 * Circle-cropped load with default_user as both placeholder and error image. The callback is
 * posted through a Handler on the calling looper, so it runs after Glide's listener returns and
 * may start another load into the same view. Failure returns true, so Glide skips the error
 * drawable and the view keeps the placeholder.
 */
fun RequestManager.loadImageWithCallback(
  imageView: ImageView,
  url: String,
  imageSuccess: (status: Boolean) -> Unit
) {
  val builder = load(url)
    .placeholder(R.drawable.default_user)
    .error(R.drawable.default_user).apply(RequestOptions.circleCropTransform())

  builder.listener(object : RequestListener<Drawable> {
    override fun onResourceReady(
      resource: Drawable?,
      model: Any?,
      target: Target<Drawable>?,
      dataSource: DataSource?,
      isFirstResource: Boolean
    ): Boolean {
      Handler().post {
        imageSuccess(true)
      }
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
      return true
    }

  })

  builder.into(imageView)
}


/**
 * The gap in whole minutes is reported in the largest unit it strictly exceeds, using floor
 * division: 90 min → "1h", 3000 min → "2d", exactly 60 min → "60m". A timestamp of 0 returns "". A
 * gap of 0 or a future time gives just_now. A year counts as 365 days.
 */
fun Context.formatNotificationTime(timestamp: Long): String {
  if (timestamp == 0L) return ""
  val time = TimeUnit.MILLISECONDS.toMinutes(timestamp)
  val now = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis())

  val timeGap = now - time
  val minutesInAYear = 525600
  val minutesInWeek = 10080
  val minutesInAday = 1440
  val minutesInAnHour = 60

  return when {
    timeGap > minutesInAYear -> "${(timeGap / minutesInAYear)}y"
    timeGap > minutesInWeek -> "${(timeGap / minutesInWeek)}w"
    timeGap > minutesInAday -> "${(timeGap / minutesInAday)}d"
    timeGap > minutesInAnHour -> "${(timeGap / minutesInAnHour)}h"
    timeGap > 0 -> "${timeGap}m"
    else -> getString(R.string.just_now)
  }
}

/**
 * The receiver must be an Activity, or the cast throws ClassCastException. Nothing is shown once
 * the activity is finishing, so no dialog is attached to an activity that is going away.
 */
fun Context.showPaymentSuccessDialog(paymentLink: () -> Unit) {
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

/**
 * Load failures arrive later through the error drawable; the catch only covers exceptions thrown
 * while the request is built, and then the placeholder is loaded instead.
 */
fun RequestManager.loadMessageFromFile(imageView: ImageView, file: File, placeHolder: Int) {
  try {
    load(file).placeholder(placeHolder).error(placeHolder).into(imageView)
  } catch (e: Exception) {
    load(placeHolder).into(imageView)
  }
}

/**
 * The dialog is cancelable, so the user can back out without requestPermission running.
 */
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

  // Worked sizes: bmp1 400x300, bmp2 and bmp3 150x100 and bmp4 200x50 give a 440x570 canvas. bmp4
  // goes at (100, 20) and bmp1 at (20, 110). bmp2 goes at (50, 430), ending 20 px left of centre,
  // and bmp3 at (240, 430), starting 20 px right of it. Returns null when allocation runs out of
  // memory.
  return try {
    val padding = 20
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

    canvas.drawBitmap(bmp4, ((bmp1.width / 2).toFloat() - (bmp4.width / 2).toFloat()), padding.toFloat(), null)
    canvas.drawBitmap(bmp1, padding.toFloat(), (bmp4.height + (3 * padding)).toFloat(), null)
    canvas.drawBitmap(bmp2, ((canvas.width / 2).toFloat() - padding.toFloat() - bmp2.width.toFloat()), ((bmp1.height + (bmp4.height + (4 * padding)))).toFloat(), null)
    canvas.drawBitmap(bmp3, ((canvas.width / 2).toFloat() + padding), ((bmp1.height + (bmp4.height + (4 * padding)))).toFloat(), null)

    result
  } catch (e: OutOfMemoryError) {
    return null
  }
}

/**
 * The signature string becomes part of the cache key, so a new signature forces a refetch of the
 * same URL. Null or empty data loads only the placeholder.
 */
fun RequestManager.loadMessageImage(imageView: ImageView, data: String?, placeHolder: Int, signature: String) {
  if (data != null && data.isNotEmpty()) {
    load(data).apply(RequestOptions().signature(ObjectKey(signature)))
      .placeholder(placeHolder).error(placeHolder).into(imageView)
  } else load(placeHolder).into(imageView)
}

/**
 * override(18) decodes the image at about 18x18 pixels, so it looks blurred when stretched into
 * the view, and it is cached apart from the full-size load.
 */
fun RequestManager.loadMessageImageWithBlur(imageView: ImageView, data: String?, placeHolder: Int, signature: String) {
  if (data != null && data.isNotEmpty()) {
    load(data).override(18).apply(RequestOptions().signature(ObjectKey(signature)))
      .placeholder(placeHolder).error(placeHolder).into(imageView)
  } else load(placeHolder).into(imageView)
}

/**
 * Both buttons set isRated before acting, so choosing feedback also counts as rated. The dialog is
 * cancelable, and backing out leaves isRated unchanged.
 */
fun Context.showRatingPopup(giveFeedback: () -> Unit) {
  val dialog = Dialog(this)
  dialog.setContentView(R.layout.rate_popup_design)
  dialog.findViewById<Button>(R.id.button_ratePopupDesign_rateNow).setOnClickListener {
    sessionComponent.isRated = true
    openPlayStore()
    dialog.dismiss()
  }
  dialog.findViewById<Button>(R.id.button_ratePopupDesign_giveFeedBack).setOnClickListener {
    sessionComponent.isRated = true
    giveFeedback()
    dialog.dismiss()
  }
  dialog.show()
  dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
}

/**
 * Creates <external storage root>/<app_name>/Images one level at a time. mkdir results are not
 * checked, so the path is returned even if creation fails. On Android 10 and later, writing at the
 * storage root needs legacy external storage access.
 */
fun Context.getImageMediaDirectory(): File {
  val rootDir = Environment.getExternalStorageDirectory().absolutePath
  val folder = File(rootDir, getString(R.string.app_name))
  if (!folder.exists()) {
    folder.mkdir()
  }

  val imageFolder = File(folder, "Images")
  if (!imageFolder.exists()) {
    imageFolder.mkdir()
  }
  return imageFolder
}

/**
 * Report does nothing until a radio option is chosen: checkedRadioButtonId is -1, findViewById
 * returns null and the listener returns early. reportUser receives the chosen button's label text,
 * so the value follows the app's language.
 */
fun Context.showReportDialog(headerText: String, reportUser: (report: String) -> Unit) {
  val dialog = Dialog(this)
  dialog.setContentView(R.layout.report_dialog)

  dialog.findViewById<TextView>(R.id.textView_reportDialog_title).text = headerText

  dialog.findViewById<Button>(R.id.button_reportDialog_cancel).setOnClickListener {
    NavState.navVisibilityLiveData?.value = false
    dialog.dismiss()
  }

  dialog.findViewById<Button>(R.id.button_reportDialog_report).setOnClickListener {
    val radioGroups = dialog.findViewById<RadioGroup>(R.id.radioGroup_reportDialog_radioContainer)
    val radioSelection = dialog.findViewById<RadioButton>(radioGroups.checkedRadioButtonId) ?: return@setOnClickListener
    reportUser(radioSelection.text.toString())
    dialog.dismiss()
  }

  dialog.show()
  dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
}

/**
 * The day difference is elapsed time floored to whole 24-hour spans, not calendar days: a message
 * from 23:00 seen at 08:00 the next day counts as today (9 h → 0). The result is timestr filled
 * with the clock time and today, yesterday or the date, and it is null when context is null. The
 * date format uses the default locale's month names.
 */
fun formatMessageTime(context: Context?, timeMillis: Long): String? {
  val date = Date(timeMillis)
  val timeFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
  val dateFormat = SimpleDateFormat("MMM dd yyyy")
  val today = Calendar.getInstance(TimeZone.getDefault())
  today.time = date
  val daysAgo = (Date().time - date.time)
  val daysDifference = TimeUnit.DAYS.convert(daysAgo, TimeUnit.MILLISECONDS).toInt()

  return when {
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

/**
 * Shows the drawable in this view through Glide. The load is posted, so this may be called from
 * inside a Glide listener callback, where starting a load is not allowed.
 */
fun ImageView.explicitLoad(requestManager: RequestManager, drawable: Drawable) {
  post { requestManager.load(drawable).into(this) }
}

/** The youngest age of the default feed filter. */
fun getDefaultMinAge(): Int = FeedFilterRequest().minAge

/** The oldest age of the default feed filter. */
fun getDefaultMaxAge(): Int = FeedFilterRequest().maxAge

/** Removes every notification this app has posted. */
fun cancelAllNotifications(context: Context) {
  (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
}

/** Removes the incoming-call notification, which is always posted under id 9211. */
fun cancelIncomingCallNotification() {
  (BaseApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(9211)
}

/** Blurs what this view shows by the radius in pixels; [unblur] takes it off again. */
fun ImageView.blur(radius: Int) {
  // On versions before Android 12 this does nothing, and the image stays unblurred.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) setRenderEffect(RenderEffect.createBlurEffect(radius.toFloat(), radius.toFloat(), Shader.TileMode.CLAMP))
}

/** Takes off the blur that [blur] puts on; render effects exist from Android 12. */
fun View.unblur() {
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) setRenderEffect(null)
}

/** Shows a short message to the user as a toast; length is a Toast length (LENGTH_SHORT or LENGTH_LONG). */
fun logMessage(context: Context, message: String, length: Int = Toast.LENGTH_SHORT) {
  Toast.makeText(context, message, length).show()
}
