/*
 * Runs a live audio room screen: onCreate sets up audio routing and asks for the microphone
 * permission, and once it is granted initCallSession wires the chat list, the speaker grid, the
 * coin balance and every LiveData stream of the room view model. The roomType value in the session
 * component chooses the creator or joiner setup, and it is switched whenever the user becomes a
 * speaker or stops being one. Three handlers hold delayed work: the out-of-coins action, the ping
 * loop and the admin-left dialog. Both leaveRoom and onDestroy clear all three. Most dialogs share
 * the one dialog field that onBackPressed checks, and companion forwarders let helper classes
 * reach private members.
 */
package com.velvitix.android.view.activities

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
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
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.BuildConfig
import com.velvitix.android.R
import app.transactions.GiftCoinsResponse
import app.follow.FollowResponse
import app.network.room.JoinSpeaker
import app.room.model.SendCoinRequest
import app.room.model.SendCoinResponse
import app.model.room.HostGiftCoinTimerData
import app.model.room.RoomMuteStatus
import app.room.request.MuteSpeakerRequest
import com.velvitix.android.notification.BluetoothConnectionReceiver
import app.feed.adapter.ChatAdapter
import app.feed.adapter.JoinRoomUserAdapter
import app.feed.adapter.SpeakerAdapter
import com.velvitix.android.utils_new.CallAudioController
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
import com.velvitix.android.utils_new.isSubscriptionActive
import com.velvitix.android.utils_new.livedata.UserCoinsPrefLiveData
import com.velvitix.android.utils_new.setUpdatedCoins
import com.velvitix.android.utils_new.shareImageOrText
import com.velvitix.android.utils_new.showEarnMoreCoinsDialog
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.showToast
import com.velvitix.android.view.activities.coins_block.PlansAndSubscriptionActivity
import app.viewmodel.CustomWebSocketViewModel
import app.viewmodel.RoomViewModel2
import com.vanniktech.emoji.EmojiPopup

import java.util.Timer

import kotlinx.android.synthetic.main.activity_room.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

class RoomActivity : BaseActivity() {
    /**
     * The end-room, leave, reported, thanks and final-gift dialogs all share this slot, so only
     * the most recently shown one can be reached through it. onBackPressed and the ADMIN_JOIN_ROOM
     * event act on whichever one it holds.
     */
    private var dialog: Dialog? = null
    /**
     * Cancelled together with every hostTimer in countDownTimers when the admin removes this user
     * and when the room is left.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Cleared by cancelTimer, which also wipes the session's room data.
     */
    private var timer: Timer? = null
    /**
     * The coin threshold for the current role. setupJoinerRoom sets it (default 3) or
     * setupCreatorRoom sets it (default 6), and it is compared with the balance in the coin
     * observer and in hasEnoughCoins. If neither setup runs it stays 0.
     */
    private var requiredCoins = 0
    /**
     * Seeded from the session in initCallSession before setupCreatorRoom compares it. Afterwards
     * it changes only when a gift succeeds.
     */
    private var coinsBalance = 0L
    /**
     * Set to true only by setupCreatorRoom after it connects. It decides which out-of-coins branch
     * runs and whether a co-speaker invite opens the share sheet.
     */
    private var isCallStarted = false
    /**
     * Flipped by the Bluetooth SCO observer so that the speakerphone is switched on only on
     * alternate emissions. See the trace in setupSpeakingNowList.
     */
    private var isSpeakerphoneEnabled = false
    /**
     * The first speak request is sent at once. Every later one goes out after a one-second loader.
     */
    private var hasAlreadyJoined = false
    private var speakersAdapter: SpeakerAdapter? = null
    private var audioManager: AudioManager? = null

    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Matched against the request code in onRequestPermissionsResult, so that only this permission
     * request starts the call session.
     */
    private val recordAudioRequestCode = 420

    /**
     * Declared internal and exposed through the companion, so that the listener and observer
     * classes used in showUserDetails can drive the same instance. It is created on first access
     * and scoped to this activity.
     */
    internal val roomViewModel: RoomViewModel2 by lazy {
        ViewModelProvider(this).get(RoomViewModel2::class.java)
    }

    /**
     * Supplies the connected flag that hides the joiner loader. It is initialised with the ticket
     * from observeRoomResponse and left through leaveSession.
     */
    private val coinsViewModel: CustomWebSocketViewModel by lazy {
        ViewModelProvider(this).get(CustomWebSocketViewModel::class.java)
    }

    /**
     * Registered for SCO audio state changes in initCallSession. leaveRoom and onDestroy both
     * unregister it inside try, because unregistering a receiver that is not registered throws.
     */
    private val receiver = BluetoothConnectionReceiver()
    private val loadingHelper by lazy {
        LoadingDialog(this)
    }
    /**
     * Every hostTimer in this list is cancelled when the admin removes the user or when the room
     * is left.
     */
    private var countDownTimers = arrayListOf<HostGiftCoinTimerData>()
    /**
     * Replayed through setUserMuted each time the joined stream emits true, so that stored mute
     * states are applied to the speaker list.
     */
    private var pendingSpeakerUpdates = arrayListOf<RoomMuteStatus>()

    /**
     * Holds the five-second admin-left runnable, so that an ADMIN_JOIN_ROOM event can cancel it
     * before the end-room dialog appears.
     */
    private val uiHandlerForTimer: Handler by lazy {
        Handler()
    }

    /**
     * Holds the pending out-of-coins action, so a newer balance update replaces it.
     */
    private val coinsHandler: Handler by lazy {
        Handler()
    }

    /**
     * Holds the repeating ping runnable.
     */
    private val pingHandler: Handler by lazy {
        Handler()
    }

    /**
     * Chat rows are bound through Glide. The click callback ignores both of its arguments, and the
     * list comes from getChatMessages.
     */
    private val messageAdapter by lazy {
        ChatAdapter(Glide.with(this), this) { _, _ ->
        }
    }

    /**
     * Tapping a joined user opens the details sheet, except when the user tapped is the signed-in
     * user. When the session has no Glide signature, a fixed fallback string is passed instead.
     */
    private val adapter by lazy {
        JoinRoomUserAdapter(
            Glide.with(this),
            this,
            ServiceLocator.sessionComponent.glideSignature ?: "c_t"
        ) { joinedUser ->
            if (ServiceLocator.sessionComponent.onboardingData?.userData?.id != joinedUser.userId) {
                showUserDetails(joinedUser.userId)
            }
        }
    }

    /**
     * Runs only after RECORD_AUDIO is granted, either directly from onCreate or from the
     * permission result. The order matters: the balance is seeded before the role setup reads it,
     * and the role setup sets requiredCoins and isCallStarted before setupSpeakingNowList hands
     * isCallStarted to the adapter.
     */
    private fun initCallSession() {
        registerReceiver(receiver, IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED))
        // A missing coins record counts as a balance of 0, so a creator with no record fails the
        // check in setupCreatorRoom.
        coinsBalance = ServiceLocator.sessionComponent.userCoinsData?.coins_balance ?: 0L

        // When there is no user id, a fixed fallback string is passed instead.
        CoinsRepository.listenForCoins(
            ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "-1"
        )

        // With reverse layout on, adapter position 0 sits at the bottom of the list, which is
        // where the chat observer scrolls after each submit.
        val linearLayoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, true)
        linearLayoutManager.stackFromEnd = true
        rv_roomActivity_message.layoutManager = linearLayoutManager
        rv_roomActivity_message.adapter = messageAdapter

        // A value matching neither event skips both setups, so requiredCoins stays 0 and no
        // connection is opened from here.
        val roomAction = ServiceLocator.sessionComponent.roomType

        if (roomAction == RoomAction.CREATE_ROOM.event) {
            setupCreatorRoom()
        } else if (roomAction == RoomAction.JOIN_ROOM.event) {
            setupJoinerRoom()
        }

        // Kotlin templates print null as text, so a missing room name shows up literally in the
        // title.
        tv_roomActivity_title.text = "${ServiceLocator.sessionComponent.getRoomsData()?.createdName}'s Room"
        tv_roomActivity_coin.setUpdatedCoins(ServiceLocator.sessionComponent.userCoinsData)

        setupShareButtons()

        iv_roomActivity_back.setOnClickListener {
            onBackPressed()
        }
        observeViewModel()

        // A selected button means muted. The local microphone is muted first, then the server is
        // told, then the local speaker list is updated.
        bt_roomActivity_mute.setOnClickListener {
            it.isSelected = !it.isSelected
            audioManager?.isMicrophoneMute = it.isSelected
            // The signed-in user is both the target, in the second argument, and the actor, in the
            // third. This is the same argument order the speaker-action mute button uses with
            // another user's id.
            roomViewModel.sendMuteUser(
                MuteSpeakerRequest(
                    it.isSelected,
                    ServiceLocator.sessionComponent.onboardingData?.userData?.id,
                    ServiceLocator.sessionComponent.onboardingData?.userData?.id,
                    ServiceLocator.sessionComponent.getRoomsData()?.roomId
                )
            )
            roomViewModel.setUserMuted(
                ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "",
                it.isSelected
            )
        }
        imageView_roomActivity_sendMessage.setOnClickListener {
            // The blank check already covers the empty check. A message made only of whitespace is
            // neither sent nor cleared.
            if (!editText_roomActivity_messageText.text.isNullOrEmpty() && !editText_roomActivity_messageText.text.isNullOrBlank()) {
                roomViewModel.sendMessage(editText_roomActivity_messageText.text.toString())
                editText_roomActivity_messageText.setText("")
                hideKeyboard(cLayout_roomActivity_parent)
            }
        }

        setupSpeakingNowList()

        // Watches the coins record stored under the user_coins_data preference key, so balance
        // changes made anywhere in the app reach this screen.
        val userCoinsPrefLiveData = UserCoinsPrefLiveData(
            ServiceLocator.sessionComponent.userPrefs,
            "user_coins_data"
        )
        // Every emission refreshes the coin label. A balance below requiredCoins drops any earlier
        // pending action and posts a new one 50 seconds later, so only the latest low update
        // counts. An update at or above the threshold posts nothing and leaves an already pending
        // action in place. Example: with requiredCoins 6 and a balance of 4, the action fires 50
        // seconds after that update.
        userCoinsPrefLiveData.observe(this, Observer { userCoinsData ->
            tv_roomActivity_coin.setUpdatedCoins(userCoinsData)
            if (isCallStarted) {
                // A null coins record or balance throws at the !! check, so this observer expects
                // a non-null value whenever it fires.
                if (userCoinsData?.coins_balance!! < requiredCoins) {
                    val handler = coinsHandler
                    handler.removeCallbacksAndMessages(null)
                    // During a started call the action logs the event, moves the user to the
                    // audience and disconnects. It shows the coins dialog only while the root
                    // layout is on screen.
                    handler.postDelayed({
                        ServiceLocator.appComponent.logEvent("out_of_coins_at_call", null)
                        roomViewModel.sendGoIntoAudience()
                        roomViewModel.disconnect()
                        if (cLayout_roomActivity_parent.isShown) {
                            showCoinsOverDialog()
                        }
                    }, 50 * 1000L)
                }
            } else {
                if (userCoinsData?.coins_balance!! < requiredCoins) {
                    val handler = coinsHandler
                    handler.removeCallbacksAndMessages(null)
                    // Outside a started call the dialog comes before the move to the audience. The
                    // dialog itself leaves the coin session and disconnects.
                    handler.postDelayed({
                        ServiceLocator.appComponent.logEvent("out_of_coins_at_call", null)
                        if (cLayout_roomActivity_parent.isShown) {
                            showCoinsOverDialog()
                        }
                        roomViewModel.sendGoIntoAudience()
                    }, 50 * 1000L)
                }
            }
        })

        // Checked means private. Each toggle sends a fresh request and attaches a new observer to
        // the LiveData it returns.
        sw_roomActivity_room.setOnCheckedChangeListener { _, isChecked ->

            val roomRequest = mapOf("room_id" to ServiceLocator.sessionComponent.getRoomsData()?.roomId, "status" to isChecked)
            // This unchecked cast lets the nullable room id travel inside a Map<String, Any>.
            val response = roomViewModel.sendRoomRequest(roomRequest as Map<String, Any>)

            response.observe(this, Observer {
                it?.response?.let { resp ->
                    if ((resp as FollowResponse).success) {
                        if (isChecked) {
                            showToast("Your Room is now private")
                        } else {
                            showToast("Your Room is now public")
                        }
                    }
                }
            })
        }
    }

    /**
     * The emoji button swaps between the emoji icon and the keyboard icon as the popup hides and
     * shows. Any exception during setup is swallowed, which leaves the button without a click
     * listener.
     */
    private fun setupEmojiPicker() {
        try {
            val popup = EmojiPopup.Builder.fromRootView(cLayout_roomActivity_parent)
            popup.setOnEmojiPopupDismissListener {
                imageView_roomActivity_emoji.setImageDrawable(
                    ContextCompat.getDrawable(
                        this, R.drawable.ic_insert_emoticon_grey
                    )
                )
            }
            popup.setOnEmojiPopupShownListener {
                imageView_roomActivity_emoji.setImageDrawable(
                    ContextCompat.getDrawable(
                        this, R.drawable.ic_keyboard
                    )
                )
            }
            val emojiPopup = popup.build(editText_roomActivity_messageText)

            imageView_roomActivity_emoji.setOnClickListener {
                emojiPopup.toggle()
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * The joiner loader stays visible until the coins view model reports it is connected. The
     * privacy switch and status banner are hidden, and unlike the creator path no heartbeat is
     * started.
     */
    private fun setupJoinerRoom() {
        layout_room_loader.visibility = View.VISIBLE
        sw_roomActivity_room.visibility = View.GONE
        layout_roomActivity_status.visibility = View.GONE
        val versionResponse = ServiceLocator.sessionComponent.checkAppVersion
        // When the version response lacks a speaker deduction, 3 coins are required.
        requiredCoins = versionResponse?.roomSpeakerCoinDeduct ?: 3
        roomViewModel.connectStomp(this)
    }

    private fun observeViewModel() {
        // Each new chat list replaces the adapter contents, and the view then jumps to position 0
        // at the bottom.
        roomViewModel.getChatMessages().observe(this, Observer {
            messageAdapter.submitList(it)
            rv_roomActivity_message.scrollToPosition(0)
        })

        // Every true emission calls observeRoomResponse, which adds another observer on the socket
        // status stream.
        roomViewModel.getSelfJoinedLiveData().observe(this, Observer { ended ->
            if (ended) {
                observeRoomResponse()
            }
        })

        // The loader is hidden only on true. A false emission leaves it as it is.
        coinsViewModel.connected.observe(this, Observer {
            if (it) {
                layout_room_loader.visibility = View.GONE
            }
        })

        roomViewModel.getCoSpeakerDataList().observe(this, Observer { coSpeakerList ->
            speakersAdapter?.submitList(coSpeakerList)
        })

        // When the signed-in user becomes a speaker, roomType switches to the creator event. Later
        // detail sheets and speak requests then take creator paths, and the current button state
        // is pushed into the speaker list.
        roomViewModel.getSpeakerLiveData().observe(this, Observer {
            if (it.userId == ServiceLocator.sessionComponent.onboardingData?.userData?.id) {
                ServiceLocator.sessionComponent.roomType = RoomAction.CREATE_ROOM.event
                setMuteVisibility(View.VISIBLE)
                roomViewModel.setUserMuted(it.userId ?: "", bt_roomActivity_mute.isSelected)
            }
        })

        // Gifts sent by the signed-in user are skipped. Gifts received by the user get the admin
        // toast, and gifts between other people get the general toast.
        roomViewModel.getSendCoinSuccessLiveData().observe(this, Observer {
            if (it.userId != ServiceLocator.sessionComponent.onboardingData?.userData?.id) {
                if (it.toUserId == ServiceLocator.sessionComponent.onboardingData?.userData?.id) {
                    showAdminGiftToast(it)
                } else {
                    showGiftCoinsToast(it)
                }
            }
        })

        // Only a change that targets the signed-in user syncs the button and the microphone. The
        // speaker list is updated for every user.
        roomViewModel.getMuteUserLiveData().observe(this, Observer { muteSpeakerResponse ->
            if (muteSpeakerResponse.userId == ServiceLocator.sessionComponent.onboardingData?.userData?.id) {
                bt_roomActivity_mute.isSelected = muteSpeakerResponse.mute
                audioManager?.isMicrophoneMute = muteSpeakerResponse.mute
            }
            roomViewModel.setUserMuted(muteSpeakerResponse.userId ?: "", muteSpeakerResponse.mute)
        })

        // Reverses the speaker promotion for the signed-in user: the mute button is hidden and
        // roomType returns to the joiner event.
        roomViewModel.getCoinFinishLiveData().observe(this, Observer {
            if (it == ServiceLocator.sessionComponent.onboardingData?.userData?.id) {
                setMuteVisibility()
                ServiceLocator.sessionComponent.roomType = RoomAction.JOIN_ROOM.event
            }
        })

        // Connection states: 0 error, 3 reconnecting, 2 and 1 hide the banner
        roomViewModel.getConnectionStateLiveData().observe(this, Observer {
            // State 3 calls leaveRoom right away, so the reconnecting banner shows only while the
            // activity finishes. Any value not listed raises a Disconnected snackbar.
            when (it) {
                0 -> {
                    tv_roomActivity_connection.visibility = View.VISIBLE
                    // resources.getColor is the older call that takes no theme.
                    tv_roomActivity_connection.setBackgroundColor(resources.getColor(R.color.color_red))
                    tv_roomActivity_connection.text = "Error"
                }

                3 -> {
                    tv_roomActivity_connection.visibility = View.VISIBLE
                    tv_roomActivity_connection.setBackgroundColor(resources.getColor(R.color.transparent_black))
                    tv_roomActivity_connection.text = "Reconnecting..."
                    leaveRoom()
                }

                2 -> {
                    tv_roomActivity_connection.visibility = View.GONE
                }

                1 -> {
                    tv_roomActivity_connection.visibility = View.GONE
                }

                else -> {
                    cLayout_roomActivity_parent.showSnackbar("Disconnected", Snackbar.LENGTH_SHORT)
                }
            }
        })

        roomViewModel.getEventLiveData().observe(this, Observer { adminEvent ->
            if (adminEvent == AdminEvent.ADMIN_JOIN_ROOM.event) {
                // Cancels a pending admin-left dialog and dismisses whatever shared dialog is
                // currently showing.
                uiHandlerForTimer.removeCallbacksAndMessages(null)
                if (dialog != null && dialog?.isShowing!!) {
                    dialog?.dismiss()
                }
            } else if (adminEvent == AdminEvent.ADMIN_LEFT.event) {
                // Waits five seconds so that an admin who rejoins cancels this. The end-room
                // dialog appears only if the room layout is still on screen by then.
                uiHandlerForTimer.postDelayed({
                    if (constraintLayout_roomActivity.isShown) {
                        showEndRoomDialog(
                            getString(
                                R.string.no_speakers_left_in_this_room_please_create_a_new_room_or_join_another,
                                ServiceLocator.sessionComponent.getRoomsData()?.createdName
                            )
                        )
                    }
                }, 5000)
            } else if (adminEvent == AdminEvent.ADMIN_REMOVE.event) {
                // When the layout is not on screen this event does nothing, so timers keep running
                // and the connection stays open.
                if (constraintLayout_roomActivity.isShown) {
                    showEndRoomDialog(getString(R.string.the_admin_has_removed_you_create_a_new_room_or_join_another))
                    countDownTimer?.cancel()
                    countDownTimers.forEach {
                        it.hostTimer?.cancel()
                    }
                    // cancelTimer also clears the session's room data before the disconnect.
                    cancelTimer()
                    roomViewModel.disconnect()
                }
            } else if (adminEvent == AdminEvent.ADMIN_REMOVE_FROM_SPEAKER.event) {
                showToast(
                    getString(R.string.you_can_not_be_the_speaker_as_the_admin_has_removed_you),
                    Toast.LENGTH_SHORT,
                    Gravity.CENTER
                )
            }
        })

        // The block flag decides whether dismissing the reported dialog also closes the task.
        roomViewModel.getReportAckLiveData().observe(this, Observer {
            if (constraintLayout_roomActivity.isShown) {
                showUserReportedDialog(it.block)
            }
        })

        // A true emission reapplies every stored mute state.
        roomViewModel.getJoinedLiveData().observe(this, Observer {
            if (it) {
                pendingSpeakerUpdates.forEach { pending ->
                    roomViewModel.setUserMuted(pending.userId ?: "", pending.muteStatus)
                }
            }
        })
    }

    /**
     * The speaker grid has four columns.
     */
    private fun setupSpeakingNowList() {
        rv_roomActivity_speakingNowList.layoutManager = GridLayoutManager(this, 4)

        // Tapping a speaker other than the signed-in user opens the details sheet in speaker mode
        // and passes along that speaker's admin flag.
        val speakerListener: (JoinSpeaker) -> Unit = { speaker ->
            if (ServiceLocator.sessionComponent.onboardingData?.userData?.id != speaker.userId) {
                showUserDetails(speaker.userId, true, speaker.isAdmin)
            }
        }

        // True is a request to speak. It counts only in the joiner role and only with enough
        // coins, and when coins are short hasEnoughCoins shows its own dialog. False is a
        // co-speaker invite: a creator whose call has started gets the share sheet, and everyone
        // else gets a toast.
        val speakerRequestListener: (Boolean) -> Unit = { status ->
            if (status && ServiceLocator.sessionComponent.roomType == RoomAction.JOIN_ROOM.event) {
                if (hasEnoughCoins()) {
                    if (!hasAlreadyJoined) {
                        roomViewModel.becomeSpeaker(ServiceLocator.sessionComponent.onboardingData?.userData?.id)
                        hasAlreadyJoined = true
                    } else {
                        loadingHelper.showDialog(true)
                        // A new Handler is created on each tap, so every repeated tap posts its
                        // own becomeSpeaker call one second later.
                        val handler = Handler()
                        handler.removeCallbacksAndMessages(null)
                        handler.postDelayed({
                            loadingHelper.dismissDialog()
                            roomViewModel.becomeSpeaker(ServiceLocator.sessionComponent.onboardingData?.userData?.id)
                        }, 1000)

                    }
                }
            } else if (!status) {
                if (ServiceLocator.sessionComponent.roomType == RoomAction.CREATE_ROOM.event && isCallStarted) {
                    // The build flavor chooses one of two share strings. Both are filled with the
                    // creator name plus 's and the room id.
                    val message =
                        if (BuildConfig.FLAVOR == "velvitix") getString(
                            R.string.share_co_speaker_room_velvitix,
                            "${ServiceLocator.sessionComponent.getRoomsData()?.createdName}'s",
                            ServiceLocator.sessionComponent.getRoomsData()?.roomId
                        ) else getString(
                            R.string.share_co_speaker_room_ng,
                            "${ServiceLocator.sessionComponent.getRoomsData()?.createdName}'s",
                            ServiceLocator.sessionComponent.getRoomsData()?.roomId
                        )
                    showShareSheet(this, Uri.EMPTY, message, true)
                } else {
                    showToast("Only admin can add the co-speaker.", Toast.LENGTH_SHORT, Gravity.CENTER)
                }
            }
        }

        // isCallStarted is passed by value. initCallSession has already run the role setup, so a
        // creator with enough coins passes true and a joiner passes false, and later changes never
        // reach the adapter.
        speakersAdapter = SpeakerAdapter(
            Glide.with(this@RoomActivity),
            this@RoomActivity,
            ServiceLocator.sessionComponent.glideSignature ?: "c_t",
            isCallStarted,
            speakerListener,
            speakerRequestListener
        )
        rv_roomActivity_speakingNowList.adapter = speakersAdapter
        // Trace from a false flag: an emission of false turns the speakerphone on and sets the
        // flag; the next false only clears the flag; an emission of true only clears the flag and
        // never switches the speakerphone off here.
        BluetoothConnectionReceiver.scoConnected.observe(this, Observer { bluetoothConnected ->
            if (isSpeakerphoneEnabled || bluetoothConnected) {
                isSpeakerphoneEnabled = false
            } else {
                audioManager?.isSpeakerphoneOn = !bluetoothConnected
                isSpeakerphoneEnabled = true
            }
        })
    }

    /**
     * This is the single teardown path, reached from back navigation, the end-room and coins
     * dialogs, connection state 3 and the companion. The task is asked to finish early, but the
     * method still runs to the end.
     */
    private fun leaveRoom() {
        CallAudioController.disableBluetoothSco()
        try {
            // Unregistering again in onDestroy is guarded for the same reason.
            unregisterReceiver(receiver)
        } catch (e: Exception) {
            finishAndRemoveTask()
        } finally {
            finishAndRemoveTask()
        }
        coinsViewModel.leaveSession()
        // Puts the audio routing back the way onCreate changed it, so that normal mode is restored
        // after the call.
        audioManager?.isSpeakerphoneOn = false
        audioManager?.isMicrophoneMute = false
        audioManager?.mode = AudioManager.MODE_NORMAL
        // Clearing the room data comes before cancelTimer, which clears it again.
        ServiceLocator.sessionComponent.setRoomsData(null)
        ServiceLocator.appComponent.logEvent("leave_rooms", null)
        countDownTimer?.cancel()
        countDownTimers.forEach {
            it.hostTimer?.cancel()
        }
        cancelTimer()
        roomViewModel.disconnect()
        // Clearing all three handlers stops the ping loop and any pending coins or admin-left
        // runnable from running after the activity has gone.
        uiHandlerForTimer.removeCallbacksAndMessages(null)
        coinsHandler.removeCallbacksAndMessages(null)
        pingHandler.removeCallbacksAndMessages(null)
        dialog?.dismiss()
        finish()
    }

    /**
     * Clears the handlers even when leaveRoom never ran, so delayed runnables do not touch views
     * after destruction.
     */
    override fun onDestroy() {
        try {
            unregisterReceiver(receiver)
        } catch (e: Exception) {
        }
        coinsHandler.removeCallbacksAndMessages(null)
        pingHandler.removeCallbacksAndMessages(null)
        uiHandlerForTimer.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Shows a toast with a custom layout for a gift sent to the signed-in user. The amount shown
     * is half the amount sent, rounded down: 200 sent shows 100, and 101 sent shows 50.
     */
    private fun showAdminGiftToast(response: SendCoinResponse) {
        val inflater = layoutInflater
        val layout = inflater.inflate(
            R.layout.dialog_receive_coins,
            findViewById<ViewGroup>(R.id.cv_toast_admin_coins)
        )

        val message = "Your have received <font color=\"#EF476F\"><bold>${(response.amount * 0.5F).toInt()}</bold></font> coins as a gift."

        val text = layout.findViewById<TextView>(R.id.tv_received_gift)
        text.text = Html.fromHtml(message)

        val coinsImage = layout.findViewById<AppCompatImageView>(R.id.iv_received_gift_coins)
        // Only the four gift amounts pick an image. Any other amount keeps the layout's default
        // image.
        when (response.amount) {
            100 -> {
                coinsImage.setImageResource(R.drawable.gift_rose)
            }
            200 -> {
                coinsImage.setImageResource(R.drawable.gift_teddy)
            }
            500 -> {
                coinsImage.setImageResource(R.drawable.gift_ring)
            }
            1000 -> {
                coinsImage.setImageResource(R.drawable.gift_palace)
            }
        }
        // The toast uses the application context, so it can outlive this activity's window.
        val toast = Toast(applicationContext)
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
        toast.show()
    }

    /**
     * Announces a gift between two other users, showing only their first names and half the
     * amount. For example, 500 sent shows 250.
     */
    private fun showGiftCoinsToast(response: SendCoinResponse) {
        val inflater = layoutInflater
        val layout = inflater.inflate(
            R.layout.layout_toast_receive_coins,
            findViewById<ViewGroup>(R.id.layout_toast_coins)
        )

        val message =
            "<font color=\"#EF476F\">${response.name?.getFirstName()}</font> has gifted <font color=\"#F2C94C\">${response.toUserName?.getFirstName()}</font> ${(response.amount * 0.5F).toInt()} coins"

        val text = layout.findViewById<TextView>(R.id.tv_received_gift_coin)
        text.text = Html.fromHtml(message)

        val coinsImage = layout.findViewById<AppCompatImageView>(R.id.iv_receivedGiftToast_coins)
        when (response.amount) {
            100 -> {
                coinsImage.setImageResource(R.drawable.gift_rose)
            }
            200 -> {
                coinsImage.setImageResource(R.drawable.gift_teddy)
            }
            500 -> {
                coinsImage.setImageResource(R.drawable.gift_ring)
            }
            1000 -> {
                coinsImage.setImageResource(R.drawable.gift_palace)
            }
        }

        val toast = Toast(applicationContext)
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
        toast.show()
    }

    /**
     * The first ping goes out after 10 seconds. The runnable then reposts itself every 10 seconds
     * until pingHandler is cleared, and calling this again restarts the loop with a single chain.
     */
    private fun startHeartbeat() {
        val heartbeatInterval = 10 * 1000L
        val heartbeatHandler = pingHandler
        heartbeatHandler.removeCallbacksAndMessages(null)
        heartbeatHandler.postDelayed(object : Runnable {
            override fun run() {
                roomViewModel.sendPingPong()
                heartbeatHandler.postDelayed(this, heartbeatInterval)
            }
        }, heartbeatInterval)
    }

    /**
     * When none of the five listed packages is installed, the text goes straight to
     * shareImageOrText with an empty package and the default image argument. Otherwise a bottom
     * sheet shows one icon for each installed package, plus a more-options row that passes an
     * empty package.
     */
    private fun showShareSheet(context: Context, uri: Uri, shareText: String, image: Boolean) {
        val applicationIds: ArrayList<String> =
            ArrayList(
                arrayListOf(
                    "com.twitter.android",
                    "com.instagram.android",
                    "com.facebook.katana",
                    "com.facebook.orca",
                    "com.whatsapp"
                )
            )

        // This list is used only to test whether it is empty. Each icon below checks its own
        // package again.
        val activeApps: ArrayList<String> = arrayListOf()
        for (packageName in applicationIds) {
            if (isPackageInstalled(packageName, context.packageManager)) {
                activeApps.add(packageName)
            }
        }

        if (activeApps.isNotEmpty()) {
            // The view is inflated without a parent, so the bottom sheet decides its layout
            // parameters.
            val view = layoutInflater.inflate(R.layout.share_velvitix_co_speaker_bottom_sheet, null)
            val bottomSheetMoreOptions =
                BottomSheetDialog(context)
            if (view != null) {
                bottomSheetMoreOptions.setContentView(view)
            }
            if (isPackageInstalled("com.twitter.android", context.packageManager)) {
                view?.findViewById<AppCompatImageView>(R.id.imageView_shareBottomSheet_twitter)?.let {
                    it.visibility = View.VISIBLE
                    it.setOnClickListener {
                        bottomSheetMoreOptions.dismiss()
                        shareImageOrText(context, "com.twitter.android", uri, shareText, image)
                    }
                }
            }

            if (isPackageInstalled("com.instagram.android", context.packageManager)) {
                view?.findViewById<AppCompatImageView>(R.id.imageView_shareBottomSheet_instagram)?.let {
                    it.visibility = View.VISIBLE
                    it.setOnClickListener {
                        bottomSheetMoreOptions.dismiss()
                        shareImageOrText(context, "com.instagram.android", uri, shareText, image)
                    }
                }
            }
            if (isPackageInstalled("com.facebook.katana", (context.packageManager))) {
                view?.findViewById<AppCompatImageView>(R.id.imageView_shareBottomSheet_facebook)?.let {
                    it.visibility = View.VISIBLE
                    it.setOnClickListener {
                        bottomSheetMoreOptions.dismiss()
                        shareImageOrText(context, "com.facebook.katana", uri, shareText, image)
                    }
                }
            }

            if (isPackageInstalled("com.facebook.orca", (context.packageManager))) {
                view?.findViewById<AppCompatImageView>(R.id.imageView_shareBottomSheet_messenger)?.let {
                    it.visibility = View.VISIBLE
                    it.setOnClickListener {
                        bottomSheetMoreOptions.dismiss()
                        shareImageOrText(context, "com.facebook.orca", uri, shareText, image)
                    }
                }
            }

            if (isPackageInstalled("com.whatsapp", (context.packageManager))) {
                view?.findViewById<AppCompatImageView>(R.id.imageView_shareBottomSheet_whatsapp)?.let {
                    it.visibility = View.VISIBLE
                    it.setOnClickListener {
                        bottomSheetMoreOptions.dismiss()
                        shareImageOrText(context, "com.whatsapp", uri, shareText, image)
                    }
                }
            }

            view?.findViewById<LinearLayout>(R.id.layout_shareBottomSheet_more_options)?.setOnClickListener {
                bottomSheetMoreOptions.dismiss()
                shareImageOrText(context, "", uri, shareText, image)
            }
            bottomSheetMoreOptions.show()
        } else {
            // This fallback leaves out the image argument, so whatever default shareImageOrText
            // declares applies.
            shareImageOrText(context, "", uri, shareText)
        }
    }

    /**
     * Only two packages gate the whole block. The messenger icon checks a third package that is
     * not in that list, so it appears only when that package and at least one gated package are
     * installed.
     */
    private fun setupShareButtons() {
        val applicationIds: ArrayList<String> =
            ArrayList(arrayListOf("com.facebook.katana", "com.whatsapp"))

        val activeApps: ArrayList<String> = arrayListOf()
        for (packageName in applicationIds) {
            if (isPackageInstalled(packageName, packageManager)) {
                activeApps.add(packageName)
            }
        }

        if (activeApps.isNotEmpty()) {
            if (isPackageInstalled("com.facebook.katana", packageManager)) {
                iv_watch_and_chat_faceBook.visibility = View.VISIBLE
                iv_watch_and_chat_faceBook.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        shareImageOrText(
                            this@RoomActivity, "com.facebook.katana",
                            Uri.EMPTY,
                            getString(
                                R.string.share_room,
                                "${ServiceLocator.sessionComponent.getRoomsData()?.createdName}'s"
                            ),
                            true
                        )
                    }
                })
            }

            if (isPackageInstalled("com.facebook.orca", packageManager)) {
                iv_watch_and_chat_messenger.visibility = View.VISIBLE
                iv_watch_and_chat_messenger.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        shareImageOrText(
                            this@RoomActivity, "com.facebook.orca",
                            Uri.EMPTY,
                            getString(
                                R.string.share_room,
                                "${ServiceLocator.sessionComponent.getRoomsData()?.createdName}'s"
                            ),
                            true
                        )
                    }
                })
            }

            if (isPackageInstalled("com.whatsapp", packageManager)) {
                iv_watch_and_chat_whatsapp.visibility = View.VISIBLE
                iv_watch_and_chat_whatsapp.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        shareImageOrText(
                            this@RoomActivity, "com.whatsapp",
                            Uri.EMPTY,
                            getString(
                                R.string.share_room,
                                "${ServiceLocator.sessionComponent.getRoomsData()?.createdName}'s"
                            ),
                            true
                        )
                    }
                })
            }
        }

        // Copy-link is wired regardless of which packages are installed. It copies the same share
        // text the other buttons send.
        iv_watch_and_chat_copylink.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@RoomActivity.copyLinkToClipboard(
                    getString(
                        R.string.share_room,
                        "${ServiceLocator.sessionComponent.getRoomsData()?.createdName}'s"
                    )
                )
                Toast.makeText(
                    this@RoomActivity, getString(R.string.share_profile_link_copied), Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    /**
     * Reads the session balance, not the coinsBalance field, and shows the coins dialog as a side
     * effect when it returns false. With requiredCoins 3, a balance of 2 returns false and a
     * balance of 3 returns true. A missing balance counts as 0.
     */
    private fun hasEnoughCoins(): Boolean {
        if (requiredCoins.toLong() <= (ServiceLocator.sessionComponent.userCoinsData?.coins_balance
                ?: 0L)
        ) {
            return true
        }
        // This dialog is local and not stored in the dialog field, so onBackPressed and admin
        // events do not see it.
        val dialog = Dialog(this).apply {
            setContentView(R.layout.dialog_coins_over)
        }
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)
        dialog.findViewById<Button>(R.id.dialog_btn_buy_coins)
            .setOnClickListener {
                startActivity(Intent(this, PlansAndSubscriptionActivity::class.java))
                dialog.dismiss()
            }
        val btnEarnMoreCoins = dialog.findViewById<Button>(R.id.dialog_btn_earn_more_coins)
        if (btnEarnMoreCoins != null) {
            // The earn-more button shows only when isPhilippines() returns true.
            if (isPhilippines()) {
                btnEarnMoreCoins.visibility = View.VISIBLE
                btnEarnMoreCoins.setOnClickListener {
                    showEarnMoreCoinsDialog()
                    dialog.dismiss()
                }
            } else {
                btnEarnMoreCoins.visibility = View.GONE
            }
        }
        dialog.show()
        return false
    }

    /**
     * Cannot be cancelled, so the exit button is the only way out, and it goes through leaveRoom.
     * It is stored in the shared field so that ADMIN_JOIN_ROOM can dismiss it.
     */
    private fun showEndRoomDialog(message: String) {
        dialog = Dialog(this@RoomActivity).apply {
            setContentView(R.layout.dialog_end_room)
            setCancelable(false)
        }
        dialog?.findViewById<TextView>(R.id.textView_participants_title)?.let {
            it.text = message
        }
        dialog?.findViewById<AppCompatButton>(R.id.button_roomExit)?.let {
            it.setOnClickListener {
                leaveRoom()
            }
        }
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.show()
    }

    /**
     * Yes runs the supplied action. No dismisses the dialog and empties the shared field, so the
     * next back press asks again.
     */
    private fun showLeaveRoomsDialog(doLeave: () -> Unit) {
        dialog = Dialog(this@RoomActivity).apply {
            setContentView(R.layout.dialog_leave_rooms)
            setCancelable(true)
        }

        dialog?.findViewById<AppCompatButton>(R.id.button_leaveRooms_yes)?.let {
            it.setOnClickListener {
                doLeave.invoke()
            }
        }
        dialog?.findViewById<AppCompatButton>(R.id.button_leaveRooms_no)?.let {
            it.setOnClickListener {
                dialog?.dismiss()
                dialog = null
            }
        }
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.show()
    }

    override fun onBackPressed() {
        // When any shared dialog is open, back both dismisses it and leaves the room, and that
        // includes the report and thanks dialogs.
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
            leaveRoom()
        } else {
            showLeaveRoomsDialog { leaveRoom() }
        }
    }

    /**
     * A block flag of true closes the task straight from the button, without going through
     * leaveRoom.
     */
    private fun showUserReportedDialog(block: Boolean) {
        dialog = Dialog(this@RoomActivity).apply {
            setContentView(R.layout.dailog_user_reported)
            setCancelable(false)
        }
        dialog?.findViewById<AppCompatButton>(R.id.button_participants_sorry)?.let {
            it.setOnClickListener {
                dialog?.dismiss()
                dialog = null
                if (block) {
                    finishAndRemoveTask()
                }
            }
        }
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.show()
    }

    /**
     * Besides stopping the timer this also wipes the session's room data, so anything read
     * afterwards sees no room.
     */
    private fun cancelTimer() {
        timer?.cancel()
        timer = null
        ServiceLocator.sessionComponent.setRoomsData(null)
    }

    /**
     * Leaves the coin session and disconnects before showing anything. Back or an outside tap
     * cancels the dialog and leaves the room. Dismissing through a button does not count as a
     * cancel, so after buying the screen stays open while disconnected.
     */
    private fun showCoinsOverDialog() {
        coinsViewModel.leaveSession()
        roomViewModel.disconnect()
        val dialog = Dialog(this).apply {
            setContentView(R.layout.dialog_coins_over)
        }
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)
        dialog.findViewById<Button>(R.id.dialog_btn_buy_coins)
            .setOnClickListener {
                startActivity(Intent(this, PlansAndSubscriptionActivity::class.java))
                dialog.dismiss()
            }
        dialog.setOnCancelListener { leaveRoom() }
        val btnEarnMoreCoins = dialog.findViewById<Button>(R.id.dialog_btn_earn_more_coins)
        if (btnEarnMoreCoins != null) {
            if (isPhilippines()) {
                btnEarnMoreCoins.visibility = View.VISIBLE
                btnEarnMoreCoins.setOnClickListener {
                    showEarnMoreCoinsDialog()
                    dialog.dismiss()
                }
            } else {
                btnEarnMoreCoins.visibility = View.GONE
            }
        }
        dialog.show()
    }

    /**
     * The thanks button dismisses the dialog but keeps it in the shared field.
     */
    private fun showThanksReportingDialog() {
        dialog = Dialog(this@RoomActivity).apply {
            setContentView(R.layout.dailog_thanks_reporting)
            setCancelable(false)
        }
        dialog?.let { thanksDialog ->
            thanksDialog.findViewById<AppCompatButton>(R.id.button_participants_thanks)?.setOnClickListener {
                thanksDialog.dismiss()
            }
        }
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.show()
    }

    /**
     * The sheet opens with the loader visible and the content invisible until UserDetailsObserver
     * fills it. The admin flag shows gift and report. In the creator role, the user's own speaker
     * entry shows go-to-audience, another speaker shows remove and mute, and a non-speaker shows
     * kick-out. In the joiner role, follow always shows, chat request shows when showChatTab is
     * set, and report shows for speakers.
     */
    private fun showUserDetails(id: String?, isSpeaker: Boolean = false, isAdmin: Boolean = false) {
        val view = layoutInflater.inflate(R.layout.bottom_dialog_room_user_details, null)
        val userDetailsDialog = BottomSheetDialog(this)
        bottomSheetDialog = userDetailsDialog
        userDetailsDialog.setContentView(view)
        userDetailsDialog.findViewById<ConstraintLayout>(R.id.layout_inviteSpeaker_loader)?.visibility = View.VISIBLE
        userDetailsDialog.findViewById<ConstraintLayout>(R.id.layout_roomList_user)?.visibility = View.INVISIBLE

        if (isAdmin) {
            userDetailsDialog.findViewById<AppCompatButton>(R.id.bt_speakerAction_giftCoin)?.visibility = View.VISIBLE
            userDetailsDialog.findViewById<AppCompatImageView>(R.id.iv_speakerAction_report)?.visibility = View.VISIBLE
        } else if (RoomAction.CREATE_ROOM.event == ServiceLocator.sessionComponent.roomType) {
            if (isSpeaker) {
                userDetailsDialog.findViewById<LinearLayout>(R.id.layout_speakerAction)?.visibility = View.VISIBLE
                if (ServiceLocator.sessionComponent.onboardingData?.userData?.id == id) {
                    userDetailsDialog.findViewById<AppCompatButton>(R.id.bt_speakerAction_goToAudience)?.visibility = View.VISIBLE
                    userDetailsDialog.findViewById<AppCompatImageView>(R.id.iv_speakerAction_report)?.visibility = View.GONE
                    userDetailsDialog.findViewById<AppCompatButton>(R.id.bt_speakerAction_send_chat_request)?.visibility = View.GONE
                    userDetailsDialog.findViewById<AppCompatButton>(R.id.bt_speakerAction_follow_in)?.visibility = View.GONE
                } else {
                    // The work switches back to the main thread at once, so these views are shown
                    // on a later main-thread pass.
                    CoroutineScope(Dispatchers.IO).launch {
                        withContext(Dispatchers.Main) {
                            userDetailsDialog.findViewById<AppCompatButton>(R.id.bt_speakerAction_remove)?.visibility = View.VISIBLE
                            userDetailsDialog.findViewById<AppCompatImageButton>(R.id.bt_speakerAction_mute)?.visibility = View.VISIBLE
                        }
                    }
                }
            } else {
                CoroutineScope(Dispatchers.IO).launch {
                    withContext(Dispatchers.Main) {
                        userDetailsDialog.findViewById<AppCompatButton>(R.id.bt_speakerAction_kickOut)?.visibility = View.VISIBLE
                    }
                }
            }
        } else if (RoomAction.JOIN_ROOM.event == ServiceLocator.sessionComponent.roomType) {
            userDetailsDialog.findViewById<LinearLayout>(R.id.layout_speakerAction)?.visibility = View.VISIBLE
            userDetailsDialog.findViewById<AppCompatButton>(R.id.bt_speakerAction_follow_in)?.visibility = View.VISIBLE
            if (ServiceLocator.sessionComponent.checkAppVersion?.showChatTab == true) {
                userDetailsDialog.findViewById<AppCompatButton>(R.id.bt_speakerAction_send_chat_request)?.visibility = View.VISIBLE
            }
            if (isSpeaker) {
                userDetailsDialog.findViewById<AppCompatImageView>(R.id.iv_speakerAction_report)?.visibility = View.VISIBLE
            }
        }

        // Listeners are attached to every button whatever its visibility. Visibility alone decides
        // which actions the user can reach.
        userDetailsDialog.findViewById<AppCompatButton>(R.id.bt_speakerAction_kickOut)?.setOnClickListener {
            userDetailsDialog.dismiss()
            roomViewModel.sendRemoveSpeaker(id)
        }
        userDetailsDialog.findViewById<AppCompatButton>(R.id.bt_speakerAction_remove)?.setOnClickListener {
            userDetailsDialog.dismiss()
            roomViewModel.sendRemoveUserFromSpeaker(id)
        }
        userDetailsDialog.findViewById<AppCompatButton>(R.id.bt_speakerAction_giftCoin)?.setOnClickListener {
            userDetailsDialog.dismiss()
            showGiftCoinsSheet(id)
        }
        userDetailsDialog.findViewById<AppCompatButton>(R.id.bt_speakerAction_goToAudience)?.setOnClickListener {
            userDetailsDialog.dismiss()
            roomViewModel.sendGoIntoAudience()
        }
        // The state comes only from the button's selection, which starts unselected on each new
        // sheet regardless of the speaker's current mute state.
        userDetailsDialog.findViewById<AppCompatImageButton>(R.id.bt_speakerAction_mute)?.setOnClickListener { button ->
            button.isSelected = !button.isSelected
            roomViewModel.sendMuteUser(
                MuteSpeakerRequest(
                    button.isSelected,
                    id,
                    ServiceLocator.sessionComponent.onboardingData?.userData?.id,
                    ServiceLocator.sessionComponent.getRoomsData()?.roomId
                )
            )
        }
        // A missing id is passed as an empty string.
        userDetailsDialog.findViewById<AppCompatButton>(R.id.bt_speakerAction_send_chat_request)?.setOnClickListener(SendChatRequestClickListener(view, this, isAdmin, isSpeaker, id ?: ""))
        // While offline no details are requested, so the sheet still opens with its loader
        // showing.
        if (isOnline()) {
            roomViewModel.getFollowers(id).observe(this, UserDetailsObserver(userDetailsDialog, view, this, isAdmin, isSpeaker, id ?: ""))
        } else {
            showToast(getString(R.string.no_internet_found_check_your_connection_or_try_again), Toast.LENGTH_SHORT)
        }
        userDetailsDialog.show()
    }

    /**
     * A confirmation that cannot be cancelled. The picture comes from the same four amounts as the
     * toasts, and yes hands the id and amount to sendGiftCoins.
     */
    private fun showFinalGiftDialog(id: String?, amount: Int) {
        dialog = Dialog(this@RoomActivity).apply {
            setContentView(R.layout.dialog_final_gift_coins)
            setCancelable(false)
        }
        dialog?.let { finalDialog ->
            when (amount) {
                100 -> {
                    finalDialog.findViewById<AppCompatImageView>(R.id.iv_giftCoins_coins)
                        .setImageResource(R.drawable.gift_rose)
                }

                200 -> {
                    finalDialog.findViewById<AppCompatImageView>(R.id.iv_giftCoins_coins)
                        .setImageResource(R.drawable.gift_teddy)
                }

                500 -> {
                    finalDialog.findViewById<AppCompatImageView>(R.id.iv_giftCoins_coins)
                        .setImageResource(R.drawable.gift_ring)
                }

                1000 -> {
                    finalDialog.findViewById<AppCompatImageView>(R.id.iv_giftCoins_coins)
                        .setImageResource(R.drawable.gift_palace)
                }
            }

            finalDialog.findViewById<TextView>(R.id.tv_giftCoins_title)
                .text =
                getString(R.string.are_you_sure_you_want_to_share_1s_coins_as_a_gift, amount.toString())
            finalDialog.findViewById<AppCompatButton>(R.id.button_giftCoins_yes)
                .setOnClickListener {
                    finalDialog.dismiss()
                    sendGiftCoins(id, amount)
                }

            finalDialog.findViewById<AppCompatButton>(R.id.button_giftCoins_no)
                .setOnClickListener {
                    finalDialog.dismiss()
                }
            finalDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            finalDialog.show()
        }
    }

    /**
     * The response body is read once as text and its double quotes are removed to form the ticket.
     * For example, a body of "abc" in quotes becomes abc. OkHttp bodies can be read only once.
     */
    private fun observeRoomResponse() {
        roomViewModel.getSocketStatus().observe(this, Observer {
            if (it.response != null) {
                val ticketId = (it.response as ResponseBody).string().replace("\"", "")
                coinsViewModel.init(applicationContext, ticketId)
            }
            if (it.error != null) {
                ServiceLocator.appComponent.logEvent("connectivity_error", null)
                showToast(getString(R.string.poor_internet_connectivity), Toast.LENGTH_SHORT, Gravity.CENTER)
            }
        })
    }

    /**
     * The amount starts at 100 with the 100 tile preselected. Each tile sets the amount and opens
     * the confirmation immediately, and the bottom button confirms whatever amount is current.
     * This sheet replaces the details sheet in the bottomSheetDialog field.
     */
    fun showGiftCoinsSheet(id: String?) {
        val viewCoins = layoutInflater.inflate(R.layout.bottom_dialog_gift_room_coins, null)
        var amount = 100
        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog?.setContentView(viewCoins)

        bottomSheetDialog?.findViewById<ConstraintLayout>(R.id.layout_btn_100)?.let {

            it.isSelected = true
            it.setOnClickListener { selectedView ->
                selectedView.isSelected = true
                amount = 100
                showFinalGiftDialog(id, amount)
            }
        }

        bottomSheetDialog?.findViewById<ConstraintLayout>(R.id.layout_btn_200)?.let {
            it.setOnClickListener {
                amount = 200
                showFinalGiftDialog(id, amount)
            }
        }

        bottomSheetDialog?.findViewById<ConstraintLayout>(R.id.layout_btn_500)?.let {
            it.setOnClickListener {
                amount = 500
                showFinalGiftDialog(id, amount)
            }
        }

        bottomSheetDialog?.findViewById<ConstraintLayout>(R.id.layout_btn_1000)?.let {
            it.setOnClickListener {
                amount = 1000
                showFinalGiftDialog(id, amount)
            }
        }

        bottomSheetDialog?.findViewById<AppCompatButton>(R.id.bt_giftCoinDialog)?.let {
            it.setOnClickListener {
                showFinalGiftDialog(id, amount)
            }
        }

        bottomSheetDialog?.show()
    }

    private fun sendGiftCoins(id: String?, amount: Int) {
        // The gate is hasEnoughCoins, which compares the balance with requiredCoins rather than
        // with amount.
        if (hasEnoughCoins()) {
            loadingHelper.showDialog(false)
            // The server receives the target as send_to, the amount and the context rooms.
            val roomUpdateRequest = mapOf("send_to" to id, "amount" to amount, "gift_for" to "rooms")
            roomViewModel.giftCoins(roomUpdateRequest as MutableMap<String, Any>)?.let {
                it.observe(this, Observer {

                    // The loader closes on any emission, whether it carries a response or an
                    // error.
                    loadingHelper.dismissDialog()

                    it.response?.let { response ->
                        (response as GiftCoinsResponse).let { giftCoinsResponse ->
                            if (giftCoinsResponse.success) {
                                ServiceLocator.appComponent.logEvent(
                                    "gift_coins_by_room",
                                    null
                                )
                                // Updates the label and the field from the server balance but
                                // leaves the session's coins record alone.
                                giftCoinsResponse.coinBalance?.toLong()?.let { coins ->
                                    tv_roomActivity_coin.text = coins.toString()
                                    coinsBalance = coins
                                }
                                cLayout_roomActivity_parent.showSnackbar(giftCoinsResponse.message ?: "", Snackbar.LENGTH_SHORT)
                                val request = SendCoinRequest(
                                    id,
                                    amount.toString(),
                                    ServiceLocator.sessionComponent.onboardingData?.userData?.id,
                                    ServiceLocator.sessionComponent.getRoomsData()?.roomId
                                )
                                // Broadcasts the gift to the room. Other users receive it through
                                // getSendCoinSuccessLiveData, and the sender's own echo is
                                // filtered out there by userId.
                                roomViewModel.sendCoinSuccess(request)
                            } else {
                                cLayout_roomActivity_parent.showSnackbar(giftCoinsResponse.message ?: "", Snackbar.LENGTH_SHORT)
                            }
                        }
                    }

                    it.error?.let {
                        cLayout_roomActivity_parent.showSnackbar(
                            getString(R.string.oops_something_went_wrong),
                            Snackbar.LENGTH_SHORT
                        )
                    }
                })
            }
        }
    }

    /**
     * Shows the status banner for five seconds and requires 6 coins by default. With too few coins
     * the user is moved to the audience, the connection is closed and the coins dialog opens.
     * Otherwise the connection opens, pings start and the call counts as started.
     */
    private fun setupCreatorRoom() {
        layout_room_loader.visibility = View.GONE
        sw_roomActivity_room.visibility = View.VISIBLE
        layout_roomActivity_status.visibility = View.VISIBLE
        Handler().postDelayed({
            layout_roomActivity_status.visibility = View.GONE
        }, 5000)

        requiredCoins =
            ServiceLocator.sessionComponent.checkAppVersion?.roomCreatorCoinDeduct ?: 6

        if (coinsBalance < requiredCoins) {
            ServiceLocator.appComponent.logEvent("out_of_coins_at_call", null)
            roomViewModel.sendGoIntoAudience()
            roomViewModel.disconnect()
            // The dialog is skipped while the activity is finishing.
            if (!isFinishing) {
                showCoinsOverDialog()
            }
        } else {
            roomViewModel.connectStomp(this@RoomActivity)
            startHeartbeat()
            isCallStarted = true
        }
    }

    /**
     * Called without an argument it hides the mute button.
     */
    private fun setMuteVisibility(visibility: Int = View.GONE) {
        bt_roomActivity_mute.visibility = visibility
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The locale is applied before setContentView, so inflated strings use the session
        // language.
        LocaleWrapper().wrapWithLocale(this@RoomActivity, ServiceLocator.sessionComponent.language)
        setContentView(R.layout.activity_room)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Marks the app as in the foreground in the session.
        ServiceLocator.sessionComponent.isAppInForeground = true

        setupEmojiPicker()
        // Ads load only without an active subscription.
        if (!isSubscriptionActive()) {
            roomActivity_adView.loadAd(AdRequest.Builder().build())
        }

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Communication mode with the speakerphone on is set before any connection opens.
        // leaveRoom restores normal mode.
        audioManager?.isSpeakerphoneOn = true
        audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager?.getStreamVolume(AudioManager.STREAM_VOICE_CALL)

        // Without the permission nothing in the session starts until onRequestPermissionsResult
        // grants it.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                recordAudioRequestCode
            )
        } else {
            initCallSession()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked. A denial shows a toast and leaves the screen open with
        // no session running.
        if (requestCode == recordAudioRequestCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initCallSession()
        } else {
            showToast("Please enable AUDIO permission for voice calls", Toast.LENGTH_SHORT, Gravity.CENTER)
        }
    }

    /**
     * These forwarders expose the private view model, loader, leave, gift and report dialogs to
     * other classes in this package, such as the observer and click listener used in
     * showUserDetails.
     */
    companion object {
        fun getRoomViewModelFor(activity: RoomActivity) = activity.roomViewModel
        fun getLoadingHelperFor(activity: RoomActivity) = activity.loadingHelper
        fun leaveRoomFor(activity: RoomActivity) = activity.leaveRoom()
        fun sendGiftCoinsFor(activity: RoomActivity, id: String?, amount: Int) = activity.sendGiftCoins(id, amount)
        fun showFinalGiftDialogFor(activity: RoomActivity, id: String?, amount: Int) = activity.showFinalGiftDialog(id, amount)
        fun showThanksReportingDialogFor(activity: RoomActivity) = activity.showThanksReportingDialog()
    }
}
