/*
 * Runs the chat screen for one conversation, opened either for a selected chat friend or as a
 * reply to a feed story; both come from the shared sessionComponent. onCreate calls setupScreen,
 * which sets up the click listeners and the profile/chat pager and then binds the friend, the
 * story or both. For a friend, observeMatch counts the messages each side has sent and passes the
 * counts to updateHeart. Once both sides reach heartMaxLevel, revealPhoto runs. The options menu
 * leads to clear, unmatch and report flows, each of which observes LiveData returned by
 * ChatFragViewModel. The selected friend is changed in place through apply and written back to
 * sessionComponent, and onBackPressed clears it.
 */
package com.velvitix.android.view.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.R
import com.velvitix.android.data.remote.chat.ChatFriendsModel
import com.velvitix.android.data.remote.chat.Message
import com.velvitix.android.data.remote.chat.report.BlockData
import com.velvitix.android.data.remote.chat.endconvo.EndConvoResponse
import com.velvitix.android.data.remote.chat.reveal.ChatRevealUserImageBotRequest
import com.velvitix.android.data.remote.editUserDetails.response.EditUserDetailsResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.ServiceLocator.appComponent
import com.velvitix.android.utils_new.ServiceLocator.appEventsLogger
import com.velvitix.android.utils_new.CallAudioController
import com.velvitix.android.utils_new.getFirstName
import com.velvitix.android.utils_new.livedata.ChatFriendsPrefLiveData
import com.velvitix.android.utils_new.livedata.SubscriptionPrefLiveData
import com.velvitix.android.utils_new.loadUserImage
import com.velvitix.android.utils_new.loadUserImageWithContext
import com.velvitix.android.utils_new.resetPlaybackSessions
import com.velvitix.android.utils_new.ServiceLocator.sessionComponent
import com.velvitix.android.utils_new.showAlertDialog
import com.velvitix.android.utils_new.showEndSearchDialog
import com.velvitix.android.utils_new.showChattingTipsPopup
import com.velvitix.android.utils_new.showEndChatDialog
import com.velvitix.android.utils_new.showHeartPopup
import com.velvitix.android.utils_new.showReportDialog
import com.velvitix.android.utils_new.showSnackbar
import app.feed.list.FeedItem
import app.ui.pager.ChatProfileAdapter
import app.viewmodel.ChatFragViewModel
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min
import kotlinx.android.synthetic.main.fragment_chat_parent.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatParentActivity : BaseActivity() {

    /**
     * Created lazily, so the view model is tied to this activity and only built on first use in
     * setupScreen.
     */
    private val chatViewModel: ChatFragViewModel by lazy {
        ViewModelProvider(this).get(ChatFragViewModel::class.java)
    }
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this)
    }
    /**
     * Set from the friend's stored flag in bindChatFriend and turned on at most once by
     * updateHeart. While it is true, the heart stays full and the message-count observer is not
     * attached again.
     */
    private var photoRevealed = false
    /**
     * Set in bindChatFriend before loadProfileImage is first called. That order matters because
     * reading it before it is set throws UninitializedPropertyAccessException.
     */
    private lateinit var chatProfileUpdated: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_chat_parent)
        setupScreen()
    }

    /**
     * Number of messages each side must send to fill the heart. bindChatFriend replaces the
     * default with revealChatCount from the app config when that value is present.
     */
    private var heartMaxLevel = 30

    /**
     * The heart has drawable levels 0 to 20, scaled from the side with fewer messages, using
     * integer division. Example with heartMaxLevel 30, yourCount 15 and theirCount 24: yourLevel =
     * 15*40/30 = 20, theirLevel = 24*40/30 = 32, and level = min(10, 16) = 10. When both counts
     * are 30 the result is 40/2 = 20, the same level that is used once the photo is revealed.
     */
    private fun updateHeart(yourCount: Int, theirCount: Int, audioCall: Boolean?) {
        if (photoRevealed) {
            imageView_chatFrag_heart.setImageResource(R.drawable.heart_layerlist_40_40)
            imageView_chatFrag_heart.setImageLevel(20)
        } else {
            imageView_chatFrag_heart.setImageResource(R.drawable.heart_layerlist_40_40)
            val yourLevel: Int = yourCount * 40 / heartMaxLevel
            val theirLevel: Int = theirCount * 40 / heartMaxLevel
            val level: Int = min(yourLevel / 2, theirLevel / 2)
            imageView_chatFrag_heart.setImageLevel(level)
        }

        // Uses an exact equality check, which works because observeMatch caps both counts at
        // heartMaxLevel before calling this method.
        if (yourCount == heartMaxLevel && theirCount == heartMaxLevel) {
            if (!photoRevealed) {
                photoRevealed = true
                imageView_chatFrag_heart.visibility = View.VISIBLE
                iv_chat_options.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Returns early when no friend is selected or its photoRevealed is null. Otherwise it builds
     * the image URL from a config prefix followed by the URL-encoded channelId, choosing the full
     * avatar once the photo is revealed.
     */
    private fun loadProfileImage() {
        val isRevealed = sessionComponent.selectedChatFriend?.photoRevealed ?: return
        if (isRevealed) {
            Glide.with(this).loadUserImageWithContext(
                imageView_chatFrag_userProfileImage,
                sessionComponent.checkAppVersion?.avatarImage50 + URLEncoder.encode(
                    sessionComponent.selectedChatFriend?.channelId,
                    "UTF-8"
                ),
                R.drawable.ic_placeholder_profile,
                chatProfileUpdated,
                this
            )
        } else {
            // Before the reveal, the blurred picture prefix is used with the same channelId
            // suffix.
            Glide.with(this).loadUserImageWithContext(
                imageView_chatFrag_userProfileImage,
                sessionComponent.checkAppVersion?.blurPic40 + URLEncoder.encode(
                    sessionComponent.selectedChatFriend?.channelId,
                    "UTF-8"
                ),
                R.drawable.ic_placeholder_profile,
                chatProfileUpdated,
                this
            )
        }
    }

    /**
     * Every emission of the message list is counted on Dispatchers.Default, and the view and
     * session changes are made back on Main. Any message whose senderId differs from the current
     * player counts as theirs.
     */
    private fun observeMatch(chatFriend: ChatFriendsModel) {

        chatViewModel.getChatMessages(chatFriend.matchId)
            .observe(this) { data ->
                CoroutineScope(Dispatchers.Default).launch {
                    val total = data.size
                    val currentUserId = sessionComponent.userData?.userDetails?.playerId
                    // Without a player id no counts can be split, so the heart is left unchanged.
                    if (currentUserId != null) {
                        val yourCount = data.filter { it.senderId == currentUserId }.size
                        val theirCount = total - yourCount
                        // Counts above the threshold are capped. Example with threshold 30, 40 own
                        // and 35 other messages: updateHeart receives (30, 30).
                        if (yourCount >= heartMaxLevel && theirCount >= heartMaxLevel) {
                            withContext(Dispatchers.Main) {
                                updateHeart(heartMaxLevel, heartMaxLevel, chatFriend.audio_call)
                                // This check runs on each new message after the threshold is
                                // reached. It makes sure revealPhoto and the bot status request
                                // happen once, because the flag is set before they run.
                                if (sessionComponent.selectedChatFriend?.photoRevealed == false) {
                                    sessionComponent.selectedChatFriend =
                                        sessionComponent.selectedChatFriend?.apply { photoRevealed = true }
                                    revealPhoto()
                                    val botMatchId = sessionComponent.selectedChatFriend?.botMatchId
                                    if (!botMatchId.isNullOrEmpty()) {
                                        // The bot status is requested only when the friend has a
                                        // non-empty botMatchId.
                                        chatViewModel.getBotStatus(botMatchId)
                                    }
                                }
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                updateHeart(yourCount, theirCount, chatFriend.audio_call)
                            }
                        }
                    }
                }
            }
    }

    /**
     * Two observers write to the same label, so whichever emits last decides the text. The typing
     * observer shows "online" whenever typing stops, regardless of presence.
     */
    private fun observeLastSeen(channelId: String) {
        chatViewModel.getTypingStatus().observe(this) { isTyping ->
            if (isTyping) {
                textView_chatFrag_lastSeen.text = getString(R.string.typing)
            } else {
                textView_chatFrag_lastSeen.text = getString(R.string.online)
            }
        }
        chatViewModel.getPresence(channelId).observe(this) { pres ->
            if (pres != null) {
                if (pres.isOnline) {
                    textView_chatFrag_lastSeen.visibility = View.VISIBLE
                    textView_chatFrag_lastSeen.text = getString(R.string.online)
                } else {
                    val nowTime = System.currentTimeMillis()
                    // 86400000 ms is 24 hours. The h:mm a pattern has no date, so only absences
                    // shorter than a day are shown. Example: offline 3 hours gives "last seen at"
                    // with a time, and offline 25 hours hides the label.
                    if (nowTime - pres.lastOnline < 86400000) {
                        textView_chatFrag_lastSeen.visibility = View.VISIBLE
                        val sdf = SimpleDateFormat("h:mm a", Locale.getDefault())
                        textView_chatFrag_lastSeen.text =
                            getString(R.string.last_seen_at, sdf.format(Date(pres.lastOnline)))
                    } else {
                        textView_chatFrag_lastSeen.visibility = View.GONE
                    }
                }
            } else {
                textView_chatFrag_lastSeen.visibility = View.GONE
            }
        }
    }

    /**
     * The menu is dismissed before the action runs. Returning true marks the three known items as
     * handled, and any other id returns false.
     */
    @SuppressLint("NonConstantResourceId")
    private fun showOptionsMenu(view: View) {
        val popupMenu = PopupMenu(this, view)
        popupMenu.inflate(R.menu.menu_chat_options)
        popupMenu.setOnMenuItemClickListener {
            popupMenu.dismiss()
            return@setOnMenuItemClickListener when (it.itemId) {
                R.id.option_clear -> {
                    confirmClearChat()
                    true
                }
                R.id.option_end -> {
                    confirmUnmatch()
                    true
                }
                R.id.option_report -> {
                    showReportDialog()
                    true
                }
                else -> false
            }
        }
        popupMenu.show()
    }

    /**
     * After confirmation, the latest message time is observed for the match. Each emission records
     * it as the clear time, using isFireStore or false when that is null, logs the event and
     * deletes the local history. If no friend is selected, nothing happens.
     */
    private fun confirmClearChat() {
        val message = getString(R.string.are_you_sure_to_clear_chat)
        val posBtnText = getString(R.string.clear)
        this.showEndSearchDialog(message, posBtnText) {
            val chatFriend = sessionComponent.selectedChatFriend ?: return@showEndSearchDialog
            chatViewModel.getLatestChatTime(chatFriend.matchId)
                .observe(this@ChatParentActivity) { lastMessageTime ->
                    chatViewModel.updateClearTime(
                        chatFriend.matchId,
                        chatFriend.isFireStore ?: false,
                        lastMessageTime
                    )
                    appComponent.logEvent("chat_cleared", null)
                    chatViewModel.deleteChatHistory(chatFriend.matchId)
                }
        }
    }

    /**
     * Ends the match through the same createChatRequest call that reporting uses, but with a null
     * payload instead of BlockData. The reply is handed to handleEndConvoResponse.
     */
    private fun confirmUnmatch() {
        val message = getString(R.string.are_you_sure_you_want_to_unmatch_this_person)
        val yesText = getString(R.string.unmatch)
        val noText = getString(R.string.no)

        showEndChatDialog(message, yesText, noText) {
            loadingDialog.showDialog(false)
            val isFirestore = sessionComponent.selectedChatFriend?.isFireStore ?: false
            chatViewModel.createChatRequest(null, isFirestore).observe(this) {
                handleEndConvoResponse(it)
            }
        }
    }

    /**
     * The response and error parts are checked separately, and each dismisses the loading dialog.
     * The response is cast to EndConvoResponse, so any other type would throw ClassCastException.
     */
    private fun handleEndConvoResponse(apiResponse: ApiResponse) {
        apiResponse.response?.let {
            loadingDialog.dismissDialog()
            val data = it as EndConvoResponse
            if (data.success) {
                // Status 9 falls outside the statuses 1 and 2 that setupClickListeners accepts.
                // Any later pass over this friend therefore hides the heart and options.
                sessionComponent.selectedChatFriend = sessionComponent.selectedChatFriend?.apply {
                    matchStatus = 9
                }
                constraintLayout_chatFrag_headerContainer.showSnackbar(
                    data.message ?: getString(R.string.chat_ended_successfully),
                    Snackbar.LENGTH_SHORT
                )
            } else {
                constraintLayout_chatFrag_headerContainer.showSnackbar(
                    data.message ?: getString(R.string.please_try_again),
                    Snackbar.LENGTH_SHORT
                )
            }
        }
        apiResponse.error?.let {
            loadingDialog.dismissDialog()
            constraintLayout_chatFrag_headerContainer.showSnackbar(
                it.message ?: getString(R.string.internal_server_error),
                Snackbar.LENGTH_SHORT
            )
        }
    }

    /**
     * Cached chat data and playback are reset before anything is bound. The pager adapter has to
     * be set before setupWithViewPager, which builds the tabs from it.
     */
    private fun setupScreen() {
        chatViewModel.clearCache()
        resetPlaybackSessions()

        setupClickListeners(sessionComponent.selectedChatFriend)
        viewPager_chatParentFrag_parentFrag.adapter =
            ChatProfileAdapter(this, supportFragmentManager)
        tabLayout_chatParentFrag_tabselector.setupWithViewPager(viewPager_chatParentFrag_parentFrag)

        val getBundle: Bundle? = intent.extras
        if (getBundle != null) {
            // Any non-null goToProfile extra opens page 1, whatever its value.
            val openProfile = getBundle.get("goToProfile")
            if (openProfile != null) {
                viewPager_chatParentFrag_parentFrag.currentItem = 1
            }
        }

        sessionComponent.selectedChatFriend?.let {
            appEventsLogger.logEvent("chat_and_profile_screen")
            bindChatFriend(it)
        }

        // When story data is also set, it is bound after the friend. Its view changes, such as the
        // hidden heart and the name, therefore take effect last.
        sessionComponent.selectedFeedData?.let {
            appComponent.logEvent("story_reply_screen", null)
            appEventsLogger.logEvent("story_reply_screen")
            bindStoryReply(it)
        }
    }

    /**
     * heartMaxLevel is set before observeMatch starts so that the first count already uses the
     * configured threshold. An already revealed friend skips counting and gets the full heart
     * level 20.
     */
    private fun bindChatFriend(it: ChatFriendsModel) {
        chatViewModel.listenTypingStatus(it.channelId)

        photoRevealed = it.photoRevealed ?: false
        chatProfileUpdated = it.updatedTime
        heartMaxLevel = sessionComponent.checkAppVersion?.reveal?.revealChatCount ?: 30
        if (!photoRevealed) {
            observeMatch(it)
        } else {
            imageView_chatFrag_heart.setImageResource(R.drawable.heart_layerlist_40_40)
            imageView_chatFrag_heart.setImageLevel(20)
        }

        loadProfileImage()
        observeLastSeen(it.channelId)

        textView_chatFrag_userName.text = it.name.getFirstName()
        // Reacts to the stored selected friend changing, but only for the same matchId. It then
        // refreshes the listeners and the image, and attaches counting again if the photo is still
        // hidden.
        ChatFriendsPrefLiveData(sessionComponent.userPrefs, "selected_chat_friend").observe(this) { model ->
            if (it.matchId == model?.matchId) {
                setupClickListeners(model)
                loadProfileImage()
                if (!photoRevealed) {
                    observeMatch(model)
                }
            }
        }
        SubscriptionPrefLiveData(sessionComponent.userPrefs, "subscriptionData").observe(this) { }
    }

    /**
     * Story replies have no heart or options. Presence is looked up using the story owner's
     * userId, and the image loader falls back to a fixed signature string when the session has
     * none.
     */
    private fun bindStoryReply(it: FeedItem) {
        imageView_chatFrag_heart.visibility = View.GONE
        iv_chat_options.visibility = View.GONE
        observeLastSeen(it.userId)
        textView_chatFrag_userName.text = it.name.getFirstName()
        val loadDp: String = it.profilePic
        Glide.with(this).loadUserImage(
            imageView_chatFrag_userProfileImage,
            loadDp,
            R.drawable.default_user,
            sessionComponent.glideSignature ?: "c_t"
        )
    }

    /**
     * Called from setupScreen and again by the preference observer. Setting a listener again
     * replaces the previous one, so clicks never fire twice.
     */
    private fun setupClickListeners(chatfriend: ChatFriendsModel?) {
        imageView_chatFrag_back.setOnClickListener {
            onBackPressed()
        }

        imageView_chatFrag_heart.setOnClickListener {
            appComponent.logEvent("on_click_heart", null)
            this.showHeartPopup()
        }

        iv_chat_options.setOnClickListener {
            showOptionsMenu(it)
        }

        imageView_chatParentFrag_tips.setOnClickListener {
            appComponent.logEvent("chat_tips", null)
            this.showChattingTipsPopup()
        }

        // Example: status 1 with chat_type 0 shows the controls, status 2 with chat_type 5 shows
        // them, and status 2 with chat_type 2 hides them. A null friend leaves the visibility as
        // it was.
        chatfriend?.let {
            // Heart and options are shown only for these match status / chat type combinations
            val hideHeart = !((it.matchStatus == 1 && it.chat_type == 0) ||
                    (it.matchStatus == 2 &&
                            (it.chat_type == 4 || it.chat_type == 3 ||
                                    it.chat_type == 5 || it.chat_type == 1 ||
                                    it.chat_type == 6 || it.chat_type == 7)))
            if (hideHeart) {
                imageView_chatFrag_heart.visibility = View.GONE
                iv_chat_options.visibility = View.GONE
            } else {
                imageView_chatFrag_heart.visibility = View.VISIBLE
                iv_chat_options.visibility = View.VISIBLE
            }
        }

        // Story data overrides the friend-based result and always hides both controls.
        if (sessionComponent.selectedFeedData != null) {
            imageView_chatFrag_heart.visibility = View.GONE
            iv_chat_options.visibility = View.GONE
        }
    }

    /**
     * Whatever value the report dialog passes in becomes the first BlockData field. The receiver
     * is the friend's channelId, otherwise the story owner's userId, otherwise an empty string.
     */
    private fun showReportDialog() {
        val title = getString(R.string.report_chat_user)
        this.showReportDialog(title) {
            loadingDialog.showDialog(false)

            val chatFriend = sessionComponent.selectedChatFriend
            val receiverId = chatFriend?.channelId ?: sessionComponent.selectedFeedData?.userId ?: ""
            val userId = sessionComponent.userData?.userDetails?.playerId ?: ""
            val blockData = BlockData(it, receiverId, userId)

            chatViewModel.createChatRequest(
                blockData,
                sessionComponent.selectedChatFriend?.isFireStore ?: false
            ).observe(
                this
            ) { response ->
                loadingDialog.dismissDialog()
                // The loading dialog is already dismissed at this point. A success reply without a
                // message still shows the internal server error text.
                response.response?.let { apiResponse ->
                    val data = apiResponse as EndConvoResponse
                    appComponent.logEvent("report_chat_success", null)
                    constraintLayout_chatFrag_headerContainer.showSnackbar(
                        data.message ?: getString(R.string.internal_server_error),
                        Snackbar.LENGTH_SHORT
                    )
                }
                response.error?.let {
                    constraintLayout_chatFrag_headerContainer.showSnackbar(
                        it.message ?: getString(R.string.internal_server_error),
                        Snackbar.LENGTH_SHORT
                    )
                }
            }
        }
    }

    /**
     * A type 5 message with empty text marks the reveal. Firestore matches go through
     * revealPhotoOnFireStore and all other matches through the realtime path. The message is sent
     * only from inside each callback.
     */
    private fun sendRevealMessage() {
        val isFirestoreBot = sessionComponent.selectedChatFriend?.isFireStore ?: false
        if (isFirestoreBot) {
            val matchId = sessionComponent.selectedChatFriend?.matchId ?: ""
            chatViewModel.revealPhotoOnFireStore(matchId, sessionComponent.selectedChatFriend) {
                // Only an explicit false for chat_delete sends the message to Firestore. For true
                // or null, the message is built here and saved only to the local database, with an
                // id formed from "rev_" and the matchId.
                if (sessionComponent.selectedChatFriend?.chat_delete == false) {
                    chatViewModel.sendMessageToFireStore(
                        5,
                        "",
                        sessionComponent.selectedChatFriend?.matchId ?: "",
                        0,
                        sessionComponent.selectedChatFriend?.channelId ?: "",
                        true
                    )
                } else {
                    val msg = Message(
                        null,
                        5,
                        "",
                        System.currentTimeMillis(),
                        false,
                        "rev_${sessionComponent.selectedChatFriend?.matchId ?: ""}",
                        sessionComponent.selectedChatFriend?.matchId ?: "",
                        1,
                        sessionComponent.selectedChatFriend?.channelId ?: "",
                        null,
                        null,
                        null,
                        false,
                        null,
                        0,
                        0,
                        null,
                        null,
                        sessionComponent.onboardingData?.userData?.id ?: ""
                    )
                    chatViewModel.saveMessageToDb(msg)
                }
            }
        } else {
            chatViewModel.revealPhoto(sessionComponent.selectedChatFriend?.matchId ?: "", sessionComponent.selectedChatFriend) {
                chatViewModel.sendMessageToRealtime(
                    null,
                    5,
                    "",
                    System.currentTimeMillis(),
                    sessionComponent.selectedChatFriend?.matchId ?: "",
                    0,
                    sessionComponent.selectedChatFriend?.channelId ?: "",
                    true,
                    null,
                    null
                )
            }
        }
    }

    /**
     * Friends on the android or ios channel types get the reveal message directly. For any other
     * channel type, the bot endpoint is called first.
     */
    private fun revealPhoto() {
        val chatFriend = sessionComponent.selectedChatFriend ?: return
        if (chatFriend.channelType == "android" || chatFriend.channelType == "ios") {
            sendRevealMessage()
        } else {
            val userId = sessionComponent.userData?.userDetails?.playerId ?: ""
            val revealImageBotReq = ChatRevealUserImageBotRequest(
                chatFriend.matchId,
                chatFriend.channelId,
                userId
            )
            // The reveal flag is set before the request. Setting it early keeps the counting
            // observer from starting a second reveal, and it is reset to false on a failure reply
            // or an error.
            sessionComponent.selectedChatFriend =
                sessionComponent.selectedChatFriend?.apply { photoRevealed = true }

            chatViewModel.revealUserImageBot(revealImageBotReq).observe(this) { apiResponse ->
                apiResponse.response?.let { response ->
                    val data = response as EditUserDetailsResponse
                    if (data.success) {
                        sendRevealMessage()
                    } else {
                        sessionComponent.selectedChatFriend =
                            sessionComponent.selectedChatFriend?.apply { photoRevealed = false }
                        showAlertDialog(data.message ?: getString(R.string.internal_server_error))
                    }
                }
                apiResponse.error?.let { throwable ->
                    showAlertDialog(throwable.message ?: getString(R.string.internal_server_error))
                    sessionComponent.selectedChatFriend =
                        sessionComponent.selectedChatFriend?.apply { photoRevealed = false }
                }
            }
        }
    }

    /**
     * Clearing the selected friend and story data means the next time the screen opens it binds
     * only what the caller sets. The activity closes through finish instead of the default back
     * handling.
     */
    override fun onBackPressed() {
        resetPlaybackSessions()
        sessionComponent.selectedChatFriend = null
        sessionComponent.selectedFeedData = null
        finish()
    }

    /**
     * Each time the screen resumes, the event is logged and any call audio that is still running
     * is stopped.
     */
    override fun onResume() {
        super.onResume()
        appComponent.logEvent("chat_live", null)
        CallAudioController.endCallAudio()
    }
}
