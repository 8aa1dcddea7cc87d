/*
 * Runs a shared video room where an admin's playback drives every member's player, next to a chat
 * list. `onCreate` calls `initViews`, which takes the room from the session, connects
 * `RoomViewModel` and registers the observers. The first `joinedState` or `roomInfo` emission that
 * finds a stream URL starts `playVideo`, and only once, because of `joinRequested`. The admin
 * (`chatStarted` true) sends play, pause, seek, replay and a three-second position broadcast
 * through `sendVideoSync`. Members apply the incoming `videoEvents` and one `durationEvents` seek.
 * A lost connection disables the controls and arms a two-minute exit timer, and the leave paths
 * disconnect, set result 500 and finish.
 */
package com.velvitix.android.view.activities.watch

import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velvitix.android.BuildConfig
import com.velvitix.android.R
import app.feed.adapter.WatchAndChatAdapter
import g.b.a.d.b.feedreply.Message as ChatMessage
import app.video.dto.VideoRoomData
import app.audio.response.AudioMatchResponse as AudioCallChatReqResponse
import app.network.request.ChatRequest
import app.network.request.PurchaseRequest
import app.network.response.ChatResponse
import app.network.response.StatusResponseNew
import com.velvitix.android.utils_new.*
import com.velvitix.android.utils_new.chatevents.MemberAction
import com.velvitix.android.utils_new.chatevents.VideoCommand
import com.velvitix.android.view.activities.BaseActivity
import app.viewmodel.RoomViewModel
import com.vanniktech.emoji.EmojiPopup
import kotlinx.android.synthetic.main.activity_watch_and_chats.*

class WatchNChatActivity : BaseActivity() {
    // Created on first use and scoped to this activity through `ViewModelProvider`, so every
    // observer and send in this class talks to the same instance.
    private val viewModel: RoomViewModel by lazy {
        ViewModelProvider(this).get(RoomViewModel::class.java)
    }
    // Copied from the session in `loadRoom`. It supplies the stream URL, the room id for purchase
    // requests and the thumbnail. If it stays null, neither observer ever calls `playVideo`.
    private var watchRoom: VideoRoomData? = null
    // Drives only the 100 ms progress loop. Because it is separate from `handler`, clearing
    // `handler` in `toggleControls` or `startPositionBroadcast` leaves the progress display
    // running.
    private val uiHandler = Handler()
    // The loop currently posted on `uiHandler`. `stopProgressUpdates` needs this reference to
    // remove it before a new loop is started.
    private var progressRunnable: Runnable? = null
    // Filled together with `videoHeight` in the prepared listener. While both are null,
    // `applyOrientation` stretches the view to the area instead of scaling it to the video's
    // aspect.
    private var videoWidth: Int? = null
    private var videoHeight: Int? = null
    // Read from the "new_group" intent extra. `prepareVideoPlayback` consumes it once: the first
    // preparation sends a position, and later preparations set `pendingSeek` instead.
    private var newGroup: Boolean = false
    // Once true, it stays true. It allows `durationEvents` to align a member's position, each time
    // `seekPending` is false.
    private var pendingSeek = false


    private val messageAdapter by lazy {
        // Reacts to actions raised from chat rows. `ADMIN_LEFT` pauses local playback,
        // `SEND_REQUEST` spends coins to send a request to the row's sender, and `REMOVE` asks the
        // view model to drop that sender from the room. Any other event is ignored.
        WatchAndChatAdapter(Glide.with(this), this) { message, event ->
            if (event == MemberAction.ADMIN_LEFT.event) {
                videoView_watch_and_chat.pause()
            } else if (event == MemberAction.SEND_REQUEST.event) {
                // The same preference value is checked here and then sent as the request's last
                // argument. When the check fails, nothing is sent and only the out-of-coins toast
                // appears.
                if (hasEnoughCoins(getQuaternaryPreferenceValue())) {
                    showToast(getString(R.string.requesting), Toast.LENGTH_SHORT)
                    // Picks the message colour from the build flavor, so the two flavors show the
                    // request in different colours.
                    val color = if (BuildConfig.FLAVOR == "velvitix") "#EF476F" else "#5E5EF2"
                    // A one-element list that wraps the tapped row's body. The player id comes
                    // from the session's user details, and falls back to "" when they are missing.
                    val userMessage = arrayListOf(
                        ChatMessage(
                            null,
                            7,
                            message.body,
                            false,
                            color,
                            false,
                            null,
                            false,
                            null,
                            0,
                            "",
                            ServiceLocator.sessionComponent.userData?.userDetails?.playerId
                                ?: "",
                            null,
                            null
                        )
                    )

                    // The requesting user's id falls back to "-1" without onboarding data, and the
                    // room id falls back to "" without a room. The returned `LiveData` is observed
                    // for the lifetime of this activity.
                    viewModel.loadWatchTogetherChat(
                        PurchaseRequest(
                            ServiceLocator.sessionComponent.onboardingData?.userData?.id
                                ?: "-1",
                            userMessage,
                            message.senderId,
                            watchRoom?.videoRoom ?: "",
                            getQuaternaryPreferenceValue()
                        )
                    ).observe(this@WatchNChatActivity, Observer {
                        // The response is expected to be an `AudioCallChatReqResponse`, and its
                        // message is shown as a long toast.
                        it?.response?.let { res ->
                            Toast.makeText(
                                this@WatchNChatActivity,
                                (res as AudioCallChatReqResponse).message,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        // An error without a message falls back to the generic "something went
                        // wrong" string.
                        it?.error?.let { e ->
                            Toast.makeText(
                                this,
                                e.message ?: getString(R.string.oops_something_went_wrong),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    })
                } else {
                    showToast(
                        getString(R.string.oops_you_re_out_of_coins),
                        Toast.LENGTH_LONG
                    )
                }

            } else if (event == MemberAction.REMOVE.event) {
                // Sends the sender's id to the view model. Each member's own `removeUserEvents`
                // observer decides whether it was the one removed.
                viewModel.removeUser(message.senderId)
            }

        }

    }

    // `lazy` accepts any `() -> T`, so the factory object itself is the initializer and the
    // adapter is built on first access in `initViews`.
    private val landAdapter by lazy(LandscapeAdapterFactory)

    // Shared by the three-second position broadcast and the five-second control auto-hide. Any
    // `removeCallbacksAndMessages(null)` on it cancels both.
    private val handler: Handler by lazy(HandlerFactory)


    // True for the room admin, either from `room.isAdmin` at load or when `roomInfo` names this
    // user. It decides whether this device sends sync commands or applies incoming ones.
    private var chatStarted = false

    // Set when a member applies a `CURRENT_DURATION` seek and cleared in `onResume`. So a member
    // re-aligns to the admin once after every resume.
    private var seekPending: Boolean = false
    // Guards `playVideo` because both `joinedState` and `roomInfo` can trigger it. It is set
    // before the call, so an offline attempt is not retried by those observers.
    private var joinRequested: Boolean = false
    // Position in milliseconds. `onPause` stores it, `onResume` and the prepared listener seek
    // back to it, and member duration sync overwrites it.
    private var savedPosition = 0
    // Set when the room is closed, so that the admin's completion listener no longer offers the
    // leave-or-replay dialog.
    private var videoFinished: Boolean = false

    // Checked in the prepared listener. A member whose pending state is PAUSE starts paused at
    // that time plus 1000 ms. Any other non-null value hides the play/pause overlays and starts
    // playback.
    private var pendingVideoEvent: StatusResponseNew? = null
    // Non-null only while an exit is scheduled. The null check below keeps repeated disconnect
    // reports from stacking several timers.
    private var autoExitHandler: Handler? = null

    // true cancels the pending exit, false schedules leaving the room after two minutes
    private fun setAutoExitTimer(cancel: Boolean) {
        // Cancelling removes every message on this handler and drops it, so the next `false` call
        // schedules a fresh two-minute countdown.
        if (cancel) {
            autoExitHandler?.removeCallbacksAndMessages(null)
            autoExitHandler = null
        } else {
            // While a timer is pending, further `false` calls keep the original deadline instead
            // of extending it.
            if (autoExitHandler == null) {
                autoExitHandler = Handler()
                // When it fires, it mirrors the manual leave paths: disconnect, result code 500,
                // then finish.
                autoExitHandler?.postDelayed({
                    viewModel.disconnect()
                    setResult(500, Intent())
                    finish()
                }, 1000 * 120)
            }
        }
    }

    // Back first leaves landscape by requesting sensor portrait, with no dialog. Only a back press
    // in portrait asks to leave, using a different prompt for the admin and for members.
    override fun onBackPressed() {
        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            return
        }
        // Before the admin leaves, playback is started and PLAY is sent with the current position.
        // That way the last command members receive from this admin is a play, not an earlier
        // pause.
        if (chatStarted) {
            showEndChatDialog(getString(R.string.friend_will_miss_you)) {
                videoView_watch_and_chat.start()
                viewModel.sendVideoSync(mapOf(VideoCommand.PLAY_VIDEO.event to videoView_watch_and_chat.currentPosition.toString()))
                viewModel.disconnect()
                currentDialog?.dismiss()
                setResult(500, Intent())
                finish()
            }
            return
        } else {
            showEndChatDialog(getString(R.string.are_you_sure_you_want_to_exit_this_group)) {
                viewModel.disconnect()
                currentDialog?.dismiss()
                setResult(500, Intent())
                finish()
            }
        }


    }

    // Holds the most recently shown dialog. The dialog buttons and `onDestroy` dismiss through
    // this reference.
    private var currentDialog: Dialog? = null


    // The platform calls this, instead of recreating the activity, for changes the manifest
    // declares it handles. Here it swaps the system UI flags first and then resizes the video for
    // the new orientation.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                setPortraitUi()

                applyOrientation(Configuration.ORIENTATION_PORTRAIT)
            }

            Configuration.ORIENTATION_LANDSCAPE -> {
                setLandscapeUi()

                applyOrientation(Configuration.ORIENTATION_LANDSCAPE)
            }
        }

    }

    // Logs the switch to both event loggers, reads the new-group flag and marks a call as ongoing
    // in the session before building the screen.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch_and_chats)
        ServiceLocator.appComponent.logEvent("switch_to_watch_video", null)
        ServiceLocator.appEventsLogger.logEvent("switch_to_watch_video")
        newGroup = intent.getBooleanExtra("new_group", false)
        ServiceLocator.sessionComponent.onGoingCall = true
        initViews()
    }

    // Applied together with the reconnecting banner: controls are disabled at 0.5 alpha during an
    // outage and restored at full alpha when the connection returns.
    private fun setControlsEnabled(enabled: Boolean, alpha: Float) {
        imageView_watch_N_chat_sendMessage.alpha = alpha
        imageView_watch_N_chat_sendMessage.isEnabled = enabled

        bt_watch_n_chat_play_pause.alpha = alpha
        bt_watch_n_chat_back_20.alpha = alpha
        bt_watch_n_chat_forward_20.alpha = alpha

        bt_watch_n_chat_play_pause.isEnabled = enabled
        bt_watch_n_chat_back_20.isEnabled = enabled
        bt_watch_n_chat_forward_20.isEnabled = enabled
    }

    // Restores the position saved in `onPause`. The admin always resumes, while a member resumes
    // only when the room's paused overlay is not showing.
    override fun onResume() {
        super.onResume()
        videoView_watch_and_chat.seekTo(savedPosition)
        // A member stays paused while the room is paused.
        if (chatStarted || tv_watch_n_chat_play_pause.visibility != View.VISIBLE) videoView_watch_and_chat.start()

        // Clearing this lets the next `CURRENT_DURATION` broadcast re-align a member who drifted
        // while in the background.
        seekPending = false

        // The icon is reset to pause whether or not playback actually restarted.
        bt_watch_n_chat_play_pause.setImageResource(R.drawable.ic_pause_white)
        // The admin re-announces PLAY at the restored position so members follow the resume.
        if (chatStarted)
            viewModel.sendVideoSync(mapOf(VideoCommand.PLAY_VIDEO.event to videoView_watch_and_chat.currentPosition.toString()))


    }

    override fun onPause() {

        super.onPause()
        if (chatStarted && videoView_watch_and_chat.isPlaying) {
            // Runs the admin play/pause handler while playing so the pause and its PAUSE event
            // reach members; the position is saved afterwards.
            bt_watch_n_chat_play_pause.performClick()
        }
        // `onResume` seeks back to this value.
        savedPosition = videoView_watch_and_chat.currentPosition
        videoView_watch_and_chat.pause()

    }

    // Clears the session's room, stops the position broadcast, the auto-hide, the progress loop
    // and the exit timer, and dismisses the current dialog. An exception in any step is caught
    // silently and skips the steps after it.
    override fun onDestroy() {
        super.onDestroy()
        try {
            videoView_watch_and_chat.seekTo(0)
            // Clears the room that `loadRoom` reads from the session.
            ServiceLocator.sessionComponent.videoRoomData = null
            handler.removeCallbacksAndMessages(null)
            stopProgressUpdates()
            setAutoExitTimer(true)
            currentDialog?.dismiss()

        } catch (e: Exception) {
        }

    }

    // Turns this device into the controller. Each control first changes local playback and then
    // broadcasts the resulting position. It can run from both `loadRoom` and `roomInfo`; setting
    // the listeners again just replaces them.
    private fun setupAdminControls() {
        chatStarted = true
        // Hides the members' paused overlay, which does not apply to the admin.
        tv_watch_n_chat_play_pause.visibility = View.GONE
        bt_watch_n_chat_forward_20.setOnClickListener {
            // Jumps 10000 ms ahead but never past the end. At position 20000 of a 60000 duration
            // it seeks to 30000; at 55000 only 5000 remain, so it seeks to 60000.
            val position =
                if (videoView_watch_and_chat.duration - videoView_watch_and_chat.currentPosition > 10000) {
                    videoView_watch_and_chat.currentPosition + 10000
                } else {
                    videoView_watch_and_chat.duration
                }
            videoView_watch_and_chat.seekTo(position)
            viewModel.sendVideoSync(mapOf(VideoCommand.FORWARD_VIDEO.event to position.toString()))
        }
        bt_watch_n_chat_back_20.setOnClickListener {
            // Jumps 10000 ms back, clamped at the start: 25000 becomes 15000, and 8000 becomes 0.
            val position = if (videoView_watch_and_chat.currentPosition > 10000) {
                videoView_watch_and_chat.currentPosition - 10000
            } else {
                0
            }
            videoView_watch_and_chat.seekTo(position)
            viewModel.sendVideoSync(mapOf(VideoCommand.BACKWARD_VIDEO.event to position.toString()))
        }
        // Toggles local playback and the icon, then sends PAUSE or PLAY with the position at the
        // moment of the toggle.
        bt_watch_n_chat_play_pause.setOnClickListener {
            if (videoView_watch_and_chat.isPlaying) {
                bt_watch_n_chat_play_pause.setImageResource(R.drawable.ic_play_white)
                videoView_watch_and_chat.pause()
                viewModel.sendVideoSync(mapOf(VideoCommand.PAUSE_VIDEO.event to videoView_watch_and_chat.currentPosition.toString()))
            } else {
                videoView_watch_and_chat.start()
                bt_watch_n_chat_play_pause.setImageResource(R.drawable.ic_pause_white)
                viewModel.sendVideoSync(mapOf(VideoCommand.PLAY_VIDEO.event to videoView_watch_and_chat.currentPosition.toString()))
            }
        }
        // Every touch on the video is consumed by returning true, but only `ACTION_DOWN` toggles
        // the controls, so one tap toggles once.
        videoView_watch_and_chat.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                toggleControls()
            }
            true
        }
    }

    private fun toggleControls() {
        // The play/pause button's visibility stands for all three controls, because
        // `setProgressVisibility` always sets them together.
        if (bt_watch_n_chat_play_pause.visibility != View.VISIBLE) {
            setProgressVisibility(View.GONE, View.VISIBLE)
            // Hide them again after 5 seconds
            handler.postDelayed(
                {
                    setProgressVisibility(
                        View.GONE,
                        View.GONE
                    )
                }, 5000
            )
        } else {
            setProgressVisibility(View.GONE, View.GONE)
            // The handler is shared with the three-second position broadcast started by
            // startPositionBroadcast, so after clearing it here that broadcast is started again.
            handler.removeCallbacksAndMessages(null)
            // The broadcast restarts with a full three-second delay, so the next position send is
            // pushed back by the time since the last one.
            startPositionBroadcast()
        }

    }

    // Restarts from 0 and reruns `prepareVideoPlayback`, which restarts the progress loop, then
    // tells members to replay. Members seek to the sent position plus 500 ms and run their own
    // preparation.
    private fun replayVideo() {
        videoView_watch_and_chat.seekTo(0)
        videoView_watch_and_chat.start()

        prepareVideoPlayback()
        viewModel.sendVideoSync(mapOf(VideoCommand.REPLAY_VIDEO.event to videoView_watch_and_chat.currentPosition.toString()))
    }

    // Used on the member side. The second value controls both the paused text overlay and the
    // play/pause button, so VISIBLE marks the room as paused for `onResume`.
    private fun setLoadingVisibility(pb: Int, tvPlayPause: Int) {
        progressBar_watch_and_chat.visibility = pb
        tv_watch_n_chat_play_pause.visibility = tvPlayPause
        bt_watch_n_chat_play_pause.visibility = tvPlayPause
        bt_watch_n_chat_play_pause.setImageResource(R.drawable.ic_pause_white)


    }

    // Redraws the elapsed time, total time and progress bar every 100 ms. The bar's max is set to
    // the duration in milliseconds, so the position maps onto it directly.
    private fun startProgressUpdates() {
        progressRunnable = object : Runnable {
            override fun run() {
                val pos = videoView_watch_and_chat.currentPosition
                tv_watch_n_chat_video_current_duration.text =
                    formatDuration(pos)
                tv_watch_n_chat_video_duration.text =
                    formatDuration(videoView_watch_and_chat.duration)
                progressBar_watch_and_chat_video.progress = pos
                // Reposts itself, so the loop runs until `stopProgressUpdates` removes this same
                // runnable.
                uiHandler.postDelayed(this, 100)
            }
        }
        // A zero delay makes the first update run on the next pass of the main loop rather than
        // synchronously.
        uiHandler.postDelayed(progressRunnable!!, 0)
    }

    // Removes the current loop's runnable. Because each run only reposts itself, removing it ends
    // the loop.
    private fun stopProgressUpdates() {
        progressRunnable?.let { uiHandler.removeCallbacks(it) }

    }

    private fun startPositionBroadcast() {
        // Clearing first keeps a single broadcast loop. It also drops any pending five-second
        // auto-hide on the same handler.
        handler.removeCallbacksAndMessages(null)

        handler.postDelayed(object : Runnable {
            override fun run() {
                // The loop runs for members too but sends nothing. After a `roomInfo` promotion,
                // it starts sending without needing a restart.
                if (chatStarted) {
                    viewModel.sendVideoSync(mapOf(VideoCommand.CURRENT_DURATION_VIDEO.event to videoView_watch_and_chat.currentPosition.toString()))
                }
                handler.postDelayed(this, 3000) // emit every 3s
            }
        }, 3000)
    }

    // The first value is the loader and the second is shared by the three playback buttons. Unlike
    // `setLoadingVisibility`, it leaves the paused text overlay alone.
    private fun setProgressVisibility(pb: Int, controls: Int) {
        progressBar_watch_and_chat.visibility = pb
        bt_watch_n_chat_play_pause.visibility = controls
        bt_watch_n_chat_back_20.visibility = controls
        bt_watch_n_chat_forward_20.visibility = controls
    }

    // Each share icon is shown only when its target package is installed. Every share sends the
    // same text built from the video title, with an empty `Uri`.
    private fun setupShareButtons(videoTitle: String) {
        val listShare = ArrayList<String>()
        listShare.add("com.facebook.katana")
        listShare.add("com.whatsapp")
        val filteredApps = ArrayList<String>()
        listShare.forEach {
            if (isPackageInstalled(
                    it,
                    packageManager
                )
            ) filteredApps.add(it)
        }

        // The `iv_watch_and_chat_messenger` icon is checked only inside this block. If neither
        // package in `listShare` is installed, it stays hidden even when its own package is
        // present.
        if (filteredApps.isNotEmpty()) {
            if (isPackageInstalled(
                    "com.facebook.katana",
                    packageManager
                )
            ) {
                iv_watch_and_chat_faceBook.visibility = View.VISIBLE
                iv_watch_and_chat_faceBook.setOnClickListener {
                    shareImageOrText(
                        this@WatchNChatActivity,
                        "com.facebook.katana",
                        Uri.EMPTY, getString(R.string.share_video, videoTitle),
                        true
                    )
                }
            }
            if (isPackageInstalled(
                    "com.facebook.orca",
                    packageManager
                )
            ) {
                iv_watch_and_chat_messenger.visibility = View.VISIBLE
                iv_watch_and_chat_messenger.setOnClickListener {
                    shareImageOrText(
                        this@WatchNChatActivity,
                        "com.facebook.orca",
                        Uri.EMPTY, getString(R.string.share_video, videoTitle),
                        true
                    )
                }
            }
            if (isPackageInstalled(
                    "com.whatsapp",
                    packageManager
                )
            ) {
                iv_watch_and_chat_whatsapp.visibility = View.VISIBLE
                iv_watch_and_chat_whatsapp.setOnClickListener {
                    shareImageOrText(
                        this@WatchNChatActivity,
                        "com.whatsapp",
                        Uri.EMPTY, getString(R.string.share_video, videoTitle),
                        true
                    )
                }
            }
        }

        // The copy-link button is always wired up and puts the same share text on the clipboard
        // that the share icons send.
        iv_watch_and_chat_copylink.setOnClickListener {
            copyLinkToClipboard( getString(R.string.share_video, videoTitle))
            Toast.makeText(
                this,
                getString(R.string.share_profile_link_copied),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    // Sizes the progress bar to the duration and restarts the progress loop. The first preparation
    // of a new group broadcasts its position once; any other preparation arms `pendingSeek` so the
    // admin's next duration broadcast can align this player.
    private fun prepareVideoPlayback() {
        progressBar_watch_and_chat_video.max = videoView_watch_and_chat.duration
        stopProgressUpdates()
        startProgressUpdates()
        if (newGroup) {
            viewModel.sendVideoSync(mapOf(VideoCommand.BACKWARD_VIDEO.event to videoView_watch_and_chat.currentPosition.toString()))
            newGroup = false
        } else {
            pendingSeek = true
        }


    }


    // `loadRoom` connects before `observeViewModel` registers its observers. `LiveData` hands its
    // latest value to an observer once it becomes active, so a value posted in between is still
    // delivered, but only the latest one.
    private fun initViews() {
        loadRoom()
        setupEmojiPopup()
        observeViewModel()

        val x = window.attributes.flags
        // No video size is known yet, so this fills the full width and 30% of the screen height.
        applyOrientation(Configuration.ORIENTATION_PORTRAIT)
        recyclerView_watch_N_chat_message_land.visibility = View.GONE
        iv_watch_n_chat_changes_orientation.visibility = View.GONE
        imageView_watch_and_chat_back.setOnClickListener {
            onBackPressed()
        }
        // The lists are scrolled to position 0 after each update and each send, so position 0 is
        // the end kept in view.
        recyclerView_watch_N_chat_message.layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, true)
        recyclerView_watch_N_chat_message_land.layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.HORIZONTAL, true)
        recyclerView_watch_N_chat_message_land.adapter = landAdapter
        recyclerView_watch_N_chat_message.adapter = messageAdapter
        // Both orientations' lists get the same list, so switching orientation needs no
        // resubmission.
        viewModel.chatMessages.observe(this, Observer { data ->
            messageAdapter.submitList(data)
            landAdapter.submitList(data)

            recyclerView_watch_N_chat_message_land.scrollToPosition(0)
            recyclerView_watch_N_chat_message.scrollToPosition(0)
        })
        imageView_watch_N_chat_sendMessage.setOnClickListener {
            // Whitespace-only text is rejected. After a send, the field is cleared, the list jumps
            // to position 0 and the keyboard closes.
            if (editText_watch_N_chat_messageText.text.isNullOrEmpty().not() && editText_watch_N_chat_messageText.text?.isNotBlank() == true) {
                viewModel.sendChatMessage(editText_watch_N_chat_messageText.text.toString())
                editText_watch_N_chat_messageText.setText("")
                recyclerView_watch_N_chat_message.scrollToPosition(0)
                hideKeyboard(linearLayout_watch_and_chat_parent)
            }

        }
    }

    // Ties the emoji popup to the message field and swaps the toggle icon between emoji and
    // keyboard. If building the popup throws, the emoji button is left without a listener.
    private fun setupEmojiPopup() {
        try {
            val popup: EmojiPopup =
                EmojiPopup.Builder.fromRootView(linearLayout_watch_and_chat_parent)
                    .setOnEmojiPopupDismissListener {
                        imageView_watch_N_chat_emoji.setImageDrawable(
                            ContextCompat.getDrawable(
                                this, R.drawable.ic_insert_emoticon_grey
                            )
                        )
                    }
                    .setOnEmojiPopupShownListener {
                        imageView_watch_N_chat_emoji.setImageDrawable(
                            ContextCompat.getDrawable(
                                this, R.drawable.ic_keyboard
                            )
                        )
                    }
                    .build(editText_watch_N_chat_messageText)
            imageView_watch_N_chat_emoji.setOnClickListener {
                popup.toggle()
            }
        } catch (e: Exception) {

        }
    }

    // Without a session room, only the orientation button is wired up. With one, a member first
    // checks through chat history that the room still exists, while the admin gets the controls,
    // and then both connect and set up sharing.
    private fun loadRoom() {
        ServiceLocator.sessionComponent.videoRoomData?.let { room ->
            watchRoom = room
            chatStarted = room.isAdmin
            // To Show Loader
            setProgressVisibility(View.VISIBLE, View.GONE)

            // A response with `success` false means the group is gone. The loader is hidden and
            // the only way forward is the exit dialog.
            if (room.isAdmin.not())
                viewModel.loadChatMessages(
                    ChatRequest(
                        room.videoRoom, (ServiceLocator.sessionComponent.onboardingData?.userData?.id
                            ?: "-1")

                    )
                ).observe(this, Observer {
                    it.response?.let { response ->
                        if ((response as ChatResponse).success.not()) {
                            setProgressVisibility(View.GONE, View.GONE)
                            showParticipantsDialog(
                                getString(R.string.this_group_has_been_deleted_please_create_a_new_room_or_join_another)
                            )
                        }
                    }
                    it.error?.let { e ->
                        Toast.makeText(
                            this@WatchNChatActivity,
                            e.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                })
            else {
                setupAdminControls()
            }

            // Connection results come back through the observers registered in `observeViewModel`.
            viewModel.connect(room, this@WatchNChatActivity)
            setupShareButtons(room.title)
        }
        /********** Changes Orientation *********/
        iv_watch_n_chat_changes_orientation.setOnClickListener {
            // Only the requested orientation changes here. The layout change itself happens in
            // `onConfigurationChanged` once the system rotates.
            when (resources.configuration.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> {
                    requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                }

                Configuration.ORIENTATION_PORTRAIT -> {
                    requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                }

            }
        }

    }

    private fun observeViewModel() {
        // A local variable captured by the observer. Each count emission replaces it, and null
        // shows as 0.
        var watching = 0
        viewModel.participantCount.observe(this, Observer { count ->
            watching = count ?: 0
            textView_watch_and_chat_people_watching.text = watching.toString()
        })

        viewModel.joinedState.observe(this, Observer {
            val roomUrl = watchRoom?.streamUrl
            // The first join with a known URL starts playback, and `joinRequested` makes later
            // emissions no-ops.
            if (roomUrl != null && !joinRequested) {
                joinRequested = true
                playVideo(roomUrl)
            }
        })

        viewModel.roomInfo.observe(this, Observer {
            // When the room names this user as its owner, the device becomes the controller and
            // the session's room is marked admin as well.
            if (it.userId == ServiceLocator.sessionComponent.onboardingData?.userData?.id) {
                setupAdminControls()
                ServiceLocator.sessionComponent.videoRoomData?.let { room ->
                    room.isAdmin = true
                    ServiceLocator.sessionComponent.videoRoomData = room
                }
            }
            val roomUrl = watchRoom?.streamUrl
            if (roomUrl != null && !joinRequested) {
                joinRequested = true
                playVideo(roomUrl)
            }
        })

        // Members apply every command present in one message, in the order PLAY, PAUSE, FORWARD,
        // BACKWARD, REPLAY. The admin only answers `NEED_CURRENT_DURATION` requests. Values must
        // be integer millisecond strings, or `toInt` throws.
        viewModel.videoEvents.observe(this, Observer { state ->
            if (chatStarted.not()) {
                state.videoData?.get(VideoCommand.PLAY_VIDEO.event)?.let {
                    videoView_watch_and_chat.isPlaying.toString()
                    setLoadingVisibility(View.GONE, View.GONE)
                    videoView_watch_and_chat.start()
                    // Play and seek commands land 500 ms after the sent position: "12000" seeks to
                    // 12500.
                    videoView_watch_and_chat.seekTo(it.toInt() + 500)
                }
                // A pause shows the paused overlay and lands exactly on the sent position.
                state.videoData?.get(VideoCommand.PAUSE_VIDEO.event)?.let {
                    videoView_watch_and_chat.isPlaying.toString()
                    setLoadingVisibility(View.GONE, View.VISIBLE)
                    videoView_watch_and_chat.pause()
                    videoView_watch_and_chat.seekTo(it.toInt())
                }

                state.videoData?.get(VideoCommand.FORWARD_VIDEO.event)?.let {
                    videoView_watch_and_chat.seekTo(it.toInt() + 500)
                }

                state.videoData?.get(VideoCommand.BACKWARD_VIDEO.event)?.let {
                    videoView_watch_and_chat.seekTo(it.toInt() + 500)
                }

                state.videoData?.get(VideoCommand.REPLAY_VIDEO.event)?.let {
                    videoView_watch_and_chat.seekTo(it.toInt() + 500)
                    videoView_watch_and_chat.start()

                    // Like the admin's replay, this restarts the progress loop and, for a non-new
                    // group, arms `pendingSeek`.
                    prepareVideoPlayback()

                }
            } else {

                if (state.videoData?.containsKey(VideoCommand.NEED_CURRENT_DURATION.event) == true)
                    syncVideoState()
            }
        })

        viewModel.durationEvents.observe(this, Observer { state ->
            if (chatStarted.not() && seekPending.not() && pendingSeek)
                state.videoData?.get(VideoCommand.CURRENT_DURATION_VIDEO.event)?.let {
                    seekPending = true
                    savedPosition = it.toInt() + 1000
                    videoView_watch_and_chat.seekTo(it.toInt() + 1000)
                }
        })

        viewModel.removeUserEvents.observe(this, Observer {
            // Only the member whose id matches reacts. The admin ignores removal events even for
            // its own id.
            if (it.userId == ServiceLocator.sessionComponent.onboardingData?.userData?.id && chatStarted.not()) {
                // The chat-ended panel replaces the input area, playback stops and the socket is
                // closed before the exit dialog appears.
                constraintLayout_watch_N_chat_chatEndedConatainer.visibility =
                    View.VISIBLE
                constraintLayout_watch_N_chat_bottomContainer.visibility = View.GONE
                videoView_watch_and_chat.pause()
                viewModel.disconnect()
                showParticipantsDialog(
                    getString(R.string.the_admin_has_removed_you_create_a_new_room_or_join_another)
                )

            }
        })

        // Sent to every device. `videoFinished` stops a later completion from offering replay on a
        // closed room.
        viewModel.roomClosedEvents.observe(this, Observer {
            videoFinished = true
            viewModel.disconnect()
            showParticipantsDialog(
                getString(R.string.the_video_has_finished_please_create_a_new_room_or_join_another)
            )
        })

        viewModel.connectionState.observe(this, Observer { response ->
            when (response) {
                // 0 shows the reconnecting state unless the activity is already finishing. 1
                // cancels the exit timer and re-enables the controls. Any other value is ignored.
                0 -> {
                    if (!isFinishing) {
                        showReconnecting()
                    }
                }

                1 -> {
                    setAutoExitTimer(true)
                    tv_reconnecting_message.visibility = View.GONE
                    setControlsEnabled(true, 1f)
                }
            }

        })
    }

    private fun showReconnecting() {
        // The banner's visibility marks an outage already in progress, so repeated 0 reports arm
        // the exit timer only once.
        if (tv_reconnecting_message.visibility == View.GONE) {
            setAutoExitTimer(false)
            tv_reconnecting_message.visibility = View.VISIBLE
            setControlsEnabled(false, 0.5f)
        }

    }


    // A non-cancelable confirmation: "leave" runs `endTheChat`, and the other button dismisses the
    // dialog and clears `currentDialog`.
    private fun showEndChatDialog(message: String, endTheChat: () -> Unit) {
        currentDialog = Dialog(this)
        currentDialog?.setContentView(R.layout.end_chat_popup)
        currentDialog?.setCancelable(false)
        currentDialog?.findViewById<TextView>(R.id.textView_endChatPopup_title)?.text = message
        currentDialog?.findViewById<Button>(R.id.button_endChatPopup_end)
            ?.apply {
                text = getString(R.string.leave)
                setOnClickListener {
                    endTheChat.invoke()
                }
            }
        currentDialog?.findViewById<Button>(R.id.button_endChatPopup_cancel)
            ?.apply {

                text = getString(R.string.no_caps)
                setOnClickListener {
                    currentDialog?.dismiss()
                    currentDialog = null
                }
            }
        currentDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        currentDialog?.show()
    }


    // A non-cancelable notice whose only button disconnects and finishes with result code 500.
    // Every terminal room state ends here.
    private fun showParticipantsDialog(message: String) {
        currentDialog = Dialog(this)
        currentDialog?.setContentView(R.layout.dailog_for_participants)
        currentDialog?.setCancelable(false)
        currentDialog?.findViewById<TextView>(R.id.textView_participants_title)?.text = message
        currentDialog?.findViewById<AppCompatButton>(R.id.button_participants_exit_okay)
            ?.apply {
                setOnClickListener {
                    viewModel.disconnect()
                    currentDialog?.dismiss()
                    currentDialog = null
                    setResult(500, Intent())
                    finish()
                }
            }
        currentDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        currentDialog?.show()
    }

    // Shown to the admin when the video completes. Leave closes the room for everyone before
    // disconnecting, and replay restarts playback for all members.
    private fun showLeaveOrReplayDialog() {
        currentDialog = Dialog(this)
        currentDialog?.setContentView(R.layout.dialog_leave_or_replay)
        currentDialog?.setCancelable(false)
        // Load thumbnail
        currentDialog?.findViewById<ImageView>(R.id.iv_thumbnail_completed)?.let { thumb ->
            val thumbUrl = watchRoom?.thumbnailUrl ?: ""
            // An empty URL is used when the room has no thumbnail.
            Glide.with(thumb).loadImage(
                thumb,
                thumbUrl,
                R.drawable.velvitix_logo_white
            )
        }
        currentDialog?.findViewById<ImageView>(R.id.iv_leave)?.apply {
            setOnClickListener {
                viewModel.closeRoom()
                currentDialog?.dismiss()
                currentDialog = null
                viewModel.disconnect()
                setResult(500, Intent())
                finish()
            }
        }
        currentDialog?.findViewById<ImageView>(R.id.iv_replay)
            ?.apply {
                setOnClickListener {
                    replayVideo()
                    currentDialog?.dismiss()
                }
            }
        currentDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        currentDialog?.show()
    }

    private fun playVideo(videoUrl: String) {
        // Offline, only a toast is shown. Since `joinRequested` is already set, the join observers
        // will not call this again.
        if (isOnline()) {
            //Loading..
            setProgressVisibility(View.VISIBLE, View.GONE)
            // The loader stays visible until the prepared listener runs.
            videoView_watch_and_chat.setVideoURI(Uri.parse(videoUrl))
            // Records the video size and always lays out for portrait at this point. Only the
            // admin's controls are shown, and the position saved before preparation is restored.
            videoView_watch_and_chat.setOnPreparedListener { mp ->

                videoHeight = mp.videoHeight
                videoWidth = mp.videoWidth
                applyOrientation(Configuration.ORIENTATION_PORTRAIT)
                if (chatStarted) {
                    setProgressVisibility(View.GONE, View.VISIBLE)
                } else {
                    setProgressVisibility(View.GONE, View.GONE)

                }
                if (savedPosition > 0)
                    videoView_watch_and_chat.seekTo(savedPosition)
                iv_watch_n_chat_changes_orientation.visibility = View.VISIBLE
                bt_watch_n_chat_play_pause.setImageResource(R.drawable.ic_pause_white)

                // A member given a pending PAUSE starts paused 1000 ms past its time. Otherwise
                // the paused overlay is hidden and playback starts.
                pendingVideoEvent?.let { status ->
                    if (chatStarted.not() && status.state == VideoCommand.PAUSE_VIDEO.event) {
                        setLoadingVisibility(View.GONE, View.VISIBLE)
                        videoView_watch_and_chat.pause()
                        videoView_watch_and_chat.seekTo(status.time!!.toInt() + 1000)
                    } else {
                        tv_watch_n_chat_play_pause.visibility = View.GONE
                        bt_watch_n_chat_play_pause.visibility = View.GONE
                        videoView_watch_and_chat.start()
                    }

                }
                // Preparation runs before the broadcast starts. `startPositionBroadcast` clears
                // `handler`, which is why the admin's auto-hide is posted only after it.
                prepareVideoPlayback()
                startPositionBroadcast()
                if (chatStarted) {
                    // Hide them again after 5 seconds
                    handler.postDelayed({ setProgressVisibility(View.GONE, View.GONE) }, 5000)
                }

            }
            // Any playback error ends in the exit dialog. Returning true marks the error handled,
            // so VideoView shows no dialog of its own.
            videoView_watch_and_chat.setOnErrorListener { mp, what, extra ->
                showParticipantsDialog("Sorry, this video cannot be played.")
                true
            }
            videoView_watch_and_chat.setOnCompletionListener {
                // Only the admin is offered leave-or-replay, and only while the room has not been
                // closed.
                if (chatStarted && videoFinished.not())
                    showLeaveOrReplayDialog()
            }
            videoView_watch_and_chat.setOnErrorListener { mp, what, extra ->
                showParticipantsDialog("Sorry, this video cannot be played.")
                true
            }

        } else {
            Toast.makeText(
                this, getString(R.string.no_internet_found_check_your_connection_or_try_again),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
    /*********** Orientation ************/

    @Suppress("DEPRECATION")
    private fun setPortraitUi() {
        // Setting only the stable-layout flag clears the fullscreen and hidden-navigation flags
        // set for landscape.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    @Suppress("DEPRECATION")
    private fun setLandscapeUi() {
        // Immersive sticky keeps the bars hidden, and a swipe reveals them only temporarily.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    // Sizes the container to the screen and the video to the container's height, keeping the
    // video's aspect with integer math. On a 1080x2340 portrait screen the height is 2340*30/100 =
    // 702, and a 1920x1080 video gets width 1920*702/1080 = 1248. `videoWidth` is expected to be
    // set whenever `videoHeight` is.
    private fun applyOrientation(orientation: Int) {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val widthPixels = metrics.widthPixels
        val heightPixels = metrics.heightPixels
        // In portrait the video takes 30% of the screen height
        val portraitHeight = heightPixels * 30 / 100
        val layoutParams = video_container.layoutParams
        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                iv_watch_n_chat_changes_orientation.setImageResource(R.drawable.ic_full_screen)
                // Before the size is known, the video fills the container.
                if (videoHeight == null) {
                    videoView_watch_and_chat.setDimensions(widthPixels, portraitHeight)
                }
                videoHeight?.let { height ->
                    val scaledWidth = videoWidth!! * portraitHeight / height
                    videoView_watch_and_chat.setDimensions(scaledWidth, portraitHeight)
                }
                layoutParams.width = widthPixels
                layoutParams.height = portraitHeight
                recyclerView_watch_N_chat_message_land.visibility = View.GONE
            }

            Configuration.ORIENTATION_LANDSCAPE -> {
                // The keyboard is closed because the landscape layout shows the horizontal chat
                // list instead of the input.
                hideKeyboard(linearLayout_watch_and_chat_parent)
                iv_watch_n_chat_changes_orientation.setImageResource(R.drawable.ic_full_screen_exit)
                if (videoHeight == null) {
                    videoView_watch_and_chat.setDimensions(widthPixels, heightPixels)
                }
                // In landscape the full screen height is used: a 1920x1080 video on a 2340x1080
                // screen gets width 1920*1080/1080 = 1920.
                videoHeight?.let { height ->
                    val scaledWidth = videoWidth!! * heightPixels / height
                    videoView_watch_and_chat.setDimensions(scaledWidth, heightPixels)
                }
                layoutParams.width = widthPixels
                layoutParams.height = heightPixels
                recyclerView_watch_N_chat_message_land.visibility = View.VISIBLE
            }
        }
        // The params are assigned back so the container lays out again with the new size.
        video_container.layoutParams = layoutParams
    }

    // Answers a member's request with the admin's current state: PLAY or PAUSE depending on
    // `isPlaying`, with the current position. A member sends nothing.
    private fun syncVideoState() {
        if (chatStarted) {
            viewModel.sendVideoSync(
                mapOf(
                    (if (videoView_watch_and_chat.isPlaying) VideoCommand.PLAY_VIDEO.event else VideoCommand.PAUSE_VIDEO.event) to videoView_watch_and_chat.currentPosition.toString()
                )
            )

        }
    }

}
