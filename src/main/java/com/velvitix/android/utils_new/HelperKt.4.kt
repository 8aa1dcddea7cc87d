package com.velvitix.android.utils_new

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvitix.android.R
import com.velvitix.android.utils_new.chatevents.GenderPreference
import com.velvitix.android.data.remote.coins.coins_data.UserCoinsData
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

fun View.setCustomDrawable(colorString: String?,isRightSide : Boolean) {
    val gradientDrawable = GradientDrawable()
    gradientDrawable.shape = GradientDrawable.RECTANGLE

    // A null colour and an unparseable one both end up as the same fallback.
    val  color = colorString ?: "#EF476F" // default  color

    try {
        gradientDrawable.setColor(Color.parseColor(color))
    } catch (e: IllegalArgumentException) {
        gradientDrawable.setColor(Color.parseColor("#EF476F")) // fallback color
    }
    gradientDrawable.cornerRadii = if (isRightSide){
        // cornerRadii takes eight values, an x,y pair per corner in the order top-left, top-right,
        // bottom-right, bottom-left, so this squares the bottom-right corner.
        floatArrayOf(8f,8f,8f,8f,0f,0f,8f,8f) //corner radius for each corner (topLeft, topRight, bottomRight, bottomLeft)
    }else{
        // Same layout of pairs; this squares the bottom-left corner instead.
        floatArrayOf(8f,8f,8f,8f,8f,8f,0f,0f) // corner radius for each corner (topLeft, topRight, bottomRight, bottomLeft)
    }

    this.background = gradientDrawable
}
suspend fun glideMemoryUsed(context: Context): Long {
    // GlobalScope has no dispatcher, so the size is computed on Dispatchers.Default while the
    // caller suspends on await.
    return GlobalScope.async {
        var size: Long = -1

        try {
            // Integer division truncates to whole MiB, e.g. 3,500,000 bytes gives 3; under 1 MiB
            // gives 0, and -1 only means the read threw.
            size = getFileSize(File(context.cacheDir, "image_manager_disk_cache")) / (1024 * 1024)
        } catch (exception: Exception) {
            // size stays -1 when the cache size can't be read
        }

        size
    }.await()
}
fun getPrimaryPreferenceValue() : Int{

    // A missing onboarding response counts as male; the match ignores case and any other value
    // takes the female branch.
    val gender =  ServiceLocator.sessionComponent.onboardingData?.userData?.gender ?: GenderPreference.MALE.event

    val randomAnswerMaxLimit = if (gender.equals(GenderPreference.MALE.event,true)){
        // 5 is used when the remote charge config is absent.
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.createFeed?.male ?: 5
    }else{
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.createFeed?.female ?: 5
    }

    return randomAnswerMaxLimit
}
fun getSecondaryPreferenceValue() : Int{

    val gender =  ServiceLocator.sessionComponent.onboardingData?.userData?.gender ?: GenderPreference.MALE.event

    val randomAnswerMaxLimit = if (gender.equals(GenderPreference.MALE.event,true)){
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.velvitixRoomsReq?.male ?: 5
    }else{
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.velvitixRoomsReq?.female ?: 5
    }

    return randomAnswerMaxLimit
}
fun getTertiaryPreferenceValue() : Int{

    val gender =  ServiceLocator.sessionComponent.onboardingData?.userData?.gender ?: GenderPreference.MALE.event

    val randomAnswerMaxLimit = if (gender.equals(GenderPreference.MALE.event,true)){
        // This one falls back to 9 rather than 5.
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.videoChat?.male ?: 9
    }else{
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.videoChat?.female ?: 9

    }

    return randomAnswerMaxLimit
}
fun getQuaternaryPreferenceValue() : Int{

    val gender =  ServiceLocator.sessionComponent.onboardingData?.userData?.gender ?: GenderPreference.MALE.event
    val randomAnswerMaxLimit = if (gender.equals(GenderPreference.MALE.event,true)){
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.watchTogetherReq?.male ?: 5
    }else{
        ServiceLocator.sessionComponent.checkAppVersion?.coinCharges?.watchTogetherReq?.female ?: 5
    }
    return randomAnswerMaxLimit
}



fun Context.showAlertDialogWithPositiveButton(
    text: String,
    textPositive: String,
    buttonClicked: () -> Unit
) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.AppDialog)
    builder.setMessage(text)
    // Back and outside taps are ignored, so one of the two buttons must be pressed.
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

    // The buttons are styled after show() because that is when the dialog builds its button views.
    alert.show()
    // getColor(int, Theme) exists from API 23; older versions use the single-argument form.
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

fun Activity.getbottomNavigationHeight(): Int {
    val resources = this.resources
    // Reads the platform dimen by name; getIdentifier returns 0 when it is absent, giving a height
    // of 0. The value is returned whether or not the bar is shown.
    val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    var height = 0
    if (resourceId > 0) {
        height = resources.getDimensionPixelSize(resourceId)
    }
    return height
}

/**Function to set new coins in place of existing coins*/
fun TextView.setUpdatedCoins(data: UserCoinsData?){
    // A null balance shows "0".
    if (data!=null){
        val coins = data.coins_balance.toString()
        this.text = coins
    }else{
        this.text = "0"
    }
}

fun Context.showAlertDialog(text: String){
    val builder = AlertDialog.Builder(this)
    builder.setMessage(text)
    // A null listener still closes the dialog when OK is pressed.
    builder.setPositiveButton(
        getString(R.string.ok), null)

    builder.show()
}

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

    // A non-empty link makes this a text share and the uri is not attached; only an empty link
    // sends the uri as a PNG stream.
    if (link.isNotEmpty()) {
        share.type = "text/plain"
    } else {
        share.type = "image/png"
        share.putExtra(Intent.EXTRA_STREAM, uri)
    }

    val packageManager = context.packageManager
    // The intent is aimed at the package only when it is installed; otherwise the chooser lists
    // every app that accepts the type.
    if (isPackageInstalled(packageName, packageManager)) {
        share.setPackage(packageName)
    }
    // isText alone decides the text: with isText false, a link still sets text/plain but the
    // share_feed string is sent instead of the link.
    val extraText = if (isText){
        link
    }else{
        context.getString(R.string.share_feed)
    }
    share.putExtra(Intent.EXTRA_TEXT, extraText)

    context.startActivity(Intent.createChooser(share, "Share to"))
}
fun showShareBottomSheet(activity  : Activity?,context : Context,uri : Uri, link: String,isText  : Boolean = false){

    val packageNamesArray: ArrayList<String> = arrayListOf(
        "com.twitter.android",
        "com.instagram.android",
        "com.facebook.katana",
        "com.facebook.orca", // Messenger package
        "com.whatsapp"
    )

    // This list only decides whether the sheet is shown; each icon below checks its own package
    // again.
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
                // An empty package name goes through the same installed check, leaving the share
                // open to the chooser.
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
        // isText is not passed here, so it takes its default of false.
        shareImageOrText(
            context,
            "",
            uri,
            link
        )
    }

}
fun getIdTokenAsync(tokenSuccess: (Boolean) -> Unit) {
    val user = ServiceLocator.firebaseAuth.currentUser
    // When no user is signed in, the chain stops here and tokenSuccess is never called. Passing
    // false reuses the cached token unless it has expired.
    user?.getIdToken(false)?.addOnCompleteListener { task ->
        if (task.isSuccessful) {
            val idTokenResult = task.result
            idTokenResult?.let {
                ServiceLocator.sessionComponent.saveToken(idTokenResult.token)
                // Firebase gives expirationTimestamp in seconds; subtracting 120 moves the stored
                // expiry two minutes early, then ×1000 gives milliseconds. Example: 1,700,000,000
                // s becomes 1,699,999,880,000 ms.
                ServiceLocator.sessionComponent.saveTokenExpiry((idTokenResult.expirationTimestamp - 120) * 1000)
            }
            // Reports success only when the task succeeded and produced a result.
            tokenSuccess(idTokenResult != null)
        } else {
            tokenSuccess(false)
        }
    }
}
fun isSubscriptionActive(): Boolean {
    val subscriptionData = ServiceLocator.sessionComponent.getSubscriptionData()
    // A missing subscription or missing expiry counts as inactive; an expiry equal to the current
    // time also counts as inactive.
    val expiryTime = subscriptionData?.expiryTimeMillis ?: return false // Handle null case

    // Check if expiryTime is in the future compared to the current specified time
    return expiryTime > System.currentTimeMillis()
}

/**
 * This overload has only a Delete button and cannot be cancelled, so pressing it is the only way
 * to close the dialog.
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
