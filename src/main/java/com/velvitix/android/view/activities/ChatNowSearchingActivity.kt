/*
 * Runs the wait screen for a text chat match. On creation it either shows the no-match panel at
 * once or, when showCoinsOverPopup allows it, loads the last chat friend and friend IDs in the
 * background and sends a chat-now request built from session data. The reply records a pending
 * search in the session's matchPreferences, returns a block status to the caller, or shows a
 * dialog that closes the screen. While the screen is resumed, a receiver waits for a new-friend
 * broadcast, stores that friend in the session and finishes with RESULT_OK. The stop button ends
 * the pending search using the stored matchPreferences and clears them on success.
 */
package com.velvitix.android.view.activities

import android.animation.Animator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.velvitix.android.R
import com.velvitix.android.data.remote.chat.ChatFriendsModel
import com.velvitix.android.data.remote.chat.MatchPreferences
import com.velvitix.android.data.remote.chat.endconvo.EndConvoResponse
import com.velvitix.android.data.remote.chat.now.request.ChatNowRequest
import com.velvitix.android.data.remote.chat.now.response.ChatNowResponse
import com.velvitix.android.data.remote.chat.search.MatchSearchRequest
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.showCoinsOverPopup
import com.velvitix.android.utils_new.showAlertDialog
import com.velvitix.android.utils_new.showSnackbar
import app.viewmodel.ChatFragViewModel
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * State passes through ServiceLocator.sessionComponent rather than intent extras, so callers read
 * the chosen friend or the cleared preferences from the session after this screen finishes.
 */
class ChatNowSearchingActivity : BaseActivity() {

    /**
     * Holds the chatCoinsData count taken in setupViews, for the showCoinsOverPopup check;
     * startSearch reads the count again for deductCoin.
     */
    private var coins: Int = 0

    private var countDownTimer: CountDownTimer? = null

    /**
     * The receiver is registered in onResume and removed in onPause, so a friend broadcast is
     * handled only while this screen is in the foreground.
     */
    private val broadcastReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                // Intents without a "new_friend" string extra are ignored and the screen stays
                // open.
                intent.getStringExtra("new_friend")?.let {friendString ->
                    ServiceLocator.sessionComponent.selectedChatFriend = null
                    // The field was cleared first, so if parsing throws, an older friend is not
                    // left in the session.
                    val friend = Gson().fromJson(friendString, ChatFriendsModel::class.java)
                    ServiceLocator.sessionComponent.selectedChatFriend = friend
                    // No data is attached; the caller reads the friend from selectedChatFriend.
                    setResult(Activity.RESULT_OK, null)
                    finish()
                }
            }
        }
    }

    /**
     * Bound to the main looper so the delayed no-match callback changes views on the UI thread.
     */
    private val handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Scoped to this activity through ViewModelProvider(this).
     */
    private val chatViewModel: ChatFragViewModel by lazy {
        ViewModelProvider(this)[ChatFragViewModel::class.java]
    }

    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this)
    }

    private fun startSearch(matchId: String?, users: List<String>?) {
        val year = Calendar.getInstance()[Calendar.YEAR]
        // The stored age is subtracted from the current year, so an age of 25 gives the current
        // year minus 25. When no age is stored, 2000 is used as the birth year instead.
        val birthYear = ServiceLocator.sessionComponent.onboardingData?.userData?.age?.let { year - it } ?: 2000
        // Coordinates are read longitude first, latitude second: index 1 is the latitude and index
        // 0 the longitude. A missing location gives 0.0 for both.
        val latitude = ServiceLocator.sessionComponent.onboardingData?.userData?.location?.coordinates?.get(1) ?: 0.0
        val longitude = ServiceLocator.sessionComponent.onboardingData?.userData?.location?.coordinates?.get(0) ?: 0.0
        val temp = ServiceLocator.sessionComponent.chatCoinsData
        // deductCoin and preferGender come from the same chatCoinsData and default to 0 and
        // "ANYONE". They are saved into matchPreferences so stopSearching can send the same values
        // back.
        val deductCoin = temp?.getCount() ?: 0
        val preferGender = temp?.getLabel() ?: "ANYONE"
        val gender = ServiceLocator.sessionComponent.onboardingData?.userData?.gender ?: "MALE"
        // Locale.toString gives forms such as "en_US".
        val locale: String = Locale.getDefault().toString()
        val profileName = ServiceLocator.sessionComponent.userData?.userDetails?.userName ?: ""
        val playerId = ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: ""
        val chatNow = ChatNowRequest(
            birthYear = birthYear.toString(),
            gender = gender,
            isPaid = false,
            lat = latitude,
            locale = locale,
            lon = longitude,
            profileName = profileName,
            userID = playerId,
            usersList = users,
            userType = "android",
            matchId = matchId,
            preferGender = preferGender,
            deductCoin = deductCoin
        )
        // Each call returns a LiveData and attaches a new observer bound to this activity's
        // lifecycle.
        chatViewModel.chatNow(chatNow).observe(
            this,
            Observer { apiResponse: ApiResponse? ->
                apiResponse!!.response?.let {
                    // Preferences are reset before the result is read; both success branches then
                    // overwrite them, and the failure branches leave them reset.
                    ServiceLocator.sessionComponent.matchPreferences = MatchPreferences()
                    val chatNowResponse = it as ChatNowResponse
                    if (chatNowResponse.success) {
                        if (!chatNowResponse.isMatchFound) {
                            ServiceLocator.appComponent.logEvent("start_text_chat_searching", null)
                            // For example, no match, appMatchId "m1", preferGender "FEMALE" and
                            // deductCoin 10 store enabled false, target "m1", preferGender
                            // "FEMALE" and limit 10. Because enabled copies isMatchFound, a
                            // pending search is always stored as enabled false, and stopSearching
                            // and setupViews test for that.
                            ServiceLocator.sessionComponent.matchPreferences = (MatchPreferences(
                                enabled = chatNowResponse.isMatchFound,
                                target = chatNowResponse.appMatchId,
                                preferGender = preferGender,
                                limit = deductCoin
                            ))
                        }
                        else {
                            ServiceLocator.sessionComponent.matchPreferences = MatchPreferences()
                        }
                        // After 6 seconds without a match broadcast, the count is hidden and the
                        // no-match panel is shown. onDestroy removes this callback, so it never
                        // fires after the screen is destroyed.
                        handler.postDelayed({
                            findViewById<LinearLayout>(R.id.linearLayout_chatCount).visibility = View.GONE
                            findViewById<AppCompatImageView>(R.id.imageView_searchFrag_back).visibility = View.VISIBLE
                            findViewById<ConstraintLayout>(R.id.constraintLayout_noMatchFound_noMatchFound).visibility = View.VISIBLE
                        }, 6000)
                    }
                    else {
                        // A block status ends the search with result code 100 and passes the
                        // status to the caller under "block_status".
                        if (chatNowResponse.blockStatus != null) {
                            val resultData = Intent()
                            resultData.putExtra("block_status", chatNowResponse.blockStatus)
                            setResult(100, resultData)
                            finish()
                        }
                        else {
                            // The back arrow is shown so the user can leave; dismissing the dialog
                            // also finishes the screen.
                            findViewById<AppCompatImageView>(R.id.imageView_searchFrag_back).visibility = View.VISIBLE
                            showAlertDialog(
                                chatNowResponse.message ?: getString(R.string.please_try_again)
                            ) {
                                finishScreen()
                            }
                        }
                    }
                }
                // Response and error are checked separately, so this runs even when a response was
                // handled above.
                apiResponse.error?.let {
                    ServiceLocator.sessionComponent.matchPreferences = MatchPreferences()
                    findViewById<AppCompatImageView>(R.id.imageView_searchFrag_back).visibility = View.VISIBLE
                    showAlertDialog(
                        apiResponse.error?.message ?: getString(R.string.please_try_again)
                    ) {
                        finishScreen()
                    }
                }
            })
    }

    private fun startMatchLookup() {
        // The chat count is shown before the background work starts; the delayed callback in
        // startSearch hides it again.
        findViewById<LinearLayout>(R.id.linearLayout_chatCount).visibility = View.VISIBLE
        // Load friend data in the background, then start the search on the main thread
        CoroutineScope(Dispatchers.IO).launch {
            // Both lookups run one after the other on the IO dispatcher before control returns to
            // the main thread.
            val lastChatFriend = chatViewModel.getLastChatFriend()
            val friendIds = chatViewModel.getFriendIds()
            withContext(Dispatchers.Main){
                startSearch(lastChatFriend?.matchId, friendIds)
            }
        }
    }

    /**
     * This is the single exit used by the back buttons, the dialogs and a successful stop.
     */
    private fun finishScreen() {
        finish()
    }

    private fun setupViews() {
        // Read before the branch below, because showCoinsOverPopup decides on this value.
        coins = ServiceLocator.sessionComponent.chatCoinsData?.getCount() ?: 0
        findViewById<AppCompatImageView>(R.id.imageView_searchFrag_back).setOnClickListener {
            ServiceLocator.appComponent.logEvent("back_from_chat_searching", null)
            finishScreen()
        }

        findViewById<AppCompatButton>(R.id.button_stop_searching).setOnClickListener {
            stopSearching()
        }

        findViewById<AppCompatButton>(R.id.button_searching_back).setOnClickListener {
            finishScreen()
        }

        // The animation listener is attached before any lookup starts.
        setupAnimation()

        // Stored preferences with enabled false are the pending-search state, so the no-match
        // panel is shown without a new request. Enabled preferences, or none stored, start a
        // lookup only when showCoinsOverPopup(coins) returns true.
        ServiceLocator.sessionComponent.matchPreferences?.let {
            if (!it.enabled) {
                findViewById<LinearLayout>(R.id.linearLayout_chatCount).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.imageView_searchFrag_back).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.constraintLayout_noMatchFound_noMatchFound).visibility = View.VISIBLE
            }
            else if (showCoinsOverPopup(coins)){
                startMatchLookup()
            }
        } ?: kotlin.run {
            if (showCoinsOverPopup(coins)){
                startMatchLookup()
            }
        }
    }

    /**
     * On every repeat the playback range is set to frames 61 to 660, so loops after the first skip
     * the frames before 61.
     */
    private fun setupAnimation() {
        findViewById<LottieAnimationView>(R.id.lottieAnimation_searchFrag_animationView).addAnimatorListener(
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {
                    try {
                        findViewById<LottieAnimationView>(R.id.lottieAnimation_searchFrag_animationView)
                            .setMinAndMaxFrame(61, 660)
                    } catch (e: NullPointerException) {
                    }
                }
            })
    }

    /**
     * Acts only when stored preferences exist with enabled false, which is the pending-search
     * state written by startSearch; in any other state the stop button does nothing.
     */
    private fun stopSearching() {
        ServiceLocator.sessionComponent.matchPreferences?.let { matchPreferences ->
            if (!matchPreferences.enabled) {
                loadingDialog.showDialog(false)
                val playerId = ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: ""
                // A missing target is sent as an empty match ID.
                val matchId = matchPreferences.target ?: ""
                val preferGender = matchPreferences.preferGender
                val limit = matchPreferences.limit
                chatViewModel.endTextChat(
                    MatchSearchRequest(
                        userId = playerId,
                        matchId = matchId,
                        preferGender = preferGender,
                        deductCoin = limit,
                    )
                ).observe(this) { apiResponse: ApiResponse ->
                    loadingDialog.dismissDialog()
                    apiResponse.response?.let {
                        val chatResponse = it as EndConvoResponse
                        // On success the preferences are cleared and the screen closes. On failure
                        // a snackbar is shown and the screen stays open, so the user can press
                        // stop again.
                        if (chatResponse.success) {
                            ServiceLocator.appComponent.logEvent("stop_text_chat_searching", null)
                            ServiceLocator.sessionComponent.matchPreferences = MatchPreferences()
                            finishScreen()
                        }
                        else {
                            findViewById<ConstraintLayout>(R.id.text_chat_parent_layout).showSnackbar(
                                chatResponse.message ?: getString(R.string.oops_something_went_wrong),
                                Snackbar.LENGTH_SHORT
                            )
                        }
                    }
                    // Network errors leave matchPreferences unchanged, so a later stop sends the
                    // same request again.
                    apiResponse.error?.let {
                        findViewById<ConstraintLayout>(R.id.text_chat_parent_layout).showSnackbar(
                            apiResponse.error?.message ?: getString(R.string.oops_something_went_wrong),
                            Snackbar.LENGTH_SHORT
                        )
                    }
                }
            }
        }

    }

    /**
     * Locale wrapping and event logging come before setContentView, and setupViews must run after
     * it because it finds views by ID in the inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LocaleWrapper().wrapWithLocale(this, ServiceLocator.sessionComponent.language)

        ServiceLocator.appComponent.logEvent("searching_screen", null)
        ServiceLocator.appEventsLogger.logEvent("switch_to_text_chat")

        setContentView(R.layout.activity_chatnow_search)
        setupViews()
    }

    override fun onPause() {
        super.onPause()
        // This is paired with the registration in onResume. The timer is also cancelled.
        unregisterReceiver(broadcastReceiver)
        countDownTimer?.cancel()
    }

    override fun onDestroy() {
        // Removing every pending callback and message on the handler stops the delayed no-match
        // panel from touching views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching this receiver;
        // only the "new_friend_added" action is matched.
        ContextCompat.registerReceiver(this, broadcastReceiver, IntentFilter().apply {
            addAction("new_friend_added")
        }, ContextCompat.RECEIVER_NOT_EXPORTED)
    }
}
