/*
 * Runs a live audio room screen. onCreate routes audio and asks for microphone permission, and
 * setupRoom then wires the chat list, speaker grid, mute button and coin watch before branching on
 * the session room type into creator or joiner setup. Two activity-scoped view models carry the
 * live state: StompRoomViewModel for chat, speakers, gifts and admin events, and
 * CustomWebSocketViewModel for the audio session, which is initialised from a URL that arrives
 * after the user's own join. Shared session fields in ServiceLocator.sessionComponent are read
 * throughout and switched when the user gains or loses speaker status. Handlers, timers and the
 * tracked dialog sit in fields so leaveRoom can stop them all before finishing.
 */
package com.velvitix.android.view.activities

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.transactions.GiftCoinsResponse
import app.network.room.JoinSpeaker
import app.feed.adapter.ChatAdapter
import app.feed.adapter.JoinRoomUserAdapter
import app.feed.adapter.SpeakerAdapter
import app.room.model.SendCoinRequest
import app.room.model.SendCoinResponse
import app.model.room.HostGiftCoinTimerData
import app.model.room.RoomMuteStatus
import app.room.request.MuteSpeakerRequest
import app.viewmodel.CustomWebSocketViewModel
import app.viewmodel.StompRoomViewModel
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.BuildConfig
import com.velvitix.android.R
import com.velvitix.android.utils_new.CoinsRepository
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.WrapContentLinearLayoutManager
import com.velvitix.android.utils_new.chatevents.AdminEvent
import com.velvitix.android.utils_new.chatevents.RoomAction
import com.velvitix.android.utils_new.copyLinkToClipboard
import com.velvitix.android.utils_new.getFirstName
import com.velvitix.android.utils_new.hideKeyboard
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.isPackageInstalled
import com.velvitix.android.utils_new.isPhilippines
import com.velvitix.android.utils_new.livedata.UserCoinsPrefLiveData
import com.velvitix.android.utils_new.setUpdatedCoins
import com.velvitix.android.utils_new.shareImageOrText
import com.velvitix.android.utils_new.showEarnMoreCoinsDialog
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.showToast
import com.velvitix.android.view.activities.coins_block.PlansAndSubscriptionActivity
import com.vanniktech.emoji.EmojiPopup
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener
import java.util.Timer
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_room.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

/**
 * Behaviour hinges on sessionComponent.roomType at setup time. The create and join values each
 * pick a branch in setupRoom. Any other value runs neither branch, so requiredCoins stays 0 and no
 * connect call is made, though the rest of setupRoom still runs.
 */
class NewRoomActivity : BaseActivity() {
    /**
     * Holds the latest sheet built by showUserDetails or showGiftRoomCoinsSheet; each call
     * overwrites the reference with a new BottomSheetDialog.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * The one modal dialog that onBackPressed, leaveRoom and the admin-rejoin event look at. The
     * room-ended, leave, reported, thanks and final-gift dialogs all assign it, so only the most
     * recent one is tracked. The coins dialogs use local variables and are never stored here.
     */
    private var currentDialog: Dialog? = null
    /**
     * Lazy, so the provider lookup happens on first use; both view models are scoped to this
     * activity and the stomp one is also reachable through the companion object.
     */
    private val stompRoomViewModel: StompRoomViewModel by lazy { ViewModelProvider(this).get(StompRoomViewModel::class.java) }
    private val webSocketViewModel: CustomWebSocketViewModel by lazy { ViewModelProvider(this).get(CustomWebSocketViewModel::class.java) }
    private var countDownTimer: CountDownTimer? = null
    private var roomTimer: Timer? = null
    /**
     * Minimum balance for the current role. setupCreatorRoom sets it from config with a fallback
     * of 6, and setupAsJoiner uses a fallback of 3. checkCoinsBalance and the coins observer in
     * setupRoom compare balances against it.
     */
    private var requiredCoins = 0
    /**
     * Seeded from session coin data in setupRoom and overwritten after a successful gift;
     * setupCreatorRoom compares this field, not the session value, against requiredCoins.
     */
    private var coinsBalance = 0L
    /**
     * Becomes true only when a creator passes the balance check in setupCreatorRoom. It picks the
     * branch of the coins observer, gates co-speaker invite sharing, and is read once as
     * showSpeakerNames when the speaker adapter is built.
     */
    private var coinsSufficient = false
    /**
     * The first speaker request is sent at once; every later one goes through the 1000 ms loader
     * path in setupSpeakingNowList.
     */
    private var hasAlreadyJoined = false

    private val loadingDialog by lazy { LoadingDialog(this) }

    /**
     * Three separate handlers, so that removeCallbacksAndMessages(null) on one never drops
     * another's runnables. handler carries the admin-left delay, pingHandler the ping loop and
     * coinsHandler the out-of-coins delay. The no-argument Handler binds to the looper of the
     * thread that first touches the lazy value.
     */
    private val handler by lazy { Handler() }
    private val pingHandler by lazy { Handler() }
    private val coinsHandler by lazy { Handler() }

    /**
     * Entries are matched by userId; leaveRoom and the admin-remove event cancel every hostTimer,
     * and the removedUserId event cancels and drops one entry.
     */
    private val hostGiftTimers = ArrayList<HostGiftCoinTimerData>()
    /**
     * Replayed into the speaker list each time joinSuccess emits true, so stored mute flags are
     * reapplied after a join.
     */
    private val roomMuteStatuses = ArrayList<RoomMuteStatus>()

    private val chatAdapter by lazy {
        // Message clicks are ignored: the callback passed to the adapter does nothing.
        ChatAdapter(Glide.with(this), this) { _, _ -> }
    }

    private val joinRoomUserAdapter by lazy {
        JoinRoomUserAdapter(
            Glide.with(this),
            this,
            glideSignature = ServiceLocator.sessionComponent.glideSignature ?: "c_t"
        ) { roomUser ->
            val hostId = ServiceLocator.sessionComponent.onboardingData?.userData?.id
            // A tap opens details for anyone but the current user. If onboarding data is missing,
            // hostId is null and only a room user whose userId is also null is skipped.
            if (hostId != roomUser.userId) {
                showUserDetails(roomUser.userId)
            }
        }
    }

    private var speakerAdapter: SpeakerAdapter? = null

    /**
     * Called once from setupRoom. Every observer uses the activity as lifecycle owner, so
     * callbacks run on the main thread and stop when the activity is destroyed.
     */
    private fun observeViewModels() {
        stompRoomViewModel.getPagedChatSource().observe(this) { room ->
            chatAdapter.submitList(room)
            // Jumps to position 0 after each paged submission so the view follows the head of the
            // list as new messages arrive.
            rv_roomActivity_message.scrollToPosition(0)
        }

        stompRoomViewModel.selfJoined.observe(this) { roomJoined ->
            if (roomJoined) {
                // Network status is only watched after the view model reports the user's own join;
                // from then on its responses carry the URL that initialises the web-socket
                // session.
                observeNetworkError()
            }
        }

        webSocketViewModel.connected.observe(this) { connected ->
            if (connected) {
                // Joiners see the loader from setupAsJoiner until this connects; creators already
                // had it hidden in setupCreatorRoom.
                layout_room_loader.visibility = View.GONE
            }
        }

        stompRoomViewModel.speakerList.observe(this) { speakerList ->
            speakerAdapter?.submitList(speakerList)
        }
        stompRoomViewModel.joinedSpeaker.observe(this) { speaker: JoinSpeaker ->
            if (speaker.userId == ServiceLocator.sessionComponent.onboardingData?.userData?.id) {
                // When the current user becomes a speaker, the session room type switches to the
                // create value. This unlocks the creator-side branches in showUserDetails and in
                // the speaker request callback. userLeftId switches it back.
                ServiceLocator.sessionComponent.roomType = RoomAction.CREATE_ROOM.event
                setMuteVisibility(View.VISIBLE)
                // Pushes the mute button's current selection into the user's own tile so the grid
                // matches the local microphone state.
                stompRoomViewModel.updateSpeakerStatus(
                    speaker.userId ?: "",
                    bt_roomActivity_mute.isSelected
                )
            }
        }
        stompRoomViewModel.coinSuccess.observe(this) { sendCoinSuccess ->
            if (sendCoinSuccess.userId != ServiceLocator.sessionComponent.onboardingData?.userData?.id) {
                if (sendCoinSuccess.toUserId == ServiceLocator.sessionComponent.onboardingData?.userData?.id) {
                    showReceivedGiftToast(sendCoinSuccess)
                } else {
                    showGiftToast(sendCoinSuccess)
                }
            }
        }

        stompRoomViewModel.muteUser.observe(this) { speakerMuteStatus ->
            if (speakerMuteStatus.userId == ServiceLocator.sessionComponent.onboardingData?.userData?.id) {
                // Only for the current user do the button and the real microphone follow the
                // event; every user's tile is updated on the line below either way.
                bt_roomActivity_mute.isSelected = speakerMuteStatus.mute
                audioManager?.setMicrophoneMute(speakerMuteStatus.mute)
            }
            stompRoomViewModel.updateSpeakerStatus(speakerMuteStatus.userId ?: "", speakerMuteStatus.mute)
        }

        stompRoomViewModel.userLeftId.observe(this) { userId ->
            if (userId == ServiceLocator.sessionComponent.onboardingData?.userData?.id) {
                // When the current user leaves the speaker list, the mute button hides and the
                // role returns to the join value, undoing the joinedSpeaker branch.
                setMuteVisibility()
                ServiceLocator.sessionComponent.roomType = RoomAction.JOIN_ROOM.event
            }
        }

        stompRoomViewModel.connectionState.observe(this) { connectionState ->
            when (connectionState) {
                0 -> {
                    tv_roomActivity_connection.visibility = View.VISIBLE
                    tv_roomActivity_connection.setBackgroundColor(resources.getColor(R.color.color_red))
                    tv_roomActivity_connection.text = "Error"
                }
                3 -> {
                    tv_roomActivity_connection.visibility = View.VISIBLE
                    tv_roomActivity_connection.setBackgroundColor(resources.getColor(R.color.transparent_black))
                    tv_roomActivity_connection.text = "Reconnecting..."
                }
                2 -> { tv_roomActivity_connection.visibility = View.GONE }
                1 -> {
                    tv_roomActivity_connection.visibility = View.GONE
                }
                else -> {
                    cLayout_roomActivity_parent.showSnackbar("Disconnected", Snackbar.LENGTH_SHORT)
                }
            }
        }


        stompRoomViewModel.adminEvent.observe(this) { adminAction ->
            if (adminAction == AdminEvent.ADMIN_JOIN_ROOM.event) {
                // An admin rejoin clears the pending admin-left runnable and closes the tracked
                // dialog. For example, admin leaves at 0 s and rejoins at 3 s: the 5000 ms
                // runnable is removed and no room-ended dialog ever appears.
                handler.removeCallbacksAndMessages(null)
                if (currentDialog?.isShowing == true) {
                    currentDialog?.dismiss()
                }
            } else if (adminAction == AdminEvent.ADMIN_LEFT.event) {
                // Waits 5000 ms before declaring the room ended, and then only if the room layout
                // is still on screen; the ADMIN_JOIN_ROOM branch above can cancel it first.
                handler.postDelayed({
                    if (constraintLayout_roomActivity.isShown) {
                        val message =
                            getString(R.string.no_speakers_left_in_this_room_please_create_a_new_room_or_join_another,
                                ServiceLocator.sessionComponent.getRoomsData()?.createdName
                            )
                        showRoomEndedDialog(message)
                    }
                }, 5000)
            } else if (adminAction == AdminEvent.ADMIN_REMOVE.event) {
                if (constraintLayout_roomActivity.isShown) {
                    val message = getString(R.string.the_admin_has_removed_you_create_a_new_room_or_join_another)
                    // The dialog is not cancelable and its exit button calls leaveRoom. Timers and
                    // the stomp connection stop right away, but the web-socket session stays open
                    // until that button is pressed.
                    showRoomEndedDialog(
                        message
                    )
                    countDownTimer?.cancel()
                    hostGiftTimers.forEach { timer ->
                        timer.hostTimer?.cancel()
                    }
                    // Besides stopping roomTimer, this clears the session rooms data, so later
                    // reads of getRoomsData in this activity return null.
                    cancelRoomTimer()
                    stompRoomViewModel.disconnect()
                }
            } else if (adminAction == AdminEvent.ADMIN_REMOVE_FROM_SPEAKER.event) {
                showToast(
                    getString(R.string.you_can_not_be_the_speaker_as_the_admin_has_removed_you),
                    Toast.LENGTH_SHORT,
                    Gravity.CENTER
                )
            }
        }

        stompRoomViewModel.reportAcknowledgement.observe(this) { userData ->
            if (constraintLayout_roomActivity.isShown) {
                // A blocked user gets a dialog whose button also calls leaveRoom; an unblocked
                // user's dialog only closes. Nothing shows if the room layout is off screen.
                if (userData.block) {
                    showReportedDialog(true)
                } else {
                    showReportedDialog(false)
                }
            }
        }

        stompRoomViewModel.removedUserId.observe(this) { removedUserId ->
            if (ServiceLocator.sessionComponent.roomsScreenActive) {
                val roomMember = hostGiftTimers.find {
                    it.userId == removedUserId
                }.apply {
                    this?.hostTimer?.cancel()
                }
                hostGiftTimers.remove(roomMember)
            }
        }

        stompRoomViewModel.joinSuccess.observe(this) { isJoined ->
            if (isJoined) {
                roomMuteStatuses.forEach {
                    // A null userId is passed as an empty string.
                    stompRoomViewModel.updateSpeakerStatus(it.userId ?: "", it.muteStatus)
                }
            }
        }
    }

    /**
     * Request code for the RECORD_AUDIO prompt, matched again in onRequestPermissionsResult.
     */
    private val audioPermissionRequestCode = 420
    /**
     * Assigned in onCreate; the safe calls make any use before that a no-op.
     */
    private var audioManager: AudioManager? = null

    /**
     * Builds the speaker grid once. showSpeakerNames copies coinsSufficient at construction, so
     * this must run after the role setup, which setupRoom guarantees by calling it after
     * setupCreatorRoom or setupAsJoiner.
     */
    private fun setupSpeakingNowList() {

        // Three columns per row.
        rv_roomActivity_speakingNowList.layoutManager = GridLayoutManager(this, 3)
        speakerAdapter = SpeakerAdapter(
            requestManager = Glide.with(this),
            context = this,
            glideSignature = ServiceLocator.sessionComponent.glideSignature ?: "c_t",
            showSpeakerNames = coinsSufficient,
            speakerClicked = { speaker ->
                val hostId = ServiceLocator.sessionComponent.onboardingData?.userData?.id
                if (hostId != speaker.userId) {
                    // Tapping any speaker other than the current user opens the details sheet in
                    // speaker mode, with that speaker's admin flag.
                    showUserDetails(speaker.userId, isSpeaker = true, speaker.isAdmin)
                }
            },
            requestForSpeakerClicked = { isHost ->
                if (isHost && ServiceLocator.sessionComponent.roomType == RoomAction.JOIN_ROOM.event) {
                    // On a short balance, checkCoinsBalance shows its own buy dialog and returns
                    // false, so nothing else is needed here.
                    if (checkCoinsBalance()) {
                        if (!hasAlreadyJoined) {
                            stompRoomViewModel.becomeSpeaker(ServiceLocator.sessionComponent.onboardingData?.userData?.id)
                            hasAlreadyJoined = true
                        } else {
                            // Repeat requests show the loader for 1000 ms before sending, keeping
                            // a visible pause between the user's speaker requests.
                            loadingDialog.showDialog(true)
                            val handler = Handler()
                            handler.removeCallbacksAndMessages(null)
                            handler.postDelayed({
                                loadingDialog.dismissDialog()
                                stompRoomViewModel.becomeSpeaker(ServiceLocator.sessionComponent.onboardingData?.userData?.id)
                            }, 1000
                            )
                        }
                    }
                } else {
                    if (!isHost) {
                        if (ServiceLocator.sessionComponent.roomType == RoomAction.CREATE_ROOM.event && coinsSufficient) {
                            val roomName = ServiceLocator.sessionComponent.getRoomsData()?.createdName
                            val roomId = ServiceLocator.sessionComponent.getRoomsData()?.roomId
                            // The build flavor picks the message resource. The room name gets a
                            // possessive suffix, so a createdName of X becomes X's, and the room
                            // id fills the second slot.
                            val message = if (BuildConfig.FLAVOR == "velvitix") {
                                getString(R.string.share_co_speaker_room_velvitix, "$roomName's", roomId)
                            } else {
                                getString(R.string.share_co_speaker_room_ng, "$roomName's", roomId)
                            }
                            // No image is attached; Uri.EMPTY plus the text is all the share
                            // listeners receive.
                            showShareSheet(this, Uri.EMPTY, message, true)
                        } else {
                            showToast("Only admin can add the co-speaker.", Toast.LENGTH_SHORT, Gravity.CENTER)
                        }
                    }
                }
            }
        )
        rv_roomActivity_speakingNowList.adapter = speakerAdapter
    }

    /**
     * Public exit path used by back press, the end dialogs and the coins dialog cancel. It leaves
     * the web-socket session first, then undoes onCreate's audio routing: speakerphone off, mic
     * unmuted, normal mode. It clears rooms data, stops every timer and handler so no delayed
     * admin or coins runnable fires on a finishing activity, then dismisses the tracked dialog and
     * finishes.
     */
    fun leaveRoom() {
        webSocketViewModel.leaveSession()
        audioManager?.isSpeakerphoneOn = false
        audioManager?.isMicrophoneMute = false
        audioManager?.mode = AudioManager.MODE_NORMAL
        ServiceLocator.sessionComponent.setRoomsData(null)
        ServiceLocator.appComponent.logEvent("leave_rooms", null)
        countDownTimer?.cancel()
        hostGiftTimers.forEach { timer ->
            timer.hostTimer?.cancel()
        }
        cancelRoomTimer()
        stompRoomViewModel.disconnect()
        handler.removeCallbacksAndMessages(null)
        pingHandler.removeCallbacksAndMessages(null)
        coinsHandler.removeCallbacksAndMessages(null)
        currentDialog?.dismiss()
        finish()
    }

    /**
     * The shown figure is half the gifted amount: a 200 gift shows 100 coins with the teddy icon.
     * Only 100, 200, 500 and 1000 pick an icon; any other amount keeps the layout's default image.
     */
    private fun showReceivedGiftToast(sendCoinSuccess: SendCoinResponse) {
        val inflater = layoutInflater
        val layout = inflater.inflate(
            R.layout.dialog_receive_coins,
            findViewById<ViewGroup>(R.id.cv_toast_admin_coins)
        )
        val toastText =
            "Your have received <font color=\"#EF476F\"><bold>${(sendCoinSuccess.amount.times(0.5f)).toInt()}</bold></font> coins as a gift."
        val tv = layout.findViewById<TextView>(R.id.tv_received_gift)
        // Html.fromHtml renders the font tags so the number appears in colour inside the toast
        // text.
        tv.text = Html.fromHtml(toastText)
        val giftCoinsIcon = layout.findViewById<AppCompatImageView>(R.id.iv_received_gift_coins)
        when (sendCoinSuccess.amount) {
            100 -> { giftCoinsIcon.setImageResource(R.drawable.gift_rose) }
            200 -> { giftCoinsIcon.setImageResource(R.drawable.gift_teddy) }
            500 -> { giftCoinsIcon.setImageResource(R.drawable.gift_ring) }
            1000 -> { giftCoinsIcon.setImageResource(R.drawable.gift_palace) }
        }
        // The toast uses the application context and carries the inflated layout as its custom
        // view, centred vertically for the long duration.
        with(Toast(applicationContext)) {
            setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            duration = Toast.LENGTH_LONG
            view = layout
            show()
        }
    }

    /**
     * Broadcast version for onlookers. It names sender and receiver by getFirstName and shows half
     * the amount, so a 1000 gift reads as 500 coins with the palace icon.
     */
    private fun showGiftToast(sendCoinSuccess: SendCoinResponse) {
        val inflater = layoutInflater
        val layout = inflater.inflate(
            R.layout.layout_toast_receive_coins,
            findViewById<ViewGroup>(R.id.layout_toast_coins)
        )
        val toastText =
            "<font color=\"#EF476F\">${sendCoinSuccess.name?.getFirstName()}</font> has gifted <font color=\"#F2C94C\">${
                sendCoinSuccess.toUserName?.getFirstName()}</font> ${(sendCoinSuccess.amount.times(0.5f)).toInt()} coins"
        val tv = layout.findViewById<TextView>(R.id.tv_received_gift_coin)
        tv.text = Html.fromHtml(toastText)
        val giftCoinsIcon = layout.findViewById<AppCompatImageView>(R.id.iv_receivedGiftToast_coins)
        when (sendCoinSuccess.amount) {
            100 -> { giftCoinsIcon.setImageResource(R.drawable.gift_rose) }
            200 -> { giftCoinsIcon.setImageResource(R.drawable.gift_teddy) }
            500 -> { giftCoinsIcon.setImageResource(R.drawable.gift_ring) }
            1000 -> { giftCoinsIcon.setImageResource(R.drawable.gift_palace) }
        }
        with(Toast(applicationContext)) {
            setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            duration = Toast.LENGTH_LONG
            view = layout
            show()
        }
    }

    // Sends a ping to the room every 10 seconds
    private fun startPingTimer() {
        val pingTimer = pingHandler
        // Clearing first makes a second call restart the chain instead of running two ping loops;
        // leaveRoom and onDestroy clear the same handler to stop it.
        pingTimer.removeCallbacksAndMessages(null)
        // The first ping goes out 10000 ms after start. The Runnable then reposts itself every
        // 10000 ms on the activity's ping Handler.
        pingTimer.postDelayed(object : Runnable {
            override fun run() {
                stompRoomViewModel.sendPingPongRequest()
                pingTimer.postDelayed(this, 10000)
            }
        }, 10000)
    }

    /**
     * shareText is the whole share message. The bottom sheet is used only
     * when at least one listed app is installed. Otherwise the text goes to the system share
     * through shareImageOrText.
     */
    private fun showShareSheet(
        context: Context,
        imageUrl: Uri,
        shareText: String,
        isContentAvailable: Boolean
    ) {
        // The five package names serve only to decide between the bottom sheet and the fallback;
        // each icon below checks its own package again before it is shown and wired.
        val appsList = ArrayList<String>()
        appsList.add("com.twitter.android")
        appsList.add("com.instagram.android")
        appsList.add("com.facebook.katana")
        appsList.add("com.facebook.orca")
        appsList.add("com.whatsapp")

        val availableAppList = ArrayList<String>()
        for (packageName in appsList) {
            val packageManager = context.packageManager
            if (isPackageInstalled(packageName, packageManager)) {
                availableAppList.add(packageName)
            }
        }

        if (availableAppList.isNotEmpty()) {
            val bottomSheetView =
                layoutInflater.inflate(
                    R.layout.share_velvitix_co_speaker_bottom_sheet,
                    null
                )
            // Built from the context argument, and a new sheet is created on every call.
            val bottomSheetDialog = BottomSheetDialog(context)
            bottomSheetView?.let { bottomSheetDialog.setContentView(it) }

            if (isPackageInstalled("com.twitter.android", context.packageManager)) {
                bottomSheetView?.findViewById<ImageView>(R.id.imageView_shareBottomSheet_twitter)?.visibility =
                    View.VISIBLE
                // Each share listener receives the sheet, its view, the context twice as passed,
                // and the image and text arguments unchanged.
                bottomSheetView?.findViewById<ImageView>(R.id.imageView_shareBottomSheet_twitter)
                    ?.setOnClickListener(
                        ShareTwitterListener(
                            bottomSheetDialog,
                            context,
                            bottomSheetView,
                            context,
                            imageUrl,
                            shareText,
                            isContentAvailable
                        )
                    )
            }

            if (isPackageInstalled("com.instagram.android", context.packageManager)) {
                bottomSheetView?.findViewById<ImageView>(R.id.imageView_shareBottomSheet_instagram)?.visibility =
                    View.VISIBLE
                bottomSheetView?.findViewById<ImageView>(R.id.imageView_shareBottomSheet_instagram)
                    ?.setOnClickListener(
                        ShareInstagramListener(
                            bottomSheetDialog,
                            context,
                            bottomSheetView,
                            context,
                            imageUrl,
                            shareText,
                            isContentAvailable
                        )
                    )
            }

            if (isPackageInstalled("com.facebook.katana", context.packageManager)) {
                bottomSheetView?.findViewById<ImageView>(R.id.imageView_shareBottomSheet_facebook)?.visibility =
                    View.VISIBLE
                bottomSheetView?.findViewById<ImageView>(R.id.imageView_shareBottomSheet_facebook)
                    ?.setOnClickListener(
                        ShareFacebookListener(
                            bottomSheetDialog,
                            context,
                            bottomSheetView,
                            context,
                            imageUrl,
                            shareText,
                            isContentAvailable
                        )
                    )
            }

            if (isPackageInstalled("com.facebook.orca", context.packageManager)) {
                bottomSheetView?.findViewById<ImageView>(R.id.imageView_shareBottomSheet_messenger)?.visibility =
                    View.VISIBLE
                bottomSheetView?.findViewById<ImageView>(R.id.imageView_shareBottomSheet_messenger)
                    ?.setOnClickListener(
                        ShareMessengerListener(
                            bottomSheetDialog,
                            context,
                            bottomSheetView,
                            context,
                            imageUrl,
                            shareText,
                            isContentAvailable
                        )
                    )
            }

            if (isPackageInstalled("com.whatsapp", context.packageManager)) {
                bottomSheetView?.findViewById<ImageView>(R.id.imageView_shareBottomSheet_whatsapp)?.visibility =
                    View.VISIBLE
                bottomSheetView?.findViewById<ImageView>(R.id.imageView_shareBottomSheet_whatsapp)
                    ?.setOnClickListener(
                        ShareWhatsAppListener(
                            bottomSheetDialog,
                            context,
                            bottomSheetView,
                            context,
                            imageUrl,
                            shareText,
                            isContentAvailable
                        )
                    )
            }

            // The more-options row is wired whenever the sheet is shown, whichever apps are
            // present.
            bottomSheetView
                ?.findViewById<LinearLayout>(R.id.layout_shareBottomSheet_more_options)
                ?.setOnClickListener(
                    UriShareClickListener(
                        bottomSheetDialog,
                        context,
                        bottomSheetView,
                        context,
                        imageUrl,
                        shareText,
                        isContentAvailable
                    )
                )

            bottomSheetDialog.show()
        } else {
            shareImageOrText(context, "", imageUrl, shareText)
        }
    }


    /**
     * Wires the watch-and-chat share icons from the current rooms data. The gate list has two
     * packages while three icons are checked, so the messenger icon only appears when at least one
     * of the two gate packages is also installed.
     */
    private fun setupWatchAndChatShare() {
        val appsList = ArrayList<String>()
        appsList.add("com.facebook.katana")
        appsList.add("com.whatsapp")

        val availableAppList = ArrayList<String>()
        for (packageName in appsList) {
            val packageManager = packageManager
            if (isPackageInstalled(packageName, packageManager)) {
                availableAppList.add(packageName)
            }
        }

        if (availableAppList.isNotEmpty()) {
            if (isPackageInstalled("com.facebook.katana", packageManager)) {
                iv_watch_and_chat_faceBook.visibility = View.VISIBLE
                iv_watch_and_chat_faceBook.setOnClickListener {
                    // The share text is built at click time, so it reflects getRoomsData as it
                    // stands when tapped.
                    shareImageOrText(
                        this, "com.facebook.katana", Uri.EMPTY,getString(R.string.share_room,"${ServiceLocator.sessionComponent.getRoomsData()?.createdName}'s"),
                        true
                    )
                }
            }

            if (isPackageInstalled("com.facebook.orca", packageManager)) {
                iv_watch_and_chat_messenger.visibility = View.VISIBLE
                iv_watch_and_chat_messenger.setOnClickListener {
                    shareImageOrText(
                        this, "com.facebook.orca", Uri.EMPTY,getString(R.string.share_room,"${ServiceLocator.sessionComponent.getRoomsData()?.createdName}'s"),
                        true
                    )
                }
            }

            if (isPackageInstalled("com.whatsapp", packageManager)) {
                iv_watch_and_chat_whatsapp.visibility = View.VISIBLE
                iv_watch_and_chat_whatsapp.setOnClickListener {
                    shareImageOrText(
                        this, "com.whatsapp", Uri.EMPTY,
                        getString(R.string.share_room,
                            "${ServiceLocator.sessionComponent.getRoomsData()?.createdName}'s"),
                        true
                    )
                }
            }
        }

        // Copy-link is wired even when no listed app is installed, and it builds the same
        // share_room text as the icons.
        iv_watch_and_chat_copylink.setOnClickListener {
            val shareText =
                getString(R.string.share_room,
                    "${ServiceLocator.sessionComponent.getRoomsData()?.createdName}'s")
            copyLinkToClipboard(shareText)
            Toast.makeText(this, getString(R.string.share_profile_link_copied), Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Reads the balance from session coin data, not the coinsBalance field; a null balance counts
     * as 0. With requiredCoins 3, a balance of 3 passes and a balance of 2 returns false and opens
     * the buy dialog. requiredCoins 0 always passes.
     */
    private fun checkCoinsBalance(): Boolean {
        var isSufficient = false
        if (requiredCoins.toLong() <= ServiceLocator.sessionComponent.userCoinsData?.coins_balance ?: 0L) {
            isSufficient = true
        } else {
            // A local dialog not stored in currentDialog, so back press does not see it; it stays
            // cancelable and simply closes.
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.dialog_coins_over)
            val window = dialog.window
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.setCancelable(true)
            dialog.findViewById<Button>(R.id.dialog_btn_buy_coins).setOnClickListener {
                startActivity(Intent(this, PlansAndSubscriptionActivity::class.java))
                dialog.dismiss()
            }
            // The earn-more button is optional in the layout because of the safe call. It shows
            // and is wired only when isPhilippines() returns true.
            dialog.findViewById<Button>(R.id.dialog_btn_earn_more_coins)?.let { moreButton ->
                if (!isPhilippines()) {
                    moreButton.visibility = View.GONE
                } else {
                    moreButton.apply {
                        visibility = View.VISIBLE
                        setOnClickListener {
                            this@NewRoomActivity.showEarnMoreCoinsDialog()
                            dialog.dismiss()
                        }
                    }
                }
            }
            dialog.show()
        }
        return isSufficient
    }

    /**
     * Not cancelable, so the only way out is the exit button, which calls leaveRoom. Storing it in
     * currentDialog lets an admin rejoin close it and lets back press dismiss it and leave.
     */
    private fun showRoomEndedDialog(title: String) {
        currentDialog = Dialog(this)
        currentDialog?.apply {
            setContentView(R.layout.dialog_end_room)
            setCancelable(false)
            findViewById<TextView>(R.id.textView_participants_title).text =
                title
            findViewById<AppCompatButton>(R.id.button_roomExit).setOnClickListener {
                leaveRoom()
            }

            val window = window
            window?.setBackgroundDrawableResource(android.R.color.transparent)

            show()
        }
    }

    /**
     * Confirmation for back press. Yes runs the callback, and leaveRoom then dismisses this
     * dialog. No dismisses and nulls currentDialog, so the next back press opens a fresh
     * confirmation.
     */
    private fun showLeaveRoomsDialog(exitCallBack: () -> Unit) {
        currentDialog = Dialog(this)
        currentDialog?.apply {
            setContentView(R.layout.dialog_leave_rooms)
            setCancelable(true)
            findViewById<AppCompatButton>(R.id.button_leaveRooms_yes).setOnClickListener {
                exitCallBack.invoke()
            }
            findViewById<AppCompatButton>(R.id.button_leaveRooms_no).setOnClickListener {
                currentDialog?.dismiss()
                currentDialog = null
            }
            val window = window
            window?.setBackgroundDrawableResource(android.R.color.transparent)

            show()
        }
    }

    private fun showReportedDialog(isUserBlocked: Boolean) {
        currentDialog = Dialog(this)
        currentDialog?.apply {
            setContentView(R.layout.dailog_user_reported)
            setCancelable(false)
            // The button always closes the dialog; only the blocked case then leaves the room.
            findViewById<AppCompatButton>(R.id.button_participants_sorry).setOnClickListener {
                dismiss()
                if (isUserBlocked) {
                    leaveRoom()
                }
            }
            window?.setBackgroundDrawableResource(android.R.color.transparent)

            show()
        }
    }

    /**
     * Ends both the web-socket session and the stomp connection before the dialog shows.
     * Cancelling by back or outside tap runs leaveRoom. Closing through either button does not
     * trigger the cancel listener, so the activity stays open with both sessions already ended.
     */
    private fun showCoinsOverDialog() {
        webSocketViewModel.leaveSession()
        stompRoomViewModel.disconnect()
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_coins_over)
        val window = dialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)
        dialog.findViewById<Button>(R.id.dialog_btn_buy_coins).setOnClickListener {
            startActivity(Intent(this, PlansAndSubscriptionActivity::class.java))
            dialog.dismiss()
        }
        dialog.setOnCancelListener {
            leaveRoom()
        }
        dialog.findViewById<Button>(R.id.dialog_btn_earn_more_coins)?.let { moreButton ->
            if (!isPhilippines()) {
                moreButton.visibility = View.GONE
            } else {
                moreButton.apply {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        this@NewRoomActivity.showEarnMoreCoinsDialog()
                        dialog.dismiss()
                    }
                }
            }
        }

        dialog.show()
    }

    private fun showThanksReportingDialog() {
        currentDialog = Dialog(this)
        currentDialog?.apply {
            setContentView(R.layout.dailog_thanks_reporting)
            setCancelable(false)
            findViewById<AppCompatButton>(R.id.button_participants_thanks).setOnClickListener {
                dismiss()
            }
            window?.setBackgroundDrawableResource(android.R.color.transparent)

            show()
        }
    }

    /**
     * Builds the per-user sheet. It starts with the loader showing and the user block invisible.
     * Visibility depends on the admin flag, then the room role and whether the target is a speaker
     * or the current user. Every action button gets its listener regardless of visibility. Each !!
     * lookup needs that id in bottom_dialog_room_user_details, or the call throws.
     */
    private fun showUserDetails(userId: String?, isSpeaker: Boolean = false, isAdmin: Boolean = false) {
        val view = layoutInflater.inflate(R.layout.bottom_dialog_room_user_details, null)

        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog?.apply {
            setContentView(view)
            findViewById<ConstraintLayout>(R.id.layout_inviteSpeaker_loader)!!.visibility =
                View.VISIBLE
            findViewById<ConstraintLayout>(R.id.layout_roomList_user)!!.visibility =
                View.INVISIBLE
            // An admin target always gets the gift button and report icon, whatever the current
            // role.
            if (isAdmin) {
                findViewById<AppCompatButton>(R.id.bt_speakerAction_giftCoin)!!.visibility =
                    View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iv_speakerAction_report)!!.visibility =
                    View.VISIBLE
            } else {
                if (RoomAction.CREATE_ROOM.event == ServiceLocator.sessionComponent.roomType) {
                    if (isSpeaker) {
                        findViewById<LinearLayout>(R.id.layout_speakerAction)!!.visibility = View.VISIBLE
                        // A creator looking at their own speaker tile only gets the go-to-audience
                        // button; report, chat request and follow are hidden.
                        if (ServiceLocator.sessionComponent.onboardingData?.userData?.id == userId) {
                            findViewById<AppCompatButton>(R.id.bt_speakerAction_goToAudience)!!.visibility =
                                View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.iv_speakerAction_report)!!.visibility =
                                View.GONE
                            findViewById<AppCompatButton>(R.id.bt_speakerAction_send_chat_request)!!.visibility =
                                View.GONE
                            findViewById<AppCompatButton>(R.id.bt_speakerAction_follow_in)!!.visibility =
                                View.GONE

                        } else {
                            // Launched in a new CoroutineScope on Dispatchers.Default that is not
                            // tied to the activity lifecycle; a null userId is passed as an empty
                            // string.
                            CoroutineScope(Dispatchers.Default).launch {
                                speakerActions(
                                    this@apply,
                                    view = view,
                                    isHostUser = isSpeaker,
                                    userId = userId ?: "",
                                    activity = this@NewRoomActivity,
                                    isAdminUser = isAdmin
                                )
                            }
                        }
                    } else {
                        CoroutineScope(Dispatchers.Default).launch {
                            loadSpeakerState(
                                this@apply,
                                view = view,
                                isEnabled = isSpeaker,
                                argument = userId ?: "",
                                activity = this@NewRoomActivity,
                                isVisible = isAdmin
                            )
                        }
                    }

                } else if (RoomAction.JOIN_ROOM.event == ServiceLocator.sessionComponent.roomType) {
                    // Joiners always see the action row and follow button. The chat request button
                    // depends on the showChatTab flag from config, and report is shown only for
                    // speakers.
                    findViewById<LinearLayout>(R.id.layout_speakerAction)!!.visibility = View.VISIBLE
                    findViewById<AppCompatButton>(R.id.bt_speakerAction_follow_in)!!.visibility = View.VISIBLE
                    if (ServiceLocator.sessionComponent.checkAppVersion?.showChatTab == true) {
                        findViewById<AppCompatButton>(R.id.bt_speakerAction_send_chat_request)!!.visibility =
                            View.VISIBLE
                    }
                    if (isSpeaker) {
                        findViewById<AppCompatImageView>(R.id.iv_speakerAction_report)!!.visibility =
                            View.VISIBLE
                    }
                }
            }

            // All listeners get the sheet, its view, both flags and the target id, with null
            // mapped to an empty string; SpeakerActionHolder, the mute listener and the chat
            // request listener below receive the raw nullable id instead.
            findViewById<AppCompatButton>(R.id.bt_speakerAction_kickOut)!!.setOnClickListener(
                RemoveSpeakerClickListener(
                    this, view, isAdmin = isAdmin, isSpeaker = isSpeaker,
                    userId = userId ?: "", activity = this@NewRoomActivity
                )
            )

            findViewById<AppCompatButton>(R.id.bt_speakerAction_remove)!!.setOnClickListener(
                RemoveUserFromSpeakerClickListener(
                    this, view, isAdmin = isAdmin, isSpeaker = isSpeaker,
                    userId = userId ?: "", activity = this@NewRoomActivity
                )
            )

            findViewById<AppCompatButton>(R.id.bt_speakerAction_giftCoin)!!.setOnClickListener(
                SpeakerActionClickListener(this, view, isAdmin = isAdmin, isSpeaker = isSpeaker,
                    userId = userId ?: "", activity = this@NewRoomActivity)
            )

            findViewById<AppCompatButton>(R.id.bt_speakerAction_goToAudience)!!.setOnClickListener(
                GoIntoAudienceClickListener(
                    this,
                    view = view,
                    isAdmin = isAdmin,
                    isSpeaker = isSpeaker, userId = userId ?: "",
                    activity = this@NewRoomActivity
                )
            )

            // Also launched in its own scope on Dispatchers.Default, after all the listeners above
            // are attached.
            CoroutineScope(Dispatchers.Default).launch {
                SpeakerActionHolder(
                    this@apply,
                    view = view,
                    isModerator = isSpeaker,
                    userId = userId,
                    activity = this@NewRoomActivity,
                    isAdmin = isAdmin
                ).run()
            }

            findViewById<AppCompatImageButton>(R.id.bt_speakerAction_mute)!!.setOnClickListener(
                ToggleSelectListener(
                    view,
                    activity = this@NewRoomActivity,
                    isModerator = isSpeaker,
                    isAdmin = isAdmin,
                    muteUserId = userId
                )
            )

            findViewById<AppCompatButton>(R.id.bt_speakerAction_send_chat_request)!!.setOnClickListener(
                SendRequestClickListener(view, activity = this@NewRoomActivity, isModerator = isSpeaker, isAdmin = isAdmin, message = userId)
            )

            // Follow status is fetched only when online, and its result is observed with the
            // activity as owner. Offline shows a toast but the sheet still opens.
            if (this@NewRoomActivity.isOnline()) {
                stompRoomViewModel.fetchFollowStatus(userId)
                    .observe(
                        this@NewRoomActivity,
                        SpeakerObserver(this, view, this@NewRoomActivity, isSpeaker, isAdmin, userId ?: "")
                    )
            } else {
                this@NewRoomActivity.showToast(
                    getString(R.string.no_internet_found_check_your_connection_or_try_again),
                    Toast.LENGTH_SHORT
                )
            }

            show()
        }
    }

    /**
     * Clears the rooms data in session as well, so anything reading getRoomsData afterwards gets
     * null.
     */
    private fun cancelRoomTimer() {
        roomTimer?.cancel()
        roomTimer = null
        ServiceLocator.sessionComponent.setRoomsData(null)
    }

    /**
     * Final confirmation before a gift. The icon follows the same four amounts as the toasts, and
     * the title formats the amount as a string. Yes sends then closes, and no only closes. The
     * dialog is not cancelable.
     */
    fun showFinalGiftCoinsDialog(receiverId: String, amount: Int) {
        currentDialog = Dialog(this)
        currentDialog?.apply {
            setContentView(R.layout.dialog_final_gift_coins)
            setCancelable(false)
            when (amount) {
                100 -> { findViewById<AppCompatImageView>(R.id.iv_giftCoins_coins).setImageResource(
                    R.drawable.gift_rose) }
                200 -> { findViewById<AppCompatImageView>(R.id.iv_giftCoins_coins).setImageResource(
                    R.drawable.gift_teddy) }
                500 -> { findViewById<AppCompatImageView>(R.id.iv_giftCoins_coins).setImageResource(
                    R.drawable.gift_ring) }
                1000 -> { findViewById<AppCompatImageView>(R.id.iv_giftCoins_coins).setImageResource(
                    R.drawable.gift_palace) }
            }
            findViewById<TextView>(R.id.tv_giftCoins_title).text =
                getString(R.string.are_you_sure_you_want_to_share_1s_coins_as_a_gift, amount.toString())
            findViewById<AppCompatButton>(R.id.button_giftCoins_yes).setOnClickListener {
                sendCoinGift(receiverId, amount)
                dismiss()
            }
            findViewById<AppCompatButton>(R.id.button_giftCoins_no).setOnClickListener {
                dismiss()
            }

            val window = window
            window?.setBackgroundDrawableResource(android.R.color.transparent)

            show()
        }
    }

    /**
     * Observer installed when selfJoined emits true. A response body is read as a string with
     * every double quote removed, and the result becomes the web-socket URL. The cast requires the
     * response to be an OkHttp ResponseBody, whose string() consumes the body.
     */
    private fun observeNetworkError() {
        stompRoomViewModel.networkStatus.observe(this@NewRoomActivity) {
            it.response?.let { response ->
                val url = (response as ResponseBody).string().replace("\"", "")
                webSocketViewModel.init(applicationContext, url)
            }
            // Checked separately from the response, so one emission carrying both a body and an
            // error both initialises the session and shows the poor-connectivity toast.
            if (it.error != null) {
                ServiceLocator.appComponent.logEvent("connectivity_error", null)
                showToast(
                    getString(R.string.poor_internet_connectivity),
                    Toast.LENGTH_SHORT,
                    Gravity.CENTER
                )
            }
        }
    }

    fun showGiftRoomCoinsSheet(userId: String) {
        val view = layoutInflater.inflate(R.layout.bottom_dialog_gift_room_coins, null)
        // A shared mutable holder, so the four amount listeners and the confirm listener read and
        // write the same selection; it starts at 100, matching the tile pre-selected below.
        val selectedAmount = Ref.IntRef()
        selectedAmount.element = 100

        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog?.apply {
            setContentView(view)
            findViewById<ConstraintLayout>(R.id.layout_btn_100)!!.isSelected = true
            findViewById<ConstraintLayout>(R.id.layout_btn_100)!!.setOnClickListener(
                Select100Listener(this, view, selectedAmount, this@NewRoomActivity, userId)
            )
            findViewById<ConstraintLayout>(R.id.layout_btn_200)!!.setOnClickListener(
                Select200Listener(this, view, selectedAmount, this@NewRoomActivity, userId)
            )
            findViewById<ConstraintLayout>(R.id.layout_btn_500)!!.setOnClickListener(
                Select500Listener(this, view, selectedAmount, this@NewRoomActivity, userId)
            )

            findViewById<ConstraintLayout>(R.id.layout_btn_1000)!!.setOnClickListener(
                Select1000Listener(this, view, selectedAmount, this@NewRoomActivity, userId)
            )
            findViewById<AppCompatButton>(R.id.bt_giftCoinDialog)!!.setOnClickListener(
                ConfirmPurchaseListener(this, view, selectedAmount, this@NewRoomActivity, userId)
            )

            show()
        }
    }

    /**
     * Public so listeners holding the activity can send a gift. It checks the balance first, so a
     * short balance only shows the buy dialog. It then shows the loader, posts the three-key map
     * and handles the observed reply. giftCoins returns a nullable LiveData, and with null nothing
     * is observed.
     */
    fun sendCoinGift(receiverId: String, amount: Int) {
        if (checkCoinsBalance()) {
            loadingDialog.showDialog(false)
            val params = mapOf(
                "send_to" to receiverId,
                "amount" to amount,
                "gift_for" to "rooms"
            )
            val response = stompRoomViewModel.giftCoins(mapData = params)
            response?.observe(this) { responseBody ->
                loadingDialog.dismissDialog()
                if (responseBody.response != null) {
                    responseBody.response.let {
                        // The response is cast to GiftCoinsResponse; its success flag picks
                        // between the success path and a snackbar with the server message.
                        val response = responseBody.response as GiftCoinsResponse
                        if (response.success) {
                            ServiceLocator.appComponent.logEvent("gift_coins_by_room", null)
                            // The returned balance updates both the header text and the
                            // coinsBalance field; a null balance leaves them unchanged.
                            response.coinBalance?.let {
                                tv_roomActivity_coin.text = it.toString()
                                coinsBalance = it.toLong()
                            }
                            with(cLayout_roomActivity_parent) {
                                showSnackbar(response.message ?: "", Snackbar.LENGTH_SHORT)
                            }
                            // Broadcasts the gift with the amount as a string so other listeners
                            // get a coinSuccess event; the sender's own copy is skipped by the
                            // observer's user id check.
                            stompRoomViewModel.sendCoinSuccess(
                                SendCoinRequest(
                                    receiverId,
                                    amount.toString(),
                                    userId = ServiceLocator.sessionComponent.onboardingData?.userData?.id,
                                    roomId = ServiceLocator.sessionComponent.getRoomsData()?.roomId
                                )
                            )
                        } else {
                            with(cLayout_roomActivity_parent) {
                                showSnackbar(response.message ?: "", Snackbar.LENGTH_SHORT)
                            }
                        }
                    }
                }
                // A transport error shows the generic snackbar, separate from any server-side
                // failure message above.
                if (responseBody.error != null) {
                    with(cLayout_roomActivity_parent) {
                        showSnackbar(getString(R.string.oops_something_went_wrong), Snackbar.LENGTH_SHORT)
                    }
                }
            }
        }
    }

    /**
     * Defaults to GONE, so a call with no argument hides the button.
     */
    private fun setMuteVisibility(visibility: Int = View.GONE) {
        bt_roomActivity_mute.visibility = visibility
    }

    /**
     * One-time room setup, run once microphone permission is known to be granted. It seeds the
     * balance and starts the coin listener for the user id, with -1 when the id is missing. Then
     * come the chat list, role setup, header, share icons, observers, mute and send handlers,
     * speaker grid and finally the coins watcher.
     */
    private fun setupRoom() {
        coinsBalance = ServiceLocator.sessionComponent.userCoinsData?.coins_balance ?: 0L
        CoinsRepository.listenForCoins(
            ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "-1"
        )
        val layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, true)
        // With stackFromEnd, a short message list sits against the end of the RecyclerView instead
        // of its start.
        layoutManager.stackFromEnd = true
        rv_roomActivity_message.layoutManager = layoutManager
        rv_roomActivity_message.adapter = chatAdapter
        stompRoomViewModel.seedTestSpeakers()
        // No else branch, so an unrecognised room type skips both connect calls.
        when (ServiceLocator.sessionComponent.roomType) {
            RoomAction.CREATE_ROOM.event -> {
                setupCreatorRoom()
            }
            RoomAction.JOIN_ROOM.event -> {
                setupAsJoiner()
            }
        }
        with(ServiceLocator.sessionComponent.getRoomsData()) {
            // A null rooms data gives the title null's Room.
            tv_roomActivity_title.text = "${this?.createdName}'s Room"
        }
        tv_roomActivity_coin.setUpdatedCoins(ServiceLocator.sessionComponent.userCoinsData)
        setupWatchAndChatShare()
        iv_roomActivity_back.setOnClickListener {
            onBackPressed()
        }
        observeViewModels()
        // Selected means muted. Each tap flips it, mutes or unmutes the real microphone, and sends
        // a request naming the current user as both sender and target. It then updates the user's
        // own tile at once, ahead of the server's muteUser event.
        bt_roomActivity_mute.setOnClickListener {
            it.isSelected = !it.isSelected
            audioManager?.isMicrophoneMute = it.isSelected
            stompRoomViewModel.muteSpeaker(
                MuteSpeakerRequest(
                    mute = it.isSelected,
                    userId = ServiceLocator.sessionComponent.onboardingData?.userData?.id,
                    muteUserId = ServiceLocator.sessionComponent.onboardingData?.userData?.id,
                    roomId = ServiceLocator.sessionComponent.getRoomsData()?.roomId
                )
            )
            stompRoomViewModel.updateSpeakerStatus(
                ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "",
                it.isSelected
            )
        }
        imageView_roomActivity_sendMessage.setOnClickListener {
            // Blank input is ignored, so a message of only spaces is not sent and the field keeps
            // its text.
            if (!editText_roomActivity_messageText?.text.isNullOrEmpty() && !editText_roomActivity_messageText?.text.isNullOrBlank()) {
                stompRoomViewModel.sendMessage(message = editText_roomActivity_messageText?.text.toString())
                editText_roomActivity_messageText?.setText("")
                hideKeyboard(cLayout_roomActivity_parent)
            }
        }
        // Placed after the role setup so the adapter reads the final coinsSufficient value.
        setupSpeakingNowList()
        val coinsData = UserCoinsPrefLiveData(
            ServiceLocator.sessionComponent.userPrefs,
            "user_coins_data"
        )
        // Each emission refreshes the header. A balance below requiredCoins reschedules a 50000 ms
        // shutdown, and clearing coinsHandler first means repeated low updates push the deadline
        // back. For example, with requiredCoins 6 and a balance of 5, the shutdown runs 50 s after
        // the latest low update. The !! throws if an emission carries null coin data.
        coinsData.observe(this) { userCoinsData ->
            tv_roomActivity_coin.setUpdatedCoins(userCoinsData)
            if (coinsSufficient) {
                if (userCoinsData?.coins_balance!! < requiredCoins) {
                    val handler = coinsHandler
                    handler.removeCallbacksAndMessages(null)
                    // Creator branch: acknowledge, disconnect, then show the coins-over dialog
                    // only if the root layout is still on screen.
                    handler.postDelayed({
                        ServiceLocator.appComponent.logEvent("out_of_coins_at_call", null)
                        stompRoomViewModel.coinFinishAcknowledgement()
                        stompRoomViewModel.disconnect()
                        if (cLayout_roomActivity_parent.isShown) {
                            showCoinsOverDialog()
                        }
                    }, 50000)
                }
            } else {
                if (userCoinsData?.coins_balance!! < requiredCoins) {
                    val handler = coinsHandler
                    handler.removeCallbacksAndMessages(null)
                    // Joiner branch: the dialog comes first when the layout is shown, since it
                    // already ends both sessions, and the acknowledgement is sent either way.
                    handler.postDelayed({
                        ServiceLocator.appComponent.logEvent("out_of_coins_at_call", null)
                        if (cLayout_roomActivity_parent.isShown) {
                            showCoinsOverDialog()
                        }
                        stompRoomViewModel.coinFinishAcknowledgement()
                    }, 50000)
                }
            }

        }
    }


    /**
     * Hides the loader at once; a creator does not wait for the web-socket. It compares the
     * coinsBalance field, set earlier in setupRoom, against the config deduction. A balance of 4
     * against the fallback 6 ends the session and shows the coins-over dialog; otherwise it
     * connects, starts pinging and marks coinsSufficient.
     */
    private fun setupCreatorRoom() {
        layout_room_loader.visibility = View.GONE
        requiredCoins = ServiceLocator.sessionComponent.checkAppVersion?.roomCreatorCoinDeduct ?: 6
        if (coinsBalance < requiredCoins) {
            ServiceLocator.appComponent.logEvent("out_of_coins_at_call", null)
            stompRoomViewModel.coinFinishAcknowledgement()
            stompRoomViewModel.disconnect()
            // Skips the dialog while the activity is finishing.
            if (!isFinishing) {
                showCoinsOverDialog()
            }
        } else {
            stompRoomViewModel.connect(this)
            startPingTimer()
            coinsSufficient = true
        }
    }

    /**
     * The emoji icon swaps to a keyboard while the popup is shown and back when it closes. Any
     * exception while building is swallowed, leaving the emoji button without a listener.
     */
    private fun initEmojiPopup() {
        try {
            EmojiPopup.Builder.fromRootView(cLayout_roomActivity_parent).apply {
                setOnEmojiPopupDismissListener(object : OnEmojiPopupDismissListener {
                    override fun onEmojiPopupDismiss() {
                        imageView_roomActivity_emoji.setImageDrawable(
                            ContextCompat.getDrawable(this@NewRoomActivity, R.drawable.ic_insert_emoticon_grey)
                        )
                    }
                })
                setOnEmojiPopupShownListener(object : OnEmojiPopupShownListener {
                    override fun onEmojiPopupShown() {
                        imageView_roomActivity_emoji.setImageDrawable(
                            ContextCompat.getDrawable(this@NewRoomActivity, R.drawable.ic_keyboard)
                        )
                    }
                })

                val emojiPopup = build(editText_roomActivity_messageText)
                imageView_roomActivity_emoji.setOnClickListener(EmojiButtonListener(emojiPopup))
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * The loader stays until webSocketViewModel reports connected. Joiners connect without a
     * balance check; their balance is checked on a speaker request and by the coins watcher in
     * setupRoom.
     */
    private fun setupAsJoiner() {
        layout_room_loader.visibility = View.VISIBLE
        requiredCoins =
            ServiceLocator.sessionComponent.checkAppVersion?.roomSpeakerCoinDeduct ?: 3
        stompRoomViewModel.connect(this)
    }

    /**
     * super.onBackPressed is never called, so leaving always goes through leaveRoom. With a
     * tracked dialog showing, back closes it and leaves at once; otherwise it asks first.
     */
    override fun onBackPressed() {
        if (currentDialog?.isShowing == true) {
            currentDialog?.dismiss()
            leaveRoom()
        } else {
            showLeaveRoomsDialog {
                leaveRoom()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Locale wrapping runs before setContentView so the inflated layout picks up the session
        // language.
        LocaleWrapper().wrapWithLocale(this, ServiceLocator.sessionComponent.language)
        setContentView(R.layout.activity_room)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // This flag gates the removedUserId observer.
        ServiceLocator.sessionComponent.setRoomsScreenActive(true)

        initEmojiPopup()

        // Puts audio into communication mode on the loudspeaker for the whole stay; leaveRoom
        // restores normal mode.
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager?.isSpeakerphoneOn = true
        audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager?.getStreamVolume(AudioManager.MODE_NORMAL)
        // setupRoom runs now only if RECORD_AUDIO is already granted; otherwise it waits for the
        // permission result.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                audioPermissionRequestCode
            )
        } else setupRoom()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant for this request code runs setupRoom. A denial or an empty result, such as
        // a cancelled prompt, shows a toast and leaves the screen with the room never set up.
        if (requestCode == audioPermissionRequestCode && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) setupRoom()
        else showToast("Please enable AUDIO permission for voice calls", Toast.LENGTH_SHORT, Gravity.CENTER)
    }

    /**
     * Stops the ping loop and any pending out-of-coins runnable when the activity is destroyed
     * without going through leaveRoom.
     */
    override fun onDestroy() {
        pingHandler.removeCallbacksAndMessages(null)
        coinsHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Static accessors that let code outside the class, given a NewRoomActivity, reach its private
     * stomp view model and loading dialog.
     */
    companion object {
        fun stompViewModel(activity: NewRoomActivity) = activity.stompRoomViewModel
        fun loader(activity: NewRoomActivity) = activity.loadingDialog
    }
}
