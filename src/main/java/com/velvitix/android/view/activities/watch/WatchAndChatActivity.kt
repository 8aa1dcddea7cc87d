/*
 * Runs a shared video room in which one client, the admin, controls playback of a stream while
 * every member chats alongside it. onCreate calls initViews, and initViews calls loadRoomState,
 * which reads the room from the session and connects SocketCallListener with this activity as its
 * SignalingInterface. The first onStatus callback then calls prepareVideo, and the prepared
 * callback lays out the player, starts playback and starts the reporting loops. While
 * controlsEnabled is true, local play, pause and seek actions are broadcast through handlePlayer.
 * Other members apply those commands in onVideoSync and onDurationSync. Four handlers run the
 * loops: progress every 100 ms, position reports every 3000 ms, pings every 2000 ms, and a single
 * 2-minute leave timeout while disconnected. Every exit path leaves the room, stops
 * WatchTogetherService, sets the result and finishes.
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
import com.velvitix.android.R
import com.velvitix.android.notification.WatchTogetherService
import com.velvitix.android.utils_new.SocketCallListener
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.WrapContentLinearLayoutManager
import com.velvitix.android.utils_new.chatevents.MemberAction
import com.velvitix.android.utils_new.chatevents.VideoCommand
import com.velvitix.android.utils_new.hasEnoughCoins
import com.velvitix.android.utils_new.formatDuration
import com.velvitix.android.utils_new.hideKeyboard
import com.velvitix.android.utils_new.isPackageInstalled
import com.velvitix.android.utils_new.shareImageOrText
import com.velvitix.android.utils_new.copyLinkToClipboard
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.loadImage
import com.velvitix.android.utils_new.showToast
import com.velvitix.android.utils_new.getQuaternaryPreferenceValue
import com.velvitix.android.view.activities.BaseActivity
import com.vanniktech.emoji.EmojiPopup
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener

import app.feed.adapter.WatchAndChatAdapter
import app.feed.adapter.LandscapeWatchAndChatAdapter
import g.b.a.d.b.feedreply.Message as ChatMessage
import app.video.dto.VideoRoomData
import app.audio.response.AudioMatchResponse as AudioCallChatReqResponse
import app.chat.VideoData
import app.chat.WatchAndChatMessage
import app.network.request.ChatRequest
import app.network.request.PurchaseRequest
import app.network.response.ChatResponse
import app.network.response.StatusResponseNew
import app.network.response.VideoResponse
import app.viewmodel.RoomViewModel

import kotlinx.android.synthetic.main.activity_watch_and_chats.*

class WatchAndChatActivity : BaseActivity(), SocketCallListener.SignalingInterface {


    // Runs only the 100 ms progress loop; removeProgressUpdates cancels it through
    // progressUpdater.
    private val mainHandler = Handler()
    // Carries the ping loop from startKeepAlive; it is cleared on each restart and in onDestroy,
    // so only one loop runs at a time.
    private val keepAliveHandler = Handler()
    // Hides the loading indicator and all three admin buttons; it is posted with a 5000 ms delay
    // after prepare and after a tap reveals the controls.
    private val hideControlsRunnable = Runnable { applyControlVisibility(View.GONE, View.GONE) }
    private var progressUpdater: Runnable? = null
    // Both stay null until the prepared callback stores the stream size; while null,
    // adjustLayoutForOrientation fills the container instead of keeping the aspect ratio.
    private var videoWidth: Int? = null
    private var videoHeight: Int? = null
    // Last status from the server; the prepared callback reads its state and time to decide
    // whether a non-admin starts paused.
    private var statusResponse: StatusResponseNew? = null
    private lateinit var videoRoomData: VideoRoomData
    // Taken from the "new_group" extra and consumed by the first onPlaybackStarted, which
    // broadcasts the position once and then clears it.
    private var newGroup = false
    // Set by onPlaybackStarted when newGroup is false; onDurationSync applies no seek until this
    // is true.
    private var pendingStart = false
    // True on the admin's client, from roomData.isAdmin or from setupPlaybackControls; it decides
    // whether this client broadcasts playback or follows it.
    private var controlsEnabled = false
    // Lets onDurationSync seek only once; onResume resets it so the next duration report re-aligns
    // a member who comes back.
    private var seekSynced = false
    // Ensures only the first onStatus calls prepareVideo; later status messages only update the
    // count and the admin handover.
    private var welcomeShown = false
    // Position in ms, saved in onPause or taken from onDurationSync; it is restored in onResume
    // and in the prepared callback.
    private var savedPosition = 0
    private var savedWindowFlags = 0
    // Set when the server announces the end, so the completion listener does not also show the
    // replay dialog.
    private var videoFinished = false
    // Non-null only while a leave timeout is pending; scheduleIdleTimeout checks for null to avoid
    // scheduling a second one.
    private var idleTimeoutHandler: Handler? = null
    // Holds whichever dialog was shown last; each show method overwrites it, and the exit paths
    // dismiss it.
    private var currentDialog : Dialog? = null

    // Shared by hideControlsRunnable and the 3000 ms report loop, so startDurationReporting's
    // removeCallbacksAndMessages(null) also drops any pending hide.
    private val controlsHandler: Handler by lazy {
        Handler()
    }

    // Created lazily and scoped to this activity through ViewModelProvider.
    private val chatViewModel : RoomViewModel by lazy {
        ViewModelProvider(this).get(RoomViewModel::class.java)
    }

    // The adapter reports a chat message together with an action string; the when block below
    // dispatches on the MemberAction event values.
    private val messageAdapter: WatchAndChatAdapter by lazy {
         WatchAndChatAdapter(Glide.with(this),this) {
             message,action->
            when (action){
                MemberAction.REMOVE.event -> {
                    SocketCallListener.adminRemoveUser(message)
                }
                MemberAction.SEND_REQUEST.event -> {
                    // A request goes out only if hasEnoughCoins accepts the preference value;
                    // otherwise the out-of-coins toast is shown and nothing is sent.
                    if (hasEnoughCoins(getQuaternaryPreferenceValue())) {
                        showToast(getString(R.string.requesting), Toast.LENGTH_SHORT)
                        // Bubble colour of the request message
                        val color = if ("mainflavor" == "mainflavor") {
                            "#EF476F"
                        } else {
                            "#5E5EF2"
                        }
                        // A one-element message list carrying the tapped message's body and this
                        // user's player id, or an empty id when none is stored.
                        var chatMessages : ArrayList<ChatMessage> = arrayListOf()
                        chatMessages.add(ChatMessage(null, 7, message.body, false, color, false, null, false, null, 0, "", ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: "", null, null))
                        // Sends this user's id (or "-1" when missing), the target sender, the room
                        // and the preference value; the observer shows the server's message, or
                        // the error text with a generic fallback.
                        chatViewModel.loadWatchTogetherChat(PurchaseRequest(ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "-1",chatMessages,message.senderId,videoRoomData.videoRoom,getQuaternaryPreferenceValue())).observe(this, Observer {
                            if (it?.response != null) {
                                Toast.makeText(this,(it.response as AudioCallChatReqResponse).message,Toast.LENGTH_LONG).show()
                            }
                            if (it?.error != null) {
                                Toast.makeText(this, it.error.message ?: getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG).show()
                            }
                        })
                    } else {
                        showToast(getString(R.string.oops_you_re_out_of_coins), Toast.LENGTH_LONG)
                    }
                }
                MemberAction.ADMIN_LEFT.event -> {
                    // Pauses only this client's player; nothing is broadcast.
                    videoView_watch_and_chat.pause()
                }
            }
        }
    }
    // Horizontal chat strip used in landscape; initViews feeds it the same list as messageAdapter.
    private val landscapeAdapter: LandscapeWatchAndChatAdapter by lazy { LandscapeWatchAndChatAdapter() }

    // Portrait gives the container 30% of the screen height and scales the video width to keep its
    // aspect ratio; landscape uses the full screen height. Integer division truncates the result.
    private fun adjustLayoutForOrientation(orientation: Int) {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels
        val portraitHeight = screenHeight * 30 / 100
        val layoutParams = video_container.layoutParams
        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                iv_watch_n_chat_changes_orientation.setImageResource(R.drawable.ic_full_screen)
                if (videoHeight == null) {
                    videoView_watch_and_chat.setDimensions(screenWidth, portraitHeight)
                }
                videoHeight?.let {
                    // Example: a 2340 px tall screen gives a portrait height of 702; a 1280x720
                    // video then gets width 1280*702/720 = 1248.
                    val newWidth = (videoWidth!! * portraitHeight) / it.toInt()
                    videoView_watch_and_chat.setDimensions(newWidth, portraitHeight)
                }
                layoutParams.width = screenWidth
                layoutParams.height = portraitHeight
                // The landscape chat strip overlays the video, so it is hidden in portrait.
                recyclerView_watch_N_chat_message_land.visibility = View.GONE
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                hideKeyboard(linearLayout_watch_and_chat_parent)
                iv_watch_n_chat_changes_orientation.setImageResource(R.drawable.ic_full_screen_exit)
                if (videoHeight == null) {
                    videoView_watch_and_chat.setDimensions(screenWidth, screenHeight)
                }
                videoHeight?.let {
                    // Example: with a 1080 px landscape height, a 1280x720 video gets width
                    // 1280*1080/720 = 1920.
                    val newWidth = (videoWidth!! * screenHeight) / it.toInt()
                    videoView_watch_and_chat.setDimensions(newWidth, screenHeight)
                }
                layoutParams.width = screenWidth
                layoutParams.height = screenHeight
                recyclerView_watch_N_chat_message_land.visibility = View.VISIBLE
            }
        }
        // Reassigning layoutParams makes the container lay out again with the new size; changing
        // the fields alone does not.
        video_container.layoutParams = layoutParams
    }

    private fun initViews() {
        // Runs first so videoRoomData is set and the socket is connecting before the lists and
        // listeners are wired.
        loadRoomState()
        setupEmojiKeyboard()
        savedWindowFlags = window.attributes.flags
        adjustLayoutForOrientation(Configuration.ORIENTATION_PORTRAIT)
        recyclerView_watch_N_chat_message_land.visibility = View.GONE
        // Stays hidden until the prepared callback shows it, so the orientation cannot change
        // before the stream has a size.
        iv_watch_n_chat_changes_orientation.visibility = View.GONE
        imageView_watch_and_chat_back.setOnClickListener { onBackPressed() }
        // With reverseLayout set to true, item 0 sits at the bottom edge, so scrollToPosition(0)
        // keeps that end of the list in view.
        recyclerView_watch_N_chat_message.layoutManager =
            WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, true)
        recyclerView_watch_N_chat_message_land.layoutManager =
            WrapContentLinearLayoutManager(this, RecyclerView.HORIZONTAL, true)
        recyclerView_watch_N_chat_message_land.adapter = landscapeAdapter
        recyclerView_watch_N_chat_message.adapter = messageAdapter
        // Both adapters get every update of the same list, and both are scrolled back to position
        // 0.
        chatViewModel.chatMessages.observe(this, Observer { messageAdapter.submitList(it) ; landscapeAdapter.submitList(it) ; recyclerView_watch_N_chat_message_land.scrollToPosition(0) ; recyclerView_watch_N_chat_message.scrollToPosition(0) })
        imageView_watch_N_chat_sendMessage.setOnClickListener {
            // The isBlank check rejects text made only of whitespace; such text is not sent and
            // the field keeps it.
            if (editText_watch_N_chat_messageText.text?.isNotEmpty() == true && editText_watch_N_chat_messageText.text?.isBlank() == false) {
                // The message goes out over the socket only; the list changes when chatMessages
                // emits.
                SocketCallListener.sendMessage(editText_watch_N_chat_messageText.text.toString())
                editText_watch_N_chat_messageText.setText("")
                recyclerView_watch_N_chat_message.scrollToPosition(0)
                hideKeyboard(linearLayout_watch_and_chat_parent)
            }
        }
    }

    private fun setupEmojiKeyboard() {
        // Any exception while building the popup is swallowed, which leaves the emoji button
        // without a click listener.
        try {
            val emoji= EmojiPopup.Builder.fromRootView(linearLayout_watch_and_chat_parent)
                .setOnEmojiPopupDismissListener(
                    object : OnEmojiPopupDismissListener {
                        override fun onEmojiPopupDismiss() {
                            imageView_watch_N_chat_emoji.setImageDrawable(
                                ContextCompat.getDrawable(
                                    this@WatchAndChatActivity,
                                    R.drawable.ic_insert_emoticon_grey
                                )
                            )
                        }
                    }
                )
                .setOnEmojiPopupShownListener(
                    object : OnEmojiPopupShownListener {
                        override fun onEmojiPopupShown() {
                            imageView_watch_N_chat_emoji.setImageDrawable(
                                ContextCompat.getDrawable(
                                    this@WatchAndChatActivity,
                                    R.drawable.ic_keyboard
                                )
                            )
                        }
                    }
                )
                .build(editText_watch_N_chat_messageText)

            imageView_watch_N_chat_emoji.setOnClickListener { emoji.toggle() }
        } catch (e: Exception) {}
    }

    private fun loadRoomState() {
        // videoRoomData is assigned only here, so the rest of the activity depends on the session
        // holding room data when this runs.
        ServiceLocator.sessionComponent.videoRoomData?.let { roomData: VideoRoomData ->
            videoRoomData = roomData
            controlsEnabled = roomData.isAdmin
            // Shows the loading indicator and hides the controls until the stream is prepared.
            applyControlVisibility(View.VISIBLE, View.GONE)
            if (!roomData.isAdmin) {
                // Only non-admins load the chat history; a response with success false means the
                // group is gone, so the controls are hidden and the exit dialog is shown.
                chatViewModel.loadChatMessages(ChatRequest(roomData.videoRoom,ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "-1") ).observe(this, Observer {
                    if (it?.response != null) {
                        if ((it.response as ChatResponse).success.not()) {
                            applyControlVisibility(View.GONE, View.GONE)
                            showParticipantsDialog(getString(R.string.this_group_has_been_deleted_please_create_a_new_room_or_join_another))
                        }
                    }
                    if (it?.error != null) {
                        Toast.makeText(this, it.error.message, Toast.LENGTH_SHORT).show()
                    }
                })
            } else setupPlaybackControls()
            // Connects after controlsEnabled is set, because the socket callbacks branch on it.
            SocketCallListener.connect(this, roomData)
            setupShareButtons(roomData.title)
        }
        // Only requests the opposite sensor orientation; the layout changes in
        // onConfigurationChanged.
        iv_watch_n_chat_changes_orientation.setOnClickListener {
            when (resources.configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                }
                Configuration.ORIENTATION_LANDSCAPE -> {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                }
            }
        }
    }

    private fun prepareVideo(videoUrl: String) {
        // When offline, only a toast is shown and no player listeners are set.
        if (this.isOnline()) {
            applyControlVisibility(View.VISIBLE, View.GONE)
            val uri = Uri.parse(videoUrl)
            videoView_watch_and_chat.setVideoURI(uri)
            videoView_watch_and_chat.setOnPreparedListener { mp ->
                videoHeight = mp.videoHeight
                videoWidth = mp.videoWidth
                adjustLayoutForOrientation(Configuration.ORIENTATION_PORTRAIT)
                if (controlsEnabled) {
                    applyControlVisibility(View.GONE, View.VISIBLE)
                } else applyControlVisibility(View.GONE, View.GONE)
                // Returns to the position saved in onPause if the player is prepared again.
                if (savedPosition > 0) videoView_watch_and_chat.seekTo(savedPosition)
                iv_watch_n_chat_changes_orientation.visibility = View.VISIBLE
                bt_watch_n_chat_play_pause.setImageResource(R.drawable.ic_pause_white)
                // prepareVideo is called only from onStatus after it stores statusResponse, so
                // this block runs on the first prepare. A non-admin joining a paused room stays
                // paused with the play/pause overlay shown; every other case starts playback.
                statusResponse?.let { statusResponse ->
                    if (!controlsEnabled && statusResponse.state == VideoCommand.PAUSE_VIDEO.event) {
                        applyPlayPauseVisibility(View.GONE, View.VISIBLE)
                        videoView_watch_and_chat.pause()
                        // Example: a status time of 42000 seeks to 43000.
                        videoView_watch_and_chat.seekTo(statusResponse.time!!.toInt() + 1000)
                    } else {
                        tv_watch_n_chat_play_pause.visibility = View.GONE
                        bt_watch_n_chat_play_pause.visibility = View.GONE
                        videoView_watch_and_chat.start()
                    }
                }
                // Sets up the progress bar and loop before the 3000 ms report loop starts.
                onPlaybackStarted()
                startDurationReporting()
                // The admin's controls hide again after 5000 ms.
                if (controlsEnabled) controlsHandler.postDelayed(hideControlsRunnable, 5000)
            }
            videoView_watch_and_chat.setOnCompletionListener {
                // Only the admin gets the leave-or-replay dialog, and not after the server has
                // announced that the video finished.
                if (controlsEnabled && !videoFinished) showEndDialog()
            }
            videoView_watch_and_chat.setOnErrorListener { _, _, _ ->
                showParticipantsDialog("Sorry! Unable to play the video due to user has stopped his live stream")
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own.
                true
            }
        } else {
            Toast.makeText(this, getString(R.string.no_internet_found_check_your_connection_or_try_again), Toast.LENGTH_SHORT).show()
        }
    }

    // In landscape, back only returns to portrait. In portrait it asks for confirmation, and the
    // admin's confirm path first resumes playback and broadcasts PLAY with the current position
    // before leaving.
    override fun onBackPressed() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        } else {
            if (controlsEnabled) {
                showConfirmDialog(getString(R.string.friend_will_miss_you)) {
                    videoView_watch_and_chat.start()
                    SocketCallListener.handlePlayer(VideoData(VideoCommand.PLAY_VIDEO.event,videoView_watch_and_chat.currentPosition.toString()))
                    SocketCallListener.leaveRoom()
                    try {
                        stopService(Intent(this, WatchTogetherService::class.java))
                    } catch (ignored: Exception) {}
                    currentDialog?.dismiss()
                    setResult(500, Intent())
                    finish()
                }
            } else {
                showConfirmDialog(getString(R.string.are_you_sure_you_want_to_exit_this_group)) {
                    SocketCallListener.leaveRoom()
                    try {
                        stopService(Intent(this, WatchTogetherService::class.java))
                    } catch (ignored: Exception) { }
                    currentDialog?.dismiss()
                    setResult(500, Intent())
                    finish()
                }
            }
        }
    }

    override fun onErrorMessage(errorMessage: String) {
        // Wrapped in runOnUiThread so the view changes run on the main thread, whatever thread the
        // listener calls from; the same holds for the callbacks below.
        runOnUiThread {
          applyControlVisibility(View.GONE, View.GONE)
          applyPlayPauseVisibility(View.GONE, View.GONE)
          showParticipantsDialog(errorMessage)
        }
    }

    override fun onDurationSync(videoResponse: VideoResponse) {
        runOnUiThread {
            // Applies only to non-admins, only once per resume, and only after playback has
            // started.
            if (!controlsEnabled && !seekSynced && pendingStart) {
                seekSynced = true
                // Example: a reported time of 90000 saves 91000 and seeks there.
                savedPosition = videoResponse.body!!.time.toInt() + 1000
                videoView_watch_and_chat.seekTo(videoResponse.body!!.time.toInt() + 1000)
            }
        }
    }

    // Starts the ping loop once the server confirms the join.
    override fun onJoined() = runOnUiThread { startKeepAlive() }

    override fun onConnectionState(state: Int) {
        runOnUiThread {
            // 0: connection lost, 1: connection restored
            when (state) {
                // Skipped while finishing, so leaving does not start the reconnect banner or its
                // timeout.
                0 -> if (!isFinishing) showReconnecting()
                1 -> {
                    // Cancels the 2-minute leave timeout that showReconnecting started.
                    scheduleIdleTimeout(true)
                    tv_reconnecting_message.visibility = View.GONE
                    setControlsState(true, 1f)
                    showToast(getString(R.string.reconnected), Toast.LENGTH_LONG)
                }
            }
        }
    }

    // Any message on this channel is treated as the end of the video: the room is left and the
    // exit dialog shown.
    override fun onMessage(watchTogetherMessage: WatchAndChatMessage) {
        runOnUiThread {
            videoFinished = true
            SocketCallListener.leaveRoom()
            showParticipantsDialog(getString(R.string.the_video_has_finished_please_create_a_new_room_or_join_another))
        }
    }

    override fun onStatus(statusResponse: StatusResponseNew) {
        runOnUiThread {
            this.statusResponse = statusResponse
            // Shows the watcher count from every status message.
            textView_watch_and_chat_people_watching.text = statusResponse.count.toString()
            // When the server names this user as the new admin, the controls are enabled and the
            // session's room data is marked isAdmin.
            if (statusResponse.new_admin == ServiceLocator.sessionComponent.onboardingData?.userData?.id) {
                setupPlaybackControls()
                ServiceLocator.sessionComponent.videoRoomData?.let { roomData ->
                    roomData.isAdmin = true
                    ServiceLocator.sessionComponent.videoRoomData = roomData
                }
            }
            val videoUrl = videoRoomData.streamUrl
            if (!welcomeShown) {
                welcomeShown = true
                prepareVideo(videoUrl)
            }
        }
    }

    // Acts only when the removed id is this user's and this client is not the admin; the chat
    // input is replaced by the ended container before the exit dialog.
    override fun onRemoveUser(statusResponse: StatusResponseNew) {
        runOnUiThread {
            if (statusResponse.body == ServiceLocator.sessionComponent.onboardingData?.userData?.id && !controlsEnabled) {
                constraintLayout_watch_N_chat_chatEndedConatainer.visibility = View.VISIBLE
                constraintLayout_watch_N_chat_bottomContainer.visibility = View.GONE
                videoView_watch_and_chat.pause()
                SocketCallListener.leaveRoom()
                showParticipantsDialog(getString(R.string.the_admin_has_removed_you_create_a_new_room_or_join_another))
            }
        }
    }

    override fun onVideoSync(videoResponse: VideoResponse) {
        runOnUiThread {
            // Followers play or seek to the sent time plus 700 ms, but pause at the exact time;
            // for example, PLAY at 30000 seeks to 30700.
            if (!controlsEnabled) {
                when (videoResponse.body!!.state) {
                    VideoCommand.PLAY_VIDEO.event -> {
                        videoView_watch_and_chat.isPlaying.toString()
                        applyPlayPauseVisibility(View.GONE, View.GONE)
                        videoView_watch_and_chat.start()
                        videoView_watch_and_chat.seekTo(videoResponse.body!!.time.toInt() + 700)
                    }
                    VideoCommand.PAUSE_VIDEO.event -> {
                        videoView_watch_and_chat.isPlaying.toString()
                        applyPlayPauseVisibility(View.GONE, View.VISIBLE)
                        videoView_watch_and_chat.pause()
                        videoView_watch_and_chat.seekTo(videoResponse.body!!.time.toInt())
                    }
                    VideoCommand.BACKWARD_VIDEO.event -> videoView_watch_and_chat.seekTo(videoResponse.body!!.time.toInt() + 700)
                    VideoCommand.REPLAY_VIDEO.event -> {
                        videoView_watch_and_chat.seekTo(videoResponse.body!!.time.toInt() + 700)
                        videoView_watch_and_chat.start()
                        onPlaybackStarted()
                    }
                    VideoCommand.FORWARD_VIDEO.event -> videoView_watch_and_chat.seekTo(videoResponse.body!!.time.toInt() + 700)
                }
            } else if (videoResponse.body!!.state == VideoCommand.NEED_CURRENT_DURATION.event) sendPlaybackState()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                // The system bar flags are set before the resize so the layout measures against
                // the final window size.
                setPortraitSystemUi()
                adjustLayoutForOrientation(Configuration.ORIENTATION_PORTRAIT)
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                setLandscapeSystemUi()
                adjustLayoutForOrientation(Configuration.ORIENTATION_LANDSCAPE)
            }
        }
    }

    private fun setLandscapeSystemUi() {
        val decorView: View = window.decorView
        // Hides the status and navigation bars and lays the content out beneath them for
        // full-screen landscape.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }

    private fun setPortraitSystemUi() {
        val decorView: View = window.decorView
        // Replacing the flags with only LAYOUT_STABLE brings the bars back.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch_and_chats)
        ServiceLocator.appComponent.logEvent("switch_to_watch_video",null)
        ServiceLocator.appEventsLogger.logEvent("switch_to_watch_video")
        newGroup = intent.getBooleanExtra("new_group",false)
        try {
            // Marks a call as ongoing and starts WatchTogetherService; any failure to start the
            // service is ignored.
            ServiceLocator.sessionComponent.onGoingCall = true
            startService(Intent(this, WatchTogetherService::class.java))
        } catch (ignored: Exception) {}
        initViews()
    }

    // Clears the session's room data and stops all four handler loops; an exception thrown partway
    // skips the remaining steps.
    override fun onDestroy() {
        super.onDestroy()
        try {
            videoView_watch_and_chat.seekTo(0)
            ServiceLocator.sessionComponent.videoRoomData = null
            controlsHandler.removeCallbacksAndMessages(null)
            removeProgressUpdates()
            scheduleIdleTimeout(true)
            keepAliveHandler.removeCallbacksAndMessages(null)
            currentDialog?.dismiss()
        } catch (ignored: Exception) {}
    }

    override fun onPause() {
        super.onPause()
        // performClick runs the admin's pause path, which also broadcasts PAUSE to the room.
        if (controlsEnabled && videoView_watch_and_chat.isPlaying) {
            bt_watch_n_chat_play_pause.performClick()
        }
        savedPosition = videoView_watch_and_chat.currentPosition
        videoView_watch_and_chat.pause()
    }

    override fun onResume() {
        super.onResume()
        videoView_watch_and_chat.seekTo(savedPosition)
        // Starts playback if this client is the admin or no paused overlay is shown; a follower
        // paused by the admin stays paused.
        if (controlsEnabled || tv_watch_n_chat_play_pause.visibility != View.VISIBLE) videoView_watch_and_chat.start()
        seekSynced = false
        bt_watch_n_chat_play_pause.setImageResource(R.drawable.ic_pause_white)
        if (controlsEnabled) {
            // The admin broadcasts PLAY at the restored position so the room resumes with it.
            SocketCallListener.handlePlayer(VideoData(VideoCommand.PLAY_VIDEO.event,savedPosition.toString()))
        }
    }

    private fun sendPlaybackState() {
        // Sends PLAY or PAUSE with the current position, matching the local player, and only from
        // the admin.
        if (controlsEnabled) {
            if (videoView_watch_and_chat.isPlaying) {
                SocketCallListener.handlePlayer(VideoData(VideoCommand.PLAY_VIDEO.event,videoView_watch_and_chat.currentPosition.toString()))
            } else {
                SocketCallListener.handlePlayer(VideoData(VideoCommand.PAUSE_VIDEO.event,videoView_watch_and_chat.currentPosition.toString()))
            }
        }
    }

    private fun startDurationReporting() {
        // Clears every callback on controlsHandler, then reposts a runnable that runs every 3000
        // ms for the activity's life; it reports only while controlsEnabled is true.
        controlsHandler.removeCallbacksAndMessages(null)
        controlsHandler.postDelayed(object : Runnable {
            override fun run() {
                if (controlsEnabled)
                    SocketCallListener.handlePlayer(VideoData(VideoCommand.CURRENT_DURATION_VIDEO.event,videoView_watch_and_chat.currentPosition.toString()))
                controlsHandler.postDelayed(this, 3000)
            }
        }, 3000)
    }

    // Enables or disables the send button and the three playback buttons together; alpha 0.5 dims
    // them while reconnecting.
    private fun setControlsState(enabled: Boolean, alpha: Float) {
        imageView_watch_N_chat_sendMessage.alpha = alpha
        imageView_watch_N_chat_sendMessage.isEnabled = enabled
        bt_watch_n_chat_play_pause.alpha = alpha
        bt_watch_n_chat_back_20.alpha = alpha
        bt_watch_n_chat_forward_20.alpha = alpha
        bt_watch_n_chat_play_pause.isEnabled = enabled
        bt_watch_n_chat_back_20.isEnabled = enabled
        bt_watch_n_chat_forward_20.isEnabled = enabled
    }

    private fun showReconnecting() {
        // Runs only while the banner is hidden, so repeated losses neither reschedule the timeout
        // nor stack changes.
        if (tv_reconnecting_message.visibility == View.GONE) {
            scheduleIdleTimeout(false)
            tv_reconnecting_message.visibility = View.VISIBLE
            setControlsState(false, 0.5f)
        }
    }

    private fun startKeepAlive() {
        val handler = keepAliveHandler
        // Removes any earlier loop, then pings at once and every 2000 ms after that.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(object : Runnable {
            override fun run() { SocketCallListener.sendPing() ; handler.postDelayed(this, 2000) }
        }, 0)
    }

    // With cancel set to true, any pending timeout is dropped and the handler cleared. Otherwise
    // one timeout is scheduled, if none is pending, for 2*60*1000 = 120000 ms; when it fires, the
    // room is left and the activity finishes.
    private fun scheduleIdleTimeout(cancel: Boolean) {
        if (cancel) {
            idleTimeoutHandler?.removeCallbacksAndMessages(null)
            idleTimeoutHandler = null
        } else if (idleTimeoutHandler == null) {
            idleTimeoutHandler = Handler()
            idleTimeoutHandler?.postDelayed({
                SocketCallListener.leaveRoom()
                try {
                    stopService(Intent(this, WatchTogetherService::class.java))
                } catch (ignored: Exception) {}
                setResult(500, Intent())
                finish()
            }, (2 * 60 * 1000).toLong())
        }
    }

    // Called when the room loads for the admin or on handover in onStatus; each seek or toggle is
    // applied locally and then broadcast with the new position.
    private fun setupPlaybackControls() {
        controlsEnabled = true
        tv_watch_n_chat_play_pause.visibility = View.GONE
        bt_watch_n_chat_forward_20.setOnClickListener {
            // Example: with duration 600000 and position 595000, only 5000 ms remain, so this
            // seeks to 600000; otherwise it moves ahead 10000 ms.
            val position = if (videoView_watch_and_chat.duration - videoView_watch_and_chat.currentPosition > 10000) videoView_watch_and_chat.currentPosition + 10000 else videoView_watch_and_chat.duration
            videoView_watch_and_chat.seekTo(position)
            SocketCallListener.handlePlayer(VideoData(VideoCommand.FORWARD_VIDEO.event,position.toString()))
        }
        bt_watch_n_chat_back_20.setOnClickListener {
            // Example: at position 7000 this seeks to 0; above 10000 it moves back 10000 ms.
            val position = if (videoView_watch_and_chat.currentPosition > 10000) videoView_watch_and_chat.currentPosition - 10000 else 0
            videoView_watch_and_chat.seekTo(position)
            SocketCallListener.handlePlayer(VideoData(VideoCommand.BACKWARD_VIDEO.event,position.toString()))
        }
        bt_watch_n_chat_play_pause.setOnClickListener {
            if (videoView_watch_and_chat.isPlaying) {
                bt_watch_n_chat_play_pause.setImageResource(R.drawable.ic_play_white)
                videoView_watch_and_chat.pause()
                SocketCallListener.handlePlayer(VideoData(VideoCommand.PAUSE_VIDEO.event, videoView_watch_and_chat.currentPosition.toString()))
            } else {
                videoView_watch_and_chat.start()
                bt_watch_n_chat_play_pause.setImageResource(R.drawable.ic_pause_white)
                SocketCallListener.handlePlayer(VideoData(VideoCommand.PLAY_VIDEO.event,videoView_watch_and_chat.currentPosition.toString()))
            }
        }
        // The touch is consumed; only ACTION_DOWN toggles the controls.
        videoView_watch_and_chat.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) toggleControlsVisibility()
            true
        }
    }

    // Restarts from 0 locally and sends REPLAY with time 0, which followers offset by 700 ms.
    private fun replayVideo() {
        videoView_watch_and_chat.seekTo(0)
        videoView_watch_and_chat.start()
        onPlaybackStarted()
        SocketCallListener.handlePlayer(VideoData(VideoCommand.REPLAY_VIDEO.event,0.toString()))
    }

    // onConfirm runs on Leave; No dismisses the dialog and clears currentDialog. The dialog cannot
    // be cancelled with back.
    private fun showConfirmDialog(message: String, onConfirm: () -> Unit) {
        currentDialog = Dialog(this)
        currentDialog?.setContentView(R.layout.end_chat_popup)
        currentDialog?.setCancelable(false)
        currentDialog?.findViewById<TextView>(R.id.textView_endChatPopup_title)?.text = message
        currentDialog?.findViewById<Button>(R.id.button_endChatPopup_end)?.apply {
            text = getString(R.string.leave)
            setOnClickListener { onConfirm() }
        }
        currentDialog?.findViewById<Button>(R.id.button_endChatPopup_cancel)?.apply {
            text = getString(R.string.no_caps)
            setOnClickListener {
                currentDialog?.dismiss()
                currentDialog = null
            }
        }
        currentDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        currentDialog?.show()
    }

    // Non-cancellable dialog whose only button leaves the room, stops the service and finishes.
    private fun showParticipantsDialog(message: String) {
        currentDialog = Dialog(this)
        currentDialog?.setContentView(R.layout.dailog_for_participants)
        currentDialog?.setCancelable(false)
        currentDialog?.findViewById<TextView>(R.id.textView_participants_title)?.text = message
        currentDialog?.findViewById<AppCompatButton>(R.id.button_participants_exit_okay)?.apply {
            setOnClickListener {
                SocketCallListener.leaveRoom()
                currentDialog?.dismiss()
                currentDialog = null
                stopService(Intent(this@WatchAndChatActivity, WatchTogetherService::class.java))
                setResult(500, Intent())
                finish()
            }
        }
        currentDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        currentDialog?.show()
    }

    // Shown to the admin at completion: Leave closes the room before leaving it, and Replay
    // restarts the video for everyone.
    private fun showEndDialog() {
        currentDialog = Dialog(this)
        currentDialog?.setContentView(R.layout.dialog_leave_or_replay)
        currentDialog?.setCancelable(false)
        currentDialog?.findViewById<ImageView>(R.id.iv_thumbnail_completed)?.let { view ->
            Glide.with(view).loadImage(view, videoRoomData.thumbnailUrl, R.drawable.velvitix_logo_white)
        }
        currentDialog?.findViewById<ImageView>(R.id.iv_leave)?.setOnClickListener {
            SocketCallListener.closeRoom()
            SocketCallListener.leaveRoom()
            currentDialog?.dismiss()
            currentDialog = null
            stopService(Intent(this, WatchTogetherService::class.java))
            setResult(500, Intent())
            finish()
        }
        currentDialog?.findViewById<ImageView>(R.id.iv_replay)?.setOnClickListener {
            replayVideo()
            currentDialog?.dismiss()
        }
        currentDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        currentDialog?.show()
    }

    private fun toggleControlsVisibility() {
        // Shows the controls and schedules them to hide after 5000 ms; if they are already shown,
        // hides them and cancels that pending hide.
        if (bt_watch_n_chat_play_pause.visibility != View.VISIBLE) {
            applyControlVisibility(View.GONE, View.VISIBLE)
            controlsHandler.postDelayed(hideControlsRunnable, 5000)
        } else {
            applyControlVisibility(View.GONE, View.GONE)
            controlsHandler.removeCallbacks(hideControlsRunnable)
        }
    }

    // The first argument sets the loading indicator and the second sets all three admin buttons.
    private fun applyControlVisibility(loadingVisibility: Int, controlVisibility: Int) {
        progressBar_watch_and_chat.visibility = loadingVisibility
        bt_watch_n_chat_play_pause.visibility = controlVisibility
        bt_watch_n_chat_back_20.visibility = controlVisibility
        bt_watch_n_chat_forward_20.visibility = controlVisibility
    }

    // Sets the paused overlay text and the play/pause button together, and resets the button icon
    // to pause.
    private fun applyPlayPauseVisibility(loadingVisibility: Int, playPauseVisibility: Int) {
        progressBar_watch_and_chat.visibility = loadingVisibility
        tv_watch_n_chat_play_pause.visibility = playPauseVisibility
        bt_watch_n_chat_play_pause.visibility = playPauseVisibility
        bt_watch_n_chat_play_pause.setImageResource(R.drawable.ic_pause_white)
    }

    private fun onPlaybackStarted() {
        // The bar's maximum is the duration in ms, so progress can be the position directly.
        progressBar_watch_and_chat_video.max = videoView_watch_and_chat.duration
        removeProgressUpdates()
        startProgressUpdates()
        // Only the creator of a new group sends its position once, as a BACKWARD command; every
        // other start instead marks pendingStart so duration syncs are accepted.
        if (newGroup == true) {
            SocketCallListener.handlePlayer(VideoData(VideoCommand.BACKWARD_VIDEO.event,videoView_watch_and_chat.currentPosition.toString()))
            newGroup = false
        } else pendingStart = true
    }

    private fun startProgressUpdates() {
        // Every 100 ms, updates both time labels and the bar from the player.
        val updateProgress = object : Runnable {
            override fun run() {
                val currentPosition = videoView_watch_and_chat.currentPosition
                tv_watch_n_chat_video_current_duration.text = formatDuration(currentPosition)
                tv_watch_n_chat_video_duration.text = formatDuration(videoView_watch_and_chat.duration)
                progressBar_watch_and_chat_video.progress = currentPosition
                mainHandler.postDelayed(this, 100)
            }
        }
        // Stored so removeProgressUpdates can cancel this loop before a new one starts.
        progressUpdater = updateProgress
        mainHandler.postDelayed(updateProgress, 0)
    }

    private fun removeProgressUpdates() { progressUpdater?.let { mainHandler.removeCallbacks(it) } }

    private fun setupShareButtons(videoTitle: String) {
        // Each share button is shown only if its package is installed; the copy-link button is
        // always active and copies the share_video text built from the title.
        val packageNames = arrayOf("com.facebook.katana", "com.whatsapp")
        val installedApps = packageNames.filter { isPackageInstalled(it, packageManager) }
        if (installedApps.isNotEmpty()) {
            if (isPackageInstalled("com.facebook.katana", packageManager)) iv_watch_and_chat_faceBook.apply { visibility = View.VISIBLE ; setOnClickListener { shareImageOrText(this@WatchAndChatActivity,"com.facebook.katana",Uri.EMPTY,getString(R.string.share_video, videoTitle),true) } }
            if (isPackageInstalled("com.facebook.orca", packageManager)) iv_watch_and_chat_messenger.apply { visibility = View.VISIBLE ; setOnClickListener { shareImageOrText(this@WatchAndChatActivity,"com.facebook.orca",Uri.EMPTY,getString(R.string.share_video, videoTitle),true) } }
            if (isPackageInstalled("com.whatsapp", packageManager)) iv_watch_and_chat_whatsapp.apply { visibility = View.VISIBLE ; setOnClickListener { shareImageOrText(this@WatchAndChatActivity,"com.whatsapp",Uri.EMPTY,getString(R.string.share_video, videoTitle),true) } }
        }
        iv_watch_and_chat_copylink.setOnClickListener {
            copyLinkToClipboard(getString(R.string.share_video, videoTitle))
            Toast.makeText(this, getString(R.string.share_profile_link_copied), Toast.LENGTH_SHORT).show()
        }
    }

}
