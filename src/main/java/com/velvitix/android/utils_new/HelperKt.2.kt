package com.velvitix.android.utils_new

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
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.onboarding.model.KeySelectedValue
import app.onboarding.model.LoginReason
import app.signup.response.SignupResponse
import app.signup.response.SignupResponseNew
import app.signup.response.UserDetails
import com.facebook.login.LoginManager
import com.google.firebase.auth.FirebaseAuth
import com.velvitix.android.R
import com.velvitix.android.notification.ApiBackgroundService
import com.velvitix.android.utils_new.chatevents.GenderPreference
import com.velvitix.android.view.activities.SignInActivity
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Locale

fun Context.getCountryCode(): String{
    var countryCode = ""
    try {
        val manager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        countryCode = manager.simCountryIso.uppercase(Locale.getDefault())
    }catch (e:NullPointerException){}
    catch (e:IllegalArgumentException){}
    return countryCode
}

fun Context.getCountryOfUser(): String{
    val country = ServiceLocator.sessionComponent.onboardingData?.userData?.country ?: "PH"
    // A non-empty fixed country takes precedence over the user's country
    val staticCountry = "PH"
    return if (staticCountry.isNotEmpty()) staticCountry else country
}


fun Activity.startApiService(apiType: ApiBackgroundService.ApiEventType) {
    val startIntent = Intent(this, ApiBackgroundService::class.java).also {
        it.putExtra("api_type", apiType.event)
    }
    startService(startIntent)
}

fun ceilToWhole(number: Double): Double {
    // The "#" pattern keeps no fraction digits and CEILING rounds towards positive infinity: 2.1
    // gives 3.0, -2.1 gives -2.0.
    val decimalFormat = DecimalFormat("#")
    decimalFormat.roundingMode = RoundingMode.CEILING
    val formattedValue = decimalFormat.format(number)
    return formattedValue.toDouble()
}

fun roundToSixDecimals(number: Double): Double {
    return try {
        // %f follows the default locale and rounds half up, e.g. 1.23456789 gives "1.234568"; some
        // locales write "1,234568".
        var formattedValue = String.format("%.6f", number) // Round to 6 decimal places
        if (formattedValue.contains(","))
            formattedValue = formattedValue.replace(",", ".")
        formattedValue.toDouble()
    } catch (e: Exception) {
        number
    }
}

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

fun Activity.getDisplayWidth(): Int {
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics.widthPixels
}

fun Context.getFreeSpacesInStorage(): Long {
    var mFree = -1L
    try {
        val stats = StatFs(filesDir.path)
        // Whole mebibytes, truncated: 3,221,225,472 free bytes gives 3072. Stays -1 if the stats
        // cannot be read.
        mFree = stats.availableBytes / (1024 * 1024)
    } catch (e: Exception) {
    }
    return mFree
}

fun getMaxCountForGender():Int{
    // A missing gender counts as male, and the match ignores case; each lookup falls back to a
    // fixed charge when the session has none.
    val gender = ServiceLocator.sessionComponent.onboardingData?.userData?.gender ?: GenderPreference.MALE.event
    return if (gender.equals(GenderPreference.MALE.event,true)) {
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.feedReply?.male
    } else {
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.feedReply?.female
    }?:10
}

fun getMinValueForGender():Int{
    val gender = ServiceLocator.sessionComponent.onboardingData?.userData?.gender ?: GenderPreference.MALE.event
    return if (gender.equals(GenderPreference.MALE.event,true)) {
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.commentReply?.male
    } else {
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.commentReply?.female
    }?:5
}

fun getMaxValueForGender():Int{
    val gender = ServiceLocator.sessionComponent.onboardingData?.userData?.gender ?: GenderPreference.MALE.event
    return if (gender.equals(GenderPreference.MALE.event,true)) {
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.chatNow?.male
    } else {
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.chatNow?.female
    }?:5
}

fun getSelectableItems(): ArrayList<LoginReason> {
    val data = ServiceLocator.sessionComponent.onboardingData
    val updatedData = arrayListOf<LoginReason>()
    // Clears the selected flag on the session's own objects, not on copies, so earlier selections
    // are reset in the stored data as well.
    data?.userData?.loginReason?.forEach {
        it.selected = false
        updatedData.add(it)
    }
    return updatedData
}

fun getFilterItems(): ArrayList<KeySelectedValue> {
    val data = ServiceLocator.sessionComponent.onboardingData
    val traits = arrayListOf<KeySelectedValue>()
    data?.userData?.myBestTrait?.forEach {
        it.selected = false
        traits.add(it)
    }
    return traits
}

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
    // The transparent window background lets the layout's own shape show; it is set after show().
    dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
}

fun Context.showUnderstandDialog(){
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.iceberg_dialog)
    val progress = dialog.findViewById(R.id.activeProgress) as ProgressBar
    val button = dialog.findViewById(R.id.button_iceberg_understand) as FrameLayout
    button.clipToOutline = true
    // Progress holds elapsed milliseconds out of 5000, e.g. a tick with 3000 ms left sets 2000;
    // ticks come about every 80 ms.
    progress.progress = 0
    val timer = object : CountDownTimer(5000, 80) {
        override fun onTick(millisUntilFinished: Long) {
            progress.progress = 5000 - millisUntilFinished.toInt()
        }

        override fun onFinish() {
            progress.progress = 5000
            // The dismiss listener is attached only when the timer ends, and the dialog is not
            // cancelable, so it cannot be closed for the first 5 seconds.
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

fun Context.openPlayStore(){
    // The market scheme needs an app that handles it; without one, ActivityNotFoundException leads
    // to the web store address.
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

fun String.getFirstName(): String {
    return if (isBlank()) {
        ""
    } else {
        // Splits on any whitespace; leading whitespace makes the first token empty, so " Ann"
        // gives "".
        split("\\s".toRegex())[0]
    }
}

fun String.needFirstName(): String {
    return if (isEmpty()) {
        ""
    } else {
        // Splits on the space character only, so a tab-separated name comes back whole.
        split(" ")[0]
    }
}

fun formatTimeUnit(millis: Int, isMillis: Boolean = true): String {
    val seconds = if (isMillis) {
        millis / 1000
    } else {
        millis
    }
    // Pads one digit to two, e.g. 7500 ms gives "07"; minutes are not split out, so 65000 ms gives
    // "65".
    val formattedTime = if (seconds < 10) "0$seconds" else "$seconds"
    return formattedTime
}

fun Context?.decodeBitmapResource(image: Int): Bitmap {
    return BitmapFactory.decodeResource(this?.resources, image)
}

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

fun Context.openWebAddress(url:String){
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

fun Context.logoutUserFromApp(loginType: String? = null){
    // Stored data is cleared before the Facebook and Firebase sessions are signed out.
    PreferenceStore.clearAllSources(this)
    LoginManager.getInstance().logOut()
    FirebaseAuth.getInstance().signOut()
    val startSignInActivity = Intent(this, SignInActivity::class.java)
    loginType?.let {
        startSignInActivity.putExtra("login_type", it)
    }
    // NEW_TASK lets this start from a non-activity context; CLEAR_TASK drops the existing back
    // stack so Back cannot return to signed-in screens.
    startSignInActivity.flags =
        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    startActivity(startSignInActivity)
}

fun makeBoldSpan(string: StringBuilder, boldStart: Int, boldEnd: Int): SpannableStringBuilder {
    val spannableString = SpannableStringBuilder(string)
    try {
        // Indices past the text or a start after the end throw; the text is then returned with no
        // bold span.
        spannableString.setSpan(StyleSpan(Typeface.BOLD), boldStart, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    } catch (e :IndexOutOfBoundsException){

    }
    return spannableString
}

fun Context.sureGiftCoins(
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
                // Only 100, 200, 500 and 1000 coins have a gift image; other amounts keep the
                // layout's default image.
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
    // The amount is written even when its view was hidden above.
    sureSendCoinsdialog.findViewById<TextView>(R.id.text_coin_amount).text = "$coins"

    val buttonYes = sureSendCoinsdialog.findViewById<Button>(R.id.btn_yes)

    // The callback runs before the dialog closes.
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

fun saveSignupResponse(signupResponseNew: SignupResponseNew) {
    // The last three UserDetails fields have no counterpart in the new response and are left null.
    val userDetails = UserDetails(
        signupResponseNew.userDetails?.fbId,
        signupResponseNew.userDetails?.gameLinked,
        signupResponseNew.userDetails?.locale,
        signupResponseNew.userDetails?.playerId,
        signupResponseNew.userDetails?.profilePic,
        signupResponseNew.userDetails?.time,
        signupResponseNew.userDetails?.name,
        signupResponseNew.userDetails?.mobileLogin,
        signupResponseNew.userDetails?.mobileDeeplink,
        signupResponseNew.userDetails?.forcefullyLinked,
        signupResponseNew.userDetails?.loginType,
        null,
        null,
        null
    )
    val signupResponse = SignupResponse(
        signupResponseNew.authentication,
        signupResponseNew.isNewUser,signupResponseNew.isSuccess,userDetails,signupResponseNew.message,
        signupResponseNew.convertedUser
    )
    ServiceLocator.sessionComponent.userData = signupResponse
}
