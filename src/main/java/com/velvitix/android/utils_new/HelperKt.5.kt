package com.velvitix.android.utils_new

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.facebook.AccessToken
import com.velvitix.android.R
import com.velvitix.android.view.activities.coins_block.PlansAndSubscriptionActivity
import java.io.File
import java.util.Locale
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin

fun Context.hideKeyboard(view: View) {
    val inputMethodManager = this.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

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

    // Resources.getColor(int, Theme) exists only from API 23; older devices use the deprecated
    // single-argument form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // getButton returns the buttons only after show(), so the colours must be set here and not
        // on the builder.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(this.resources.getColor(R.color.lonely_color, this.theme))
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(this.resources.getColor(R.color.colorAccent, this.theme))
    } else {
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(this.resources.getColor(R.color.lonely_color))
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(this.resources.getColor(R.color.colorAccent))
    }
}

fun incrementCounter() {
    val currentValue = ServiceLocator.sessionComponent.getCounter()
    ServiceLocator.sessionComponent.setCounter(currentValue + 1)
}

fun Context.showMessageOptionsDialog(timestamp: Long, showActions: Boolean, copyClicked: () -> Unit, deleteClicked: () -> Unit, replyClicked: () -> Unit) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.dialog_message_options)
    dialog.setCancelable(true)

    // Delete stays visible in every case; copy, reply and their divider lines show only when
    // showActions is set.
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

fun Context.isIndia(): Boolean {
    val asianCountryCode: List<String> = listOf("IN", "IND")
    // Both two- and three-letter codes are accepted; uppercasing with Locale.ENGLISH keeps the
    // match independent of the device locale's casing rules.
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
 * Great-circle distance by the spherical law of cosines, inputs in degrees; the arc in degrees is
 * turned into miles at 60 nautical miles per degree and 1.1515 statute miles per nautical mile.
 */
fun distanceInMiles(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val theta = lon1 - lon2
    var dist = sin(toRadians(lat1)) * sin(toRadians(lat2)) + (cos(toRadians(lat1)) * cos(toRadians(lat2))
            * cos(toRadians(theta)))
    dist = acos(dist)
    dist = toDegrees(dist)
    // Example: points one degree of latitude apart on the same meridian give 1 * 60 * 1.1515 =
    // 69.09 miles.
    dist *= 60 * 1.1515
    return dist
}

fun Context.isIndiaForResource(): Boolean {
    val asianCountryCode: List<String> = listOf("IN", "IND")
    ServiceLocator.sessionComponent.getSavedCountryCode()
    // True if either the detected country or the saved country code is India; a null saved code
    // becomes empty and never matches.
    return asianCountryCode.contains(this.getCountryOfUser().uppercase(Locale.ENGLISH))
            || asianCountryCode.contains(ServiceLocator.sessionComponent.getSavedCountryCode().orEmpty().uppercase(Locale.ENGLISH))
}

fun Activity.showCoinsOverPopup(coins: Int): Boolean {
    // A cost equal to the balance counts as affordable, and missing coin data counts as a balance
    // of 0. Returns true without any UI when affordable, otherwise shows the popup and returns
    // false.
    if (coins <= (ServiceLocator.sessionComponent.getUserCoinsData()?.coins_balance ?: 0L)) return true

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
    // The earn-more option is offered only to users in the Philippines; elsewhere the button is
    // hidden.
    btnMoreCoins?.apply {
        if (!isPhilippines()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            setOnClickListener {
                showEarnMoreCoinsDialog(this@showCoinsOverPopup)
                dialog.dismiss()
            }
        }
    }

    dialog.show()
    return false
}

/**
 * Recursive size in bytes: null gives 0, a plain file its length, a directory the sum of
 * everything under it.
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
    // listFiles returns null when the directory cannot be read, so that subtree counts as 0
    // instead of failing.
    if (files != null) {
        for (file in files) {
            size += file.computeSize()
        }
    }
    return size
}

fun isFacebookLoggedIn(): Boolean {
    return AccessToken.getCurrentAccessToken() != null
}

fun Context.showLogoutConfirmDialog(logoutConfirmed: () -> Unit) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.logout_confirm_dialog)
    dialog.findViewById<Button>(R.id.button_logoutConfirmDialog_no).setOnClickListener {
        dialog.dismiss()
    }
    // The dialog is dismissed before the callback runs, so the logout action starts with it
    // already closed.
    dialog.findViewById<Button>(R.id.button_logoutConfirmDialog_yes).setOnClickListener {
        dialog.dismiss()
        logoutConfirmed.invoke()
    }
    dialog.show()
    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
}

fun String.capitalizeFirst(): String {
    // An empty string throws here; use capitalizeIfNotEmpty when the input may be empty.
    return this[0].uppercaseChar() + this.substring(1)
}

fun Context.isOnline(): Boolean {
    val connManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // activeNetworkInfo is null when there is no default network, which counts as offline.
    val networkInfo = connManager.activeNetworkInfo
    return networkInfo != null && networkInfo.isConnected
}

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

fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean {
    return try {
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

fun Context.showEndSearchDialog(header: String, positiveButtonText:String, endSearch: () -> Unit) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.end_search_popup)
    val header_textView=dialog.findViewById<TextView>(R.id.textView_endSearchPopup_title)
    header_textView.text = header
    val end =dialog.findViewById<Button>(R.id.button_endSearchPopup_stop)
    end.text = positiveButtonText
    dialog.findViewById<Button>(R.id.button_endSearchPopup_cancel).setOnClickListener {
        dialog.dismiss()
        // Cancelling the search also sets the shared nav visibility state to false.
        NavState.navVisibilityLiveData?.value = false
    }
    dialog.findViewById<Button>(R.id.button_endSearchPopup_stop).setOnClickListener {
        endSearch.invoke()
        dialog.dismiss()
    }
    dialog.show()
    dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
}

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
        // The back stack entry is named by the fragment's class name, so it can be popped by that
        // name.
        transaction.addToBackStack(fragment.javaClass.name)
        transaction.commit()
    } catch (e: IllegalStateException) {
    }
}

fun Context.isPhilippines():Boolean{
    val countries: List<String> = listOf("PH", "PHL")
    return countries.contains(this.getCountryOfUser().uppercase(Locale.ENGLISH))
}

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
 * Same rule as showCoinsOverPopup: equal to the balance is enough, and no coin data means a
 * balance of 0.
 */
fun hasEnoughCoins(coins: Int): Boolean {
    return coins <= (ServiceLocator.sessionComponent.getUserCoinsData()?.coins_balance ?: 0L)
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

fun Context.hasPermissions(permissions_list: Array<out String>): Boolean { //Array of permissions
    var shouldContinue = true
    var i = 0
    // Stops at the first permission not granted; an empty array returns true.
    while (shouldContinue && i < permissions_list.size) { // Loop each permission
        shouldContinue = ContextCompat.checkSelfPermission(this, permissions_list[i]) == PackageManager.PERMISSION_GRANTED
        i++
    }
    return shouldContinue
}

fun isValidPhoneNumber(phoneNumber: String) = android.util.Patterns.PHONE.matcher(phoneNumber).matches()
