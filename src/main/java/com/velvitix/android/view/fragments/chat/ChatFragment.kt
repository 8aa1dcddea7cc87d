/*
 * Runs one chat screen: it shows a match's message history as a paged list, sends text, image,
 * audio and coin-gift messages, and handles the feed-reply request flow with its countdown. The
 * screen is driven by shared session state: `ServiceLocator.sessionComponent.selectedChatFriend`
 * picks the conversation, and `selectedFeedData` switches the screen into composing a single feed
 * reply. For a chat, `setupChat` wires the message list, the send button and the ended or expired
 * banner. It then attaches a Firestore or Realtime Database listener, chosen by `isFireStore`,
 * that writes each update back into the session friend. `onResume` and `onPause` must stay paired,
 * because the broadcast receiver, the emoji button listener and the countdown are set up in one
 * and torn down in the other. The nested classes are listeners, runnables and observers that reach
 * back into the fragment's private members.
 */
package com.velvitix.android.view.fragments.chat

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.material.snackbar.Snackbar.LENGTH_LONG
import com.google.android.material.snackbar.Snackbar.LENGTH_SHORT
import com.google.android.material.tabs.TabLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.google.gson.Gson
import com.velvitix.android.R
import app.feed.adapter.FeedAdapter
import app.feed.adapter.MessageAdapter
import app.ui.pager.ChatTabsAdapter
import com.velvitix.android.data.remote.chat.ChatFriendsModel
import com.velvitix.android.data.remote.chat.ChatFriendsModelFireStore
import com.velvitix.android.data.remote.chat.Message
import com.velvitix.android.data.remote.chat.ReplyData
import com.velvitix.android.data.remote.chat.bot.request.ChatWithBotRequest
import app.transactions.GiftCoinsResponse
import app.feed.list.FeedItem
import g.b.a.d.b.feedreply.Message as ChatMessage
import g.b.a.d.b.feedreply.SendFeedReplyRequest
import app.feed.replyaccept.request.FeedReplyAcceptRequest
import app.feed.replyaccept.response.FeedReplyAcceptResponse
import app.bookmark.BookMarkModel
import logging.api.LogApiRequest
import notification.request.SendTypeNotificationRequest
import app.upload.image.UploadImageResponse
import com.velvitix.android.notification.ApiBackgroundService
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.fixOrientation
import com.velvitix.android.utils_new.saveScaledBitmap
import com.velvitix.android.utils_new.getPathFromUri
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.VoiceRecordingDialog
import com.velvitix.android.utils_new.WrapContentLinearLayoutManager
import com.velvitix.android.utils_new.CallAudioController
import com.velvitix.android.utils_new.chatevents.BookmarkType
import com.velvitix.android.utils_new.chatevents.ProfileAction as MessageEvent
import com.velvitix.android.utils_new.chatevents.MessageType
import com.velvitix.android.utils_new.chatevents.PostType
import com.velvitix.android.utils_new.getLastSegment
import com.velvitix.android.utils_new.getMaxCountForGender
import com.velvitix.android.utils_new.hideKeyboard
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.isSubscriptionActive
import com.velvitix.android.utils_new.livedata.ChatFriendsPrefLiveData
import com.velvitix.android.utils_new.loadMessageFromFile
import com.velvitix.android.utils_new.logApiFailures
import com.velvitix.android.utils_new.showCoinsOverPopup
import com.velvitix.android.utils_new.showKeyboard
import com.velvitix.android.utils_new.showMessageOptionsDialog
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.startApiService
import com.velvitix.android.view.activities.BaseActivity
import com.velvitix.android.view.activities.BillingActivity
import app.viewmodel.ChatFragViewModel
import app.viewmodel.FeedsViewModel
import com.vanniktech.emoji.EmojiPopup
import kotlinx.android.synthetic.main.fragment_chat2.*
import java.io.File
import java.net.URLEncoder
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.firestore.FirebaseFirestoreException
import com.velvitix.android.data.remote.chat.chatWithBot.response.ChatWithBotResponse
import com.velvitix.android.data.remote.chat.report.BlockData
import com.velvitix.android.data.remote.chat.endconvo.EndConvoResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.showEndChatDialog
import com.velvitix.android.utils_new.showReportDialog
import java.util.Timer
import java.util.TimerTask

class ChatFragment : Fragment(), MessageAdapter.MessageActionListener {
    /**
     * Filled from the presence LiveData in `observeBlockedStatus`, using that record's `isOnline`
     * flag.
     */
    private var isChatBlocked: Boolean=false
    /**
     * Message the next text message quotes. While it is non-null, `sendTextMessage` sends type 11
     * instead of 6 to Android and iOS channels, and it clears the value afterwards.
     */
    private var selectedReply: ReplyData? = null
    /**
     * The ViewModel is scoped to this fragment. On first access, the lazy block resets the
     * typing-status LiveData to false, so a value left over from an earlier chat cannot trigger
     * the pop-back-stack observer in `setupChatUi`.
     */
    private val chatViewModel by lazy {
        ViewModelProvider(this).get(ChatFragViewModel::class.java).also {
            it.getTypingStatus().value = false
        }
    }
    /**
     * Separate ViewModel, used here only to post the feed-reply acceptance request.
     */
    private val friendsViewModel by lazy {
        ViewModelProvider(this).get(FeedsViewModel::class.java)
    }
    /**
     * `sendTypingNotification` sets this to false, so `TypingWatcher` sends no further typing push
     * from this fragment instance.
     */
    private var isTypingAllowed = true
    /**
     * Request code for the record-audio and storage permissions requested before the more-options
     * sheet opens. `onRequestPermissionsResult` matches on it to open the sheet once all are
     * granted.
     */
    private val storagePermissionRequestCode = 101
    /**
     * Request code for the storage permissions requested when a message is tapped. On denial it
     * only shows a toast; it does not retry the download.
     */
    private val writeStoragePermissionRequestCode = 202
    /**
     * `lateinit` because it is created only when a feed-reply request is still unexpired. Each use
     * checks `isInitialized` before cancelling.
     */
    private lateinit var countDownTimer: CountDownTimer
    /**
     * Set together with `valueEventListener` by `observeSelectedFriendRealtime`. `onPause` removes
     * the listener only when both are initialized.
     */
    private lateinit var databaseReference: DatabaseReference
    private lateinit var valueEventListener: ValueEventListener
    /**
     * Holds the snapshot listener that `deleteChatMessages` attaches to the chat collection, so
     * the listener can remove itself from inside its callback.
     */
    private var listenerRegistration: ListenerRegistration? = null
    // The friend listeners that setupChat keeps, one at a time, until the screen is destroyed.
    private var friendRegistration: ListenerRegistration? = null
    /**
     * Path `friends/<playerId>/<matchId>` of the currently watched Realtime Database friend node.
     * It stays null when the session has no player id.
     */
    private var friendReference: DatabaseReference? = null
    private var friendListener: ValueEventListener? = null
    /**
     * Message id that `scrollToMessage` is still trying to reach after paging in more items. Set
     * to null once the message is found.
     */
    private var pendingScrollMessageId: String? = null
    /**
     * All three permissions must be granted before the more-options sheet, with its gallery and
     * voice recording, is shown.
     */
    private val requiredPermissions = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    /**
     * Lazy, so the adapter is first built when `setupMessageList` attaches it. It gets three
     * callbacks: message events, long-press options, and taps on a quoted reply, which call
     * `findMessage` with the quoted id.
     */
    private val messageAdapter: MessageAdapter by lazy {
        MessageAdapter(
            Glide.with(this),
            context,
            baseActivity,
            this,
            {message, event ->
                when (event) {
                    // The bookmark tab at index 1 is selected first, even when the bookmark is
                    // then refused. A body of 9 characters or fewer, for example "hi there" with
                    // 8, gives the snackbar instead of a toggle.
                    MessageEvent.BOOKMARK.event -> {
                        tabLayout_chatFrag_tabselector.getTabAt(1)?.select()
                        if (message.body.length >= 10) chatViewModel.toggleMessageBookmark(message) else constraintLayout_chatMainFrag_parent.showSnackbar(getString(R.string.text_message_should_have_at_least_10_characters_to_make_bookmark), LENGTH_SHORT)
                    }
                    MessageEvent.GO_TO_BUY_PREMIUM.event -> activity?.startActivity(Intent(activity,BillingActivity::class.java))
                    MessageEvent.GO_TO_PROFILE.event -> {}
                }
            },
            {message, checkBookmark ->
                baseActivity.showMessageOptionsDialog(message.date, checkBookmark , {
                    copyMessageToClipboard(message.body)
                }, {
                    updateMessageStatus(message)
                }, {
                    setReplyTarget(message)
                })
            },
            {messageInReplyId: String ->
                findMessage(messageInReplyId)
            }
        )
    }
    /**
     * Uses `context!!`, so the first use must happen while the fragment is attached; later uses
     * reuse the same dialog object.
     */
    private val loadingDialogHelper by lazy {
        LoadingDialog(context!!)
    }
    private val dialogHelper by lazy {
        VoiceRecordingDialog(context!!)
    }
    /**
     * `onPause` clears all callbacks on this handler. The broadcast receiver posts to its own new
     * `Handler`, not this one.
     */
    private val handler by lazy {
        Handler()
    }
    /**
     * Every feature that needs the host (dialogs, coin popups, background service start) relies on
     * the activity being a `BaseActivity`; the cast throws otherwise.
     */
    private val baseActivity by lazy {
        activity as BaseActivity
    }

    private fun

            /**
             * Builds a full-screen preview of a chosen image whose send button uploads the file.
             * It logs the selection event even when `file` is null, in which case nothing is
             * shown.
             */
            showImagePreview(file: File?) {
        ServiceLocator.appComponent
            .logEvent("image_selected", null)
        if (file != null) {
            val dialog = Dialog(
                baseActivity,
                android.R.style.Theme_DeviceDefault_Light_NoActionBar_TranslucentDecor
            )
            dialog.setContentView(R.layout.dialog_image_send)
            dialog.setCancelable(true)
            val imageView = dialog.findViewById<ImageView>(R.id.iv_send_image)
            val sendImageButton = dialog.findViewById<ImageView>(R.id.btn_send_image)
            // `ConfirmDeleteClickListener` dismisses the dialog and hands the file to `sendImage`,
            // which uploads it as a JPEG.
            sendImageButton.setOnClickListener(
                ConfirmDeleteClickListener(
                    dialog, file, this
                )
            )
            Glide.with(imageView).loadMessageFromFile(imageView,file,R.drawable.ic_images_placeholder_black)
            val toolbar = dialog.findViewById<Toolbar>(R.id.toolbar_sent_image)
            toolbar.setNavigationOnClickListener(DismissClickListener(dialog))
            // Shows the chat partner's name in the preview toolbar. With no selected friend, the
            // toolbar keeps its layout title.
            val friendData = ServiceLocator.sessionComponent.selectedChatFriend
            if (friendData != null) {
                toolbar.title = friendData.name
            }
            dialog.window?.setWindowAnimations(R.style.PauseDialogAnimation)
            dialog.show()
        }
    }

    /**
     * Closes the voice-recording dialog as soon as a call becomes active. The observer is tied to
     * the fragment lifecycle and is added each time the voice option is chosen.
     */
    private fun observeCallDialog() {
        CallAudioController.callActiveLiveData.observe(
            this,
            androidx.lifecycle.Observer {
                if (it) dialogHelper.dialog.dismiss()
            })
    }

    /**
     * Bottom sheet-like dialog, anchored to the bottom edge and lifted by the `_60sdp` dimension,
     * with no background dim. The more-options button shows as selected while the dialog is open.
     */
    private fun showMoreOptionsDialog() {
        val dialog = Dialog(baseActivity)
        dialog.setContentView(R.layout.dialog_more_options)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setDimAmount(0.0f)
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val params: WindowManager.LayoutParams? = dialog.window?.attributes
        if (params != null) {
            // `params.y` with `Gravity.BOTTOM` is an offset up from the bottom edge. The `!!`
            // throws if the fragment has no context at this point.
            params.y = (this.context?.resources?.getDimension(R.dimen._60sdp)!!).toInt()
            params.gravity = Gravity.BOTTOM
        }
        dialog.window?.attributes = params
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Only cancellation resets the button. That is why each option below calls `cancel()`
        // rather than `dismiss()`: dismiss alone would not run this listener.
        dialog.setOnCancelListener {
            btn_more_options.isSelected = false
        }
        val giftButton = dialog.findViewById<ImageButton>(R.id.btn_gift_coins)
        giftButton.setOnClickListener {  dialog.cancel()
            showGiftCoinsDialog()
        }

        val galleryButton = dialog.findViewById<ImageButton>(R.id.btn_gallery)
        galleryButton.setOnClickListener { dialog.cancel()
            launchGalleryPicker() }

        val voiceButton = dialog.findViewById<ImageButton>(R.id.btn_voice)
        // Voice flow: the recording dialog reports recording state to the button's selected state,
        // then passes the recorded file path to `uploadMediaFile` as audio.
        voiceButton.setOnClickListener{
            dialog.cancel()
            observeCallDialog()
            dialogHelper.showVoiceDialog({ isRecording ->
                btn_more_options.isSelected = isRecording
            }, { path ->
                uploadMediaFile(File(path), false)
            })
        }
        btn_more_options.isSelected = true
        dialog.show()
    }

    /**
     * Same anchored, undimmed layout as the more-options dialog, but with no buttons wired. It is
     * shown instead of the options when the friend's photo is not revealed.
     */
    private fun showUnlockNowDialog() {
        val dialog = Dialog(baseActivity)
        dialog.setContentView(R.layout.dialog_unlock_now)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setDimAmount(0.0f)
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val params: WindowManager.LayoutParams? = dialog.window?.attributes
        if (params != null) {
            params.y = (this.context?.resources?.getDimension(R.dimen._60sdp)!!).toInt()
            params.gravity = Gravity.BOTTOM
        }
        dialog.window?.attributes = params
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnCancelListener {
            btn_more_options.isSelected = false
        }
        btn_more_options.isSelected = true
        dialog.show()
    }

    /**
     * The typing status is reset before the message update. The update goes to Firestore only when
     * `isFireStore` is true; null counts as false.
     */
    private fun updateMessageStatus(message: Message) {
        chatViewModel.resetTypingStatus()
        ServiceLocator.sessionComponent.selectedChatFriend?.let {
            chatViewModel.updateMessage(message, it.isFireStore ?: false)
        }
    }

    /**
     * Passing null clears the reply bar and its close listener. A non-null message fills the bar
     * with the message body, and tapping the quoted text scrolls back to the original through
     * `findMessage`.
     */
    private fun setReplyTarget(message: Message?) {
        if(message!=null){
            // `ReplyData` gets the attachment type, body, id and attachment body, in that order.
            // The send path passes it unchanged to the ViewModel.
            selectedReply = ReplyData(message.attachmentType,
                message.body,
                message.id,
                message.attachmentBody)
            layout_comment_post.visibility = View.VISIBLE
            tv_reply_text_over_input.text = selectedReply?.body ?: ""
            view_close.setOnClickListener { setReplyTarget(null) }
            tv_reply_text_over_input.setOnClickListener {
                findMessage(message.id)
            }
        } else {
            selectedReply = null
            layout_comment_post.visibility = View.GONE
            view_close.setOnClickListener(null)
        }
    }

    /**
     * Uploads an image (JPEG) or an audio recording (M4A) as a multipart part named "file". On
     * success it sends a chat message whose attachment body is the returned URL. Audio shorter
     * than 1000 ms is refused before any upload; for example, a 640 ms clip only shows the
     * minimum-one-second snackbar.
     */
    fun uploadMediaFile(file: File, isImage: Boolean = true) {
        // The extension passed to `getLastSegment` follows the media type, so the server sees a
        // .jpg or .m4a name.
        val fileName = if (isImage) file.absolutePath.getLastSegment("jpg") else file.absolutePath.getLastSegment("m4a")
        val mediaType = if(isImage) "image/jpeg" else "audio/x-m4a"
        val fBody = RequestBody.create(mediaType.toMediaTypeOrNull(),file)
        val filePart = MultipartBody.Part.createFormData("file", fileName, fBody)
        val name = RequestBody.create(MultipartBody.FORM, "file")

        val url = if(isImage) "https://media.example/upload_image" else "https://media.example/upload_audio"
        val userName = ServiceLocator.sessionComponent.userData?.userDetails?.userName ?: ""
        // Plain-text body stored next to the attachment. Clients that read only the body see this
        // sentence instead of the media.
        val imageMessage: String =
            if(isImage)
                "$userName sent you an image. Please update your app to view."
            else
                "$userName sent you an audio. Please update your app to view."
        var duration = 0
        if(!isImage){
            // Duration is read by preparing a `MediaPlayer` on the file. If `prepare()` throws,
            // the exception is swallowed and `this.duration` is read from the unprepared player.
            duration = MediaPlayer().run {
                setDataSource(file.absolutePath)
                try {
                    prepare()
                } catch (e: Exception) {
                    e.toString()
                }
                this.duration
            }
        }
        if(!isImage && duration < 1000){
            constraintLayout_chatMainFrag_parent.showSnackbar(getString(R.string.minimum_one_sec), LENGTH_SHORT)
        }else {
            // The loading dialog is shown before the friend check, and is dismissed only inside
            // the upload observer.
            loadingDialogHelper.showDialog(false)
            if (ServiceLocator.sessionComponent.selectedChatFriend != null) {
                chatViewModel.uploadImage(url, name, filePart).observe(viewLifecycleOwner, Observer {
                    loadingDialogHelper.dismissDialog()
                    // Response and error are checked separately. A successful response with a null
                    // URL sends nothing and shows no message.
                    if (it.response != null) {
                        val response = it.response as UploadImageResponse
                        if (response.success) {
                            response.toString()
                            val msgBody = response.url
                            msgBody?.let { msgBody ->
                                if (isImage) {
                                    // The local image is deleted only after a successful upload.
                                    // Audio files are kept.
                                    file.delete()
                                    ServiceLocator.appComponent
                                        .logEvent("image_sent", null)
                                    // Images are sent with attachment type 1 and status 0. Audio
                                    // below uses type 2 and also carries the measured duration in
                                    // milliseconds.
                                    sendMessageDirect(msgBody, 1, imageMessage, 0)
                                }
                                else {
                                    ServiceLocator.appComponent
                                        .logEvent("voice_sent_message", null)
                                    sendMessageDirect(
                                        msgBody,
                                        2,
                                        imageMessage,
                                        0,
                                        duration
                                    )
                                }
                            }
                        } else {
                            constraintLayout_chatMainFrag_parent.showSnackbar(getString(R.string.oops_something_went_wrong), LENGTH_SHORT)
                        }
                    }
                    if (it.error != null) {
                        constraintLayout_chatMainFrag_parent.showSnackbar(getString(R.string.oops_something_went_wrong), LENGTH_SHORT)
                    }
                })
            }
        }
    }

    /**
     * Sends to the store the friend lives in: Firestore when `isFireStore` is true, otherwise the
     * Realtime Database with the current time as the date. With no selected friend, nothing is
     * sent.
     */
    private fun sendMessageDirect(attachmentBody: String, attachmentType: Int, body: String, msgStatus: Int?, duration: Int? = null) {
        ServiceLocator.sessionComponent.selectedChatFriend?.let {
            if (it.isFireStore == true) {
                chatViewModel.sendMessageToFireStore(attachmentType, body, it.matchId, msgStatus, ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: "", false, attachmentBody, duration)
            } else {
                chatViewModel.sendMessageToRealtime(attachmentBody, attachmentType, body, System.currentTimeMillis(), it.matchId, 0, ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: "", false, null, null, duration)
            }
        }
    }

    /**
     * Watches this player's Firestore friend entry for the match and keeps the session friend
     * current. Any previous registration is removed first, so at most one listener is active;
     * `onDestroy` removes the last one.
     */
    private fun observeFireStoreMessages(friendData: ChatFriendsModel) {
        friendRegistration?.remove()
        // A missing player id falls back to the collection name "-1", so the query still runs but
        // targets that fixed collection.
        friendRegistration = ServiceLocator.firestore.collection("chatdata")
            .document("friends").collection(ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: "-1").whereEqualTo("matchId", friendData.matchId).addSnapshotListener(
                FireStoreFriendsListener(friendData)
            )
    }

    /**
     * Realtime Database counterpart of `observeFireStoreMessages`. The old listener is detached
     * from the old reference before both are replaced.
     */
    private fun observeFriendRealtime(friendData: ChatFriendsModel) {
        friendListener?.let { friendReference?.removeEventListener(it) }
        // Without a player id the reference is null, so no listener is attached and
        // `friendListener` becomes null.
        friendReference = ServiceLocator.sessionComponent.userData?.userDetails?.playerId?.let {
            ServiceLocator.databaseReference.child("friends").child(it).child(
                friendData.matchId
            )
        }
        friendListener = friendReference?.addValueEventListener(
            FriendValueEventListener(friendData)
        )
    }

    /**
     * Unlike the listener above, each change here re-runs `setupChat` with the fresh friend, so
     * the whole chat UI rebuilds when the match status changes. This is used after a feed-reply
     * acceptance; `onPause` detaches it.
     */
    private fun observeSelectedFriendRealtime(friendData: ChatFriendsModel) {
        databaseReference = ServiceLocator.databaseReference.child("friends")
            .child(ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: "")
            .child(friendData.matchId)
        valueEventListener = object : ValueEventListener {
            override fun onDataChange(dataSnapShot: DataSnapshot) {
                try {
                    // Snapshots that do not map to `ChatFriendsModel` throw `DatabaseException`,
                    // which is swallowed, so the UI keeps its previous state.
                    dataSnapShot.getValue(ChatFriendsModel::class.java)?.let {
                        ServiceLocator.sessionComponent.selectedChatFriend = it
                        setupChat(it, null)
                    }
                } catch (e: DatabaseException) {
                }
            }

            override fun onCancelled(p0: DatabaseError) {
            }
        }
        databaseReference.addValueEventListener(valueEventListener)
    }

    /**
     * Firestore counterpart of `observeSelectedFriendRealtime`: every changed friend document is
     * converted, stored as the session friend and passed to `setupChat`. The returned registration
     * is not kept.
     */
    private fun observeFriendFireStore(selectedFriend: ChatFriendsModel) {
        ServiceLocator.firestore.collection("chatdata")
            .document("friends").collection(ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: "")
            .whereEqualTo("matchId",selectedFriend.matchId)
            .addSnapshotListener(EventListener<QuerySnapshot?> { snapshot, e ->
                if (snapshot != null) {
                    for (dc in snapshot.documentChanges) {
                        val chuckFalseResponseModel = dc.document.toObject(
                            ChatFriendsModelFireStore::class.java)
                        try {
                            // Fields are copied one to one from the Firestore model. `isFireStore`
                            // is forced to true, the next field is stamped with the current time,
                            // and `updatedTime` is kept from the friend passed in. The `!!`
                            // failure, or any constructor failure, is caught below and skips that
                            // document.
                            val friendData = ChatFriendsModel(
                                chuckFalseResponseModel!!.botMatchId,
                                chuckFalseResponseModel.channelId,
                                chuckFalseResponseModel.channelType,
                                chuckFalseResponseModel.createdTime,
                                chuckFalseResponseModel.gender,
                                chuckFalseResponseModel.imageUrl,
                                chuckFalseResponseModel.matchId,
                                chuckFalseResponseModel.matchStatus,
                                chuckFalseResponseModel.name,
                                chuckFalseResponseModel.locale,
                                true,
                                chuckFalseResponseModel.chat_type,
                                chuckFalseResponseModel.audio_call,
                                chuckFalseResponseModel.chat_delete,
                                chuckFalseResponseModel.clearTime,
                                chuckFalseResponseModel.lastChatTime,
                                chuckFalseResponseModel.lastMessage,
                                chuckFalseResponseModel.latestMessageId,
                                chuckFalseResponseModel.photoRevealed,
                                chuckFalseResponseModel.tapToReveal,
                                chuckFalseResponseModel.unReadMessageCount,
                                chuckFalseResponseModel.expirationTime,
                                System.currentTimeMillis(),
                                null,
                                selectedFriend.updatedTime)
                            selectedFriend.toString()
                            ServiceLocator.sessionComponent.selectedChatFriend = friendData
                            setupChat(friendData, null)
                        } catch (ex: Exception) {
                        }
                    }
                }
            })
    }

    /**
     * Picks one of three bottom layouts from `matchStatus`. Statuses 8 and 9 show the ended
     * banner. Statuses 10–15 and 20 show the feed-reply panel while unexpired, or the expired
     * banner after. Any other status shows the normal input bar.
     */
    private fun updateChatEndedState(friendData: ChatFriendsModel) {
        try {
            when {
                // For example, status 9 hides both the input bar and the feed-reply panel, and
                // shows the ended text with the friend's name.
                friendData.matchStatus == 9 || friendData.matchStatus == 8  -> {
                    constraintLayout_chatFrag_chatEndedConatainer?.visibility = View.VISIBLE
                    constraintLayout_chatFrag_bottomContainer?.visibility = View.GONE
                    constraintLayout_chatFrag_feedReplyContainer?.visibility = View.GONE
                    textView_chatFrag_chatEndedText?.text =
                        getString(R.string.your_chat_has_ended,friendData.name)
                }
                friendData.matchStatus == 10
                        || friendData.matchStatus == 11
                        || friendData.matchStatus == 20
                        || friendData.matchStatus == 12
                        || friendData.matchStatus == 13
                        || friendData.matchStatus == 14
                        || friendData.matchStatus == 15 -> {
                    // With a null `expirationTime` in this status group, no visibility changes at
                    // all, and the previous layout stays.
                    friendData.expirationTime?.let {
                        // For example, an expiration 90 seconds ahead shows the panel and starts a
                        // 90-second countdown; one already in the past shows the expired text
                        // instead.
                        if (it.toLong() > System.currentTimeMillis()) {
                            constraintLayout_chatFrag_chatEndedConatainer?.visibility = View.GONE
                            constraintLayout_chatFrag_bottomContainer?.visibility = View.GONE
                            constraintLayout_chatFrag_feedReplyContainer?.visibility = View.VISIBLE
                            startExpirationTimer(friendData)
                        } else {
                            constraintLayout_chatFrag_chatEndedConatainer?.visibility = View.VISIBLE
                            textView_chatFrag_chatEndedText?.text =
                                getString(R.string.feed_reply_request_expire)
                            constraintLayout_chatFrag_bottomContainer?.visibility = View.GONE
                            constraintLayout_chatFrag_feedReplyContainer?.visibility = View.GONE
                        }
                    }
                }
                else -> {
                    constraintLayout_chatFrag_chatEndedConatainer?.visibility = View.GONE
                    constraintLayout_chatFrag_bottomContainer?.visibility = View.VISIBLE
                    constraintLayout_chatFrag_feedReplyContainer?.visibility = View.GONE
                }
            }
        } catch (e: IllegalStateException) {
        }
    }


    /**
     * The value copied into `isChatBlocked` is the presence record's `isOnline` flag, updated on
     * every emission that is not null.
     */
    private fun observeBlockedStatus(selectedId:String) {
        chatViewModel.getPresence(selectedId).observe(this, Observer {chatWithUser ->
            if(chatWithUser!=null){
                isChatBlocked = chatWithUser.isOnline
            }
        })
    }

    /**
     * The clip label is "message"; the confirmation snackbar is long.
     */
    private fun copyMessageToClipboard(text: String) {
        val clipboard = baseActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("message", text)
        clipboard.setPrimaryClip(clip)
        constraintLayout_chatMainFrag_parent.showSnackbar("Message Copied", LENGTH_LONG)
    }

    /**
     * The session friend and feed data are cleared before anything else. If the icebreaker panel
     * is open, only the panel closes and the activity stays. Otherwise the activity's back
     * handling runs. View access after the view is gone throws `IllegalStateException`, which is
     * swallowed.
     */
    private fun handleBackPress() {
        try {
            loadingDialogHelper.dismissDialog()
            ServiceLocator.sessionComponent.selectedChatFriend = null
            ServiceLocator.sessionComponent.selectedFeedData = null
            if (constraintLayout_chatFrag_icebreakers.visibility == View.VISIBLE) {
                constraintLayout_chatFrag_icebreakers.visibility = View.GONE
            } else activity?.onBackPressed()
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * Four fixed amounts are offered: 100, 200, 500 and 1000. Each button charges and sends
     * through `giftCoinsFor`, then closes the dialog.
     */
    private fun showGiftCoinsDialog() {
        val dialog = Dialog(baseActivity)
        dialog.setContentView(R.layout.dialog_gift_coins)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val params: WindowManager.LayoutParams? = dialog.window?.attributes
        if (params != null) {
            params.y = (this.context?.resources?.getDimension(R.dimen._60sdp)!!).toInt()
            params.gravity = Gravity.BOTTOM
        }
        dialog.window?.attributes = params
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        val coins100Button = dialog.findViewById<FrameLayout>(R.id.layout_btn_100)
        coins100Button.setOnClickListener{
            giftCoinsFor(100)
            dialog.dismiss()
        }

        val coins200Button = dialog.findViewById<FrameLayout>(R.id.layout_btn_200)
        coins200Button.setOnClickListener{
            giftCoinsFor(200)
            dialog.dismiss()
        }

        val coins500Button = dialog.findViewById<FrameLayout>(R.id.layout_btn_500)
        coins500Button.setOnClickListener{
            giftCoinsFor(500)
            dialog.dismiss()
        }

        val coins1000Button = dialog.findViewById<FrameLayout>(R.id.layout_btn_1000)
        coins1000Button.setOnClickListener {
            giftCoinsFor(1000)
            dialog.cancel()
        }
        dialog.show()
    }

    /**
     * Scrolls the paged list to a message by id, paging further back when needed. If the id is not
     * among the loaded items, it jumps to the last loaded position to make the pager load more,
     * keeps the loading dialog up, and retries on the next item-range change until the message
     * appears.
     */
    private fun scrollToMessage(messageId: String) {
        val messageList = messageAdapter.currentList
        // An empty or null list does nothing and leaves `pendingScrollMessageId` unchanged.
        if(!messageList.isNullOrEmpty()) {
            val message = messageList.firstOrNull {
                it?.id != null && messageId == it.id
            }
            if (message != null) {
                pendingScrollMessageId = null
                loadingDialogHelper.dismissDialog()
                // `indexOf` gives the adapter position; with the reversed layout manager from
                // `setupMessageList`, position 0 sits at the bottom.
                val position = messageList.indexOf(message)
                recyclerView_chatFrag_message.scrollToPosition(position)
            } else {
                // Not loaded yet: scroll to the last loaded item and retry once more pages arrive
                pendingScrollMessageId = messageId
                loadingDialogHelper.showDialog(false)
                // For example, with 40 items loaded the list jumps to position 39, the oldest
                // loaded item, which lets the pager fetch the next page.
                val position = messageList.loadedCount - 1
                recyclerView_chatFrag_message.scrollToPosition(position)
                // Each retry registers an observer that unregisters itself on its first change.
                messageAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                        super.onItemRangeChanged(positionStart, itemCount)
                        messageAdapter.unregisterAdapterDataObserver(this)
                        pendingScrollMessageId?.let {
                            scrollToMessage(it)
                        }
                    }
                })
            }
        }
    }

    /**
     * Starts watching the friend record before sending the acceptance, so the status change that
     * follows on the server re-runs `setupChat` and swaps the feed-reply panel for the normal
     * chat.
     */
    private fun acceptFeedReplyRequest(selectedFriend: ChatFriendsModel) {
        loadingDialogHelper.showDialog(false)
        if(selectedFriend.isFireStore == true)  observeFriendFireStore(selectedFriend)
        else observeSelectedFriendRealtime(selectedFriend)
        // The request carries the match id, channel id, current match status, and whether the
        // friend is stored in Firestore.
        val request = FeedReplyAcceptRequest(selectedFriend.matchId,selectedFriend.channelId,selectedFriend.matchStatus,selectedFriend.isFireStore == true)
        // The loading dialog is dismissed on either outcome. The server message, or a fallback
        // string, is shown only on failure.
        friendsViewModel.acceptFeedReply(request).observe(this , Observer {
            if(it.response!=null){
                loadingDialogHelper.dismissDialog()
                val response = it.response as FeedReplyAcceptResponse
                if(!response.success){
                    constraintLayout_chatMainFrag_parent.showSnackbar(response.message ?: getString(R.string.please_try_again), LENGTH_SHORT)
                }
            }
            if(it.error!=null){
                loadingDialogHelper.dismissDialog()
                constraintLayout_chatMainFrag_parent.showSnackbar(it.error.message ?: getString(R.string.internal_server_error), LENGTH_SHORT)
            }
        })
    }

    /**
     * Sends the gift as attachment type 12 with a text like "200 coins" as the attachment body.
     * The body is a fallback sentence with the sender's user name.
     */
    private fun sendGiftedCoins(value: String) {
        ServiceLocator.appComponent.logEvent("coins_gifted", null)
        ServiceLocator.sessionComponent.selectedChatFriend?.let {
            val coins = "$value coins"
            val giftMessage = "${ServiceLocator.sessionComponent.userData?.userDetails?.userName ?: ""} gifted you coins. Please update your app to use them."
            if (it.isFireStore == true) {
                chatViewModel.sendMessageToFireStore(12, giftMessage, it.matchId, 0, ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: "", false, coins)
            } else {
                chatViewModel.sendMessageToRealtime(coins, 12, giftMessage, System.currentTimeMillis(), it.matchId, 0, ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: "", false, null, null)
            }
        }
    }

    /**
     * Sends a push-style "is typing" notification to the friend and pushes the chat's typing time
     * forward. It also blocks further notifications from this fragment by clearing
     * `isTypingAllowed`.
     */
    fun sendTypingNotification(chatFriendsModel: ChatFriendsModel) {
        isTypingAllowed = false
        // Extends the chat by 6 hours
        chatViewModel.updateTypingTime(System.currentTimeMillis() + 21600000, chatFriendsModel.matchId)

        val isTyping = getString(R.string.is_typing, ServiceLocator.sessionComponent.userData?.userDetails?.name)
        // The avatar URL is a server-provided prefix plus the URL-encoded player id. The clear
        // avatar prefix is used when the photo is revealed, otherwise the blurred one. For
        // example, a player id of "a b" becomes "a+b".
        val imageUrl = if(chatFriendsModel.photoRevealed == true) {
            "${ServiceLocator.sessionComponent.checkAppVersion?.avatarImage50}${URLEncoder.encode(ServiceLocator.sessionComponent.userData?.userDetails?.playerId, "UTF-8")}"
        } else {
            "${ServiceLocator.sessionComponent.checkAppVersion?.blurPic40}${URLEncoder.encode(ServiceLocator.sessionComponent.userData?.userDetails?.playerId, "UTF-8")}"
        }
        val matchId = chatFriendsModel.matchId
        val createdTime: Long = System.currentTimeMillis()
        val messageType = MessageType.CHAT.msgType
        val channelId = chatFriendsModel.channelId
        // The request carries the typing text, avatar URL, match id, creation time, the CHAT
        // message type, a fixed app tag, and the channel id.
        chatViewModel.sendTypeNotification(SendTypeNotificationRequest(isTyping, imageUrl, matchId, createdTime, messageType, "chatapp", channelId))

    }

    /**
     * Attaches the message adapter with a reversed vertical layout and observes paged messages for
     * the match, filtered by `clearTime`. `setupChat` passes -1 when the friend has no clear time.
     */
    private fun setupMessageList(matchId: String, clearTime: Long) {
        val msgRecyclerView: RecyclerView? = recyclerView_chatFrag_message
        if (msgRecyclerView != null) {
            val layoutManager = WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
            msgRecyclerView.layoutManager = layoutManager
            msgRecyclerView.adapter = messageAdapter
        }
        // The LiveData is observed with the fragment as owner only while a view exists. Every call
        // adds one more observer.
        view?.let {
            chatViewModel.getMessagesPaged(matchId,clearTime).observe(this, Observer { responseList ->
                responseList.toString()
                // An empty page list hides the list and shows the warning layout. The next
                // non-empty list reverses both and marks messages read.
                if(responseList.isNullOrEmpty()) {
                    recyclerView_chatFrag_message.visibility = View.GONE
                    layout_warning_message.visibility = View.VISIBLE
                } else {
                    messageAdapter.submitList(responseList)
                    updateReadStatus()
                    if (recyclerView_chatFrag_message.visibility == View.GONE) recyclerView_chatFrag_message.visibility = View.VISIBLE
                    if (layout_warning_message.visibility == View.VISIBLE) layout_warning_message.visibility = View.GONE
                }
            })
        }
    }

    /**
     * Audio requests and long presses both only update the message status in the ViewModel.
     */
    override fun onAudioRequested(message: Message) {
        chatViewModel.updateMessageStatus(message)
    }

    override fun onMessageTapped(message: Message) {
        // Downloading an image needs both storage permissions. Without them the tap only requests
        // them, and the user must tap again after granting.
        if(!chatViewModel.hasPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE))) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE),writeStoragePermissionRequestCode)
        } else chatViewModel.downloadChatImage(message)
    }

    override fun onMessageLongPressed(message: Message) {
        chatViewModel.updateMessageStatus(message)
    }

    /**
     * The message is marked read once its audio is prepared for playback.
     */
    override fun onAudioPrepared(message: Message) {
        chatViewModel.markMessageAsRead(message)
    }

    /**
     * The emoji button toggles the emoji popup and swaps its icon: keyboard while the popup is
     * open, emoticon after it closes. `onPause` clears the emoji button listener and `onResume`
     * rebuilds everything, so this runs once per resume.
     */
    private fun setupEmojiPicker() {
        val emojiPopup = EmojiPopup.Builder.fromRootView(constraintLayout_chatMainFrag_parent)
            .setOnEmojiPopupDismissListener {
                imageView_chatFragment_emoji.setImageDrawable(context?.let { c ->
                    ContextCompat.getDrawable(
                        c,
                        R.drawable.ic_insert_emoticon_grey
                    )
                })
            }
            .setOnEmojiPopupShownListener {
                imageView_chatFragment_emoji.setImageDrawable(context?.let { c ->
                    ContextCompat.getDrawable(
                        c,
                        R.drawable.ic_keyboard
                    )
                })
            }
            .build(editText_chatBottomLayout_messageText)

        imageView_chatFragment_emoji.setOnClickListener {
            updateInputIcons()
            emojiPopup.toggle()
        }

        // Hides the keyboard and resets the icons before opening anything. A revealed friend opens
        // the options after the permission check, while an unrevealed friend gets the unlock
        // dialog.
        btn_more_options.setOnClickListener {
            context?.let { it1 -> it1.hideKeyboard(it) }
            updateInputIcons()
            ServiceLocator.sessionComponent.selectedChatFriend?.let { selectedFriend ->
                if (selectedFriend.photoRevealed == true) {
                    checkPermissionAndShowMore()
                } else {
                    showUnlockNowDialog()
                }
            }

            // This check is independent of the friend branch above. When both a friend and feed
            // data are set, the options path can run twice.
            if (ServiceLocator.sessionComponent.selectedFeedData != null) {
                checkPermissionAndShowMore()
            }
        }
    }

    /**
     * Starts the feed-reply countdown and wires the report, ignore and accept actions for this
     * request. Callers only reach it with a non-null `expirationTime` that is still in the future.
     */
    private fun startExpirationTimer(friendData: ChatFriendsModel) {
        val remaining = friendData.expirationTime!! - System.currentTimeMillis()
        // Only one countdown runs at a time; the previous one is cancelled before being replaced.
        if (this::countDownTimer.isInitialized) countDownTimer.cancel()
        countDownTimer = object : CountDownTimer(remaining, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                try {
                    // Hours wrap modulo 24 and the fields are not zero-padded. For example,
                    // 7,265,000 ms left shows "2:1:5".
                    val hours = millisUntilFinished / 3600000 % 24
                    val minutes = millisUntilFinished / 60000 % 60
                    val seconds = millisUntilFinished / 1000 % 60
                    textView_chatFrag_feedreqReply.text = "$hours:$minutes:$seconds"
                } catch (e: IllegalStateException) {
                }
            }

            override fun onFinish() {
            }
        }.start()
        // The click handlers are nested classes holding this fragment and the friend, so report,
        // ignore and accept all act on this request's model.
        cardView_chatFrag_feedReport.setOnClickListener(ReportClickListener(this, friendData))
        textView_chatFrag_FeedReplyIgnore.setOnClickListener(IgnoreClickListener(this, friendData))
        relativeLayout_chatFrag_acceptFeedReply.setOnClickListener {
            acceptFeedReplyRequest(friendData)
        }
    }

    /**
     * Read receipts are written only when the app-version config has `isDelivery` set, to the
     * store the selected friend lives in. For Firestore, the friend's `chat_delete` flag (false
     * when null) goes along.
     */
    private fun updateReadStatus() {
        val socketInfo = ServiceLocator.sessionComponent.checkAppVersion
        if (socketInfo != null) {
            if(socketInfo.isDelivery){
                ServiceLocator.sessionComponent.selectedChatFriend?.let {
                    if(it.isFireStore == true){
                        chatViewModel.markMessageAsReadOnFireStore(it.matchId, it.chat_delete ?: false)
                    }
                    else{
                        chatViewModel.markMessageAsReadOnFireBase(it.matchId)
                    }
                }
            }
        }
    }
    /**
     * Rebuilds the input area on every resume. It covers the bookmark prefill, the icebreaker tabs
     * and panel, the text watcher, and the typing-status observer, then starts the ViewModel's
     * friends-chat listening. A null friend still builds the UI, with an empty channel id.
     */
    private fun setupChatUi(selectedFriend: ChatFriendsModel?) {
        val channelId = selectedFriend?.channelId ?: ""
        observeBlockedStatus(channelId)
        editText_chatBottomLayout_messageText.clearFocus()
        // A non-null bookmark re-runs `setupChat` with it, so the next send can update that
        // bookmark, and prefills the text with the cursor at the end. A null bookmark restores the
        // icebreaker button.
        chatViewModel.getBookMarkLiveData().observe(this, Observer { bookMarkModel ->
            if (bookMarkModel != null) {
                ServiceLocator.sessionComponent.selectedChatFriend?.let {
                    setupChat(it, bookMarkModel)
                }
                editText_chatBottomLayout_messageText.setText(bookMarkModel.body)
                editText_chatBottomLayout_messageText.setSelection(bookMarkModel.body.length)


                imageView_chatFrag_closeIcebreakers.visibility = View.GONE
                imageView_chatFrag_sendMessage.visibility = View.VISIBLE
            } else {
                imageView_chatFrag_closeIcebreakers.visibility = View.GONE
                imageView_chatFrag_icebreakers.visibility = View.VISIBLE
            }
        })

        // Initial button state follows the current text: send for non-empty text, icebreakers for
        // empty text.
        if (!editText_chatBottomLayout_messageText.text.isNullOrEmpty()) {
            imageView_chatFrag_icebreakers.visibility = View.GONE
            imageView_chatFrag_closeIcebreakers.visibility = View.GONE
            imageView_chatFrag_sendMessage.visibility = View.VISIBLE
        }
        else {
            imageView_chatFrag_icebreakers.visibility = View.VISIBLE
            imageView_chatFrag_sendMessage.visibility = View.GONE
            imageView_chatFrag_closeIcebreakers.visibility = View.GONE
        }
        val  chatFrags: ChatTabsAdapter? = context?.let { ChatTabsAdapter (it,childFragmentManager) }
        viewpager_chatFrag_icebreakers.apply {
            adapter = chatFrags
        }
        tabLayout_chatFrag_tabselector.setupWithViewPager(viewpager_chatFrag_icebreakers)
        // Tab selection drives the pager. `setupWithViewPager` already links them, so this
        // listener only sets the same item again.
        tabLayout_chatFrag_tabselector.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(p0: TabLayout.Tab?) {
                viewpager_chatFrag_icebreakers.currentItem = tabLayout_chatFrag_tabselector.selectedTabPosition
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

        })

        // A new `TypingWatcher` is added on each call, bound to the friend passed in at that
        // moment.
        editText_chatBottomLayout_messageText.addTextChangedListener( TypingWatcher(this , selectedFriend))
        // The first touch while the icebreaker panel is open only closes the panel and shows the
        // send button. Later touches focus the field and open the keyboard. Returning false lets
        // the `EditText` handle the touch normally.
        editText_chatBottomLayout_messageText.setOnTouchListener(View.OnTouchListener { v, event ->
            if (constraintLayout_chatFrag_icebreakers.visibility == View.VISIBLE) {
                constraintLayout_chatFrag_icebreakers.visibility = View.GONE
                imageView_chatFrag_icebreakers.visibility = View.GONE
                imageView_chatFrag_sendMessage.visibility = View.VISIBLE
                imageView_chatFrag_closeIcebreakers.visibility = View.GONE
            } else {
                v.requestFocus()
                activity?.showKeyboard()
            }
            return@OnTouchListener false
        })

        imageView_chatFrag_icebreakers.setOnClickListener {
            constraintLayout_chatFrag_icebreakers.visibility = View.VISIBLE
            // The panel takes the recorded keyboard height only above 150 px; otherwise it keeps
            // its layout height. This keeps it from collapsing when no real keyboard height was
            // measured.
            if(ServiceLocator.sessionComponent.keyboardHeight > 150)
                constraintLayout_chatFrag_icebreakers.layoutParams.height = ServiceLocator.sessionComponent.keyboardHeight
            imageView_chatFrag_closeIcebreakers.visibility = View.VISIBLE
            context?.let { it1 -> it1.hideKeyboard(it) }
            constraintLayout_chatFrag_icebreakers.animation = AnimationUtils.loadAnimation(context, R.anim.enter_from_bottom)


        }

        imageView_chatFrag_closeIcebreakers.setOnClickListener {
            constraintLayout_chatFrag_icebreakers.visibility = View.GONE
            imageView_chatFrag_icebreakers.visibility = View.VISIBLE
            it.visibility = View.GONE

            editText_chatBottomLayout_messageText.requestFocus()
            activity?.showKeyboard()
        }

        // Earlier observers are removed first, so repeated resumes keep a single typing-status
        // observer.
        chatViewModel.getTypingStatus().removeObservers(this)
        // A true value closes the icebreaker panel if it is open; otherwise it pops the activity's
        // fragment back stack.
        chatViewModel.getTypingStatus().observe(this, Observer { isTyping ->
            if(isTyping!=null){
                if(isTyping){
                    if(constraintLayout_chatFrag_icebreakers.visibility == View.VISIBLE) {
                        constraintLayout_chatFrag_icebreakers.visibility = View.GONE
                    } else activity?.supportFragmentManager?.popBackStack()
                }
            }
        })

        chatViewModel.listenFriendsChats()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chat2, container, false)
    }

    /**
     * Ads load only without an active subscription. Any pending feed reply in the background
     * service is cleared on entry. A selected friend sets up the chat and selected feed data sets
     * up a feed reply; both can run if both are set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if(!isSubscriptionActive())
            chatFrag_adView.loadAd(AdRequest.Builder().build())
        ServiceLocator.appComponent.logEvent("chat_and_profile_screen", null)
        ApiBackgroundService.setPendingFeedReply(null)
        ServiceLocator.sessionComponent.selectedChatFriend?.let {
            setupChat(it, null)
        }
        ServiceLocator.sessionComponent.selectedFeedData?.let {
            setupFeedReply(it)
        }
    }

    /**
     * Receiver registration here must stay paired with the unregister in `onPause`. Unregistering
     * a receiver that was never registered throws `IllegalArgumentException`.
     */
    override fun onResume() {
        super.onResume()
        setupChatUi(ServiceLocator.sessionComponent.selectedChatFriend)
        setupEmojiPicker()
        activity?.registerReceiver(broadcastReceiver, IntentFilter().apply {
            addAction("new_message_added")
        })
    }

    /**
     * Undoes what `onResume` and the chat setup started: the dialog, emoji listener, receiver,
     * countdown, the selected-friend listener and posted callbacks. The friend listeners stay
     * until `onDestroy`.
     */
    override fun onPause() {
        super.onPause()
        loadingDialogHelper.dismissDialog()
        imageView_chatFragment_emoji.setOnClickListener(null)
        activity?.unregisterReceiver(broadcastReceiver)
        if (this::countDownTimer.isInitialized) countDownTimer.cancel()
        if (this::databaseReference.isInitialized && this::valueEventListener.isInitialized) {
            databaseReference.removeEventListener(valueEventListener)
        }
        handler.removeCallbacksAndMessages(null)
        context?.let { it.hideKeyboard(constraintLayout_chatMainFrag_parent) }
        constraintLayout_chatFrag_icebreakers.visibility = View.GONE
        // The friend lookup by match id runs on a background coroutine. The scope is not tied to
        // the fragment, so it can finish after the fragment is gone.
        CoroutineScope(Dispatchers.Default).launch {
            ServiceLocator.sessionComponent.selectedChatFriend?.let {
                chatViewModel.getChatFriendWithMatchId(it.matchId)
            }
        }
    }

    /**
     * Removes the single Firestore or Realtime friend listener that `setupChat` left attached.
     * Only these two are kept past `onPause`.
     */
    override fun onDestroy() {
        super.onDestroy()
        friendRegistration?.remove()
        friendListener?.let { friendReference?.removeEventListener(it) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every result must be granted. For example, results [GRANTED, DENIED, GRANTED] fold to
        // false and show the explanation toast. An empty result array, as when the request is
        // interrupted, does nothing.
        if (requestCode == storagePermissionRequestCode && grantResults.isNotEmpty()) {
            var allGranted = true
            for (result in grantResults) {
                allGranted = allGranted && result == PackageManager.PERMISSION_GRANTED
            }
            if (!allGranted) {
                Toast.makeText(baseActivity, getString(R.string.external_storage_permission_explaination), Toast.LENGTH_LONG).show()
            } else {
                showMoreOptionsDialog()
            }
        } else if (requestCode == writeStoragePermissionRequestCode && grantResults.isNotEmpty()) {
            var allGranted = true
            for (result in grantResults) {
                allGranted = allGranted && result == PackageManager.PERMISSION_GRANTED
            }
            if (!allGranted) {
                Toast.makeText(baseActivity, "Give write permission to store images in internal storage", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Turns the screen into a one-off feed-reply composer: the list shows only the feed item,
     * media options are hidden, and the hint shows the coin cost. Sending hands the reply to the
     * background API service and leaves the screen.
     */
    private fun setupFeedReply(feedItem: FeedItem) {
        val viewList = arrayListOf<Any>(feedItem)
        // This list uses a normal, non-reversed layout, unlike the chat list.
        recyclerView_chatFrag_message.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val feedRepliesAdapter = context?.let { c ->
            FeedAdapter(
                c,
                baseActivity,
                viewList
            )
        }
        recyclerView_chatFrag_message.adapter = feedRepliesAdapter
        constraintLayout_chatFrag_bottomContainer.visibility = View.VISIBLE
        btn_more_options.visibility = View.GONE
        editText_chatBottomLayout_messageText.hint = getString(R.string.this_reply_cost_coins,getMaxCountForGender().toString())
        imageView_chatFrag_sendMessage.setOnClickListener {
            // The coin popup check runs first. When it returns false, nothing is validated or
            // sent.
            if (!baseActivity.showCoinsOverPopup(getMaxCountForGender())) return@setOnClickListener
            if (editText_chatBottomLayout_messageText.text.isNullOrEmpty() || editText_chatBottomLayout_messageText.text.isNullOrBlank()) {
                constraintLayout_chatMainFrag_parent.showSnackbar(getString(R.string.enter_text), LENGTH_SHORT)
            } else {
                loadingDialogHelper.showDialog(false)
                // The feed item's message type depends on the post type: 10 for audio, 13 for
                // selfie, 7 for everything else. The typed reply that follows always uses 14.
                val messageType = when(feedItem.feedType){
                    PostType.AUDIO.event -> 10
                    PostType.SELFIE.event -> 13
                    else -> 7
                }

                // Audio posts without a stored duration are sent with 60000 ms.
                val duration = if(feedItem.feedType == PostType.AUDIO.event){
                    feedItem.mediaData.duration ?: 60000
                } else null

                val selfieId = if(feedItem.feedType == PostType.SELFIE.event){
                    feedItem.mediaData.imageUrl
                } else null
                // Two messages make up the reply in order: the quoted feed item, with its name,
                // colour code and question text, then the trimmed typed reply.
                val chatMessageList = ArrayList<ChatMessage>()
                chatMessageList.add(ChatMessage(selfieId,messageType,feedItem.name,false, feedItem.mediaData.colorCode,false,null, false , null , 0 ,  feedItem.questionText, ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: "",null, duration ))
                chatMessageList.add(ChatMessage(null,14,editText_chatBottomLayout_messageText.text.toString().trim(),false,null,false,null, false , null , 0 , null, ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: "" ,null))
                feedItem.feedId
                // Offline, only a snackbar is shown and the typed text stays.
                if (!baseActivity.isOnline()) {
                    constraintLayout_chatMainFrag_parent.showSnackbar(getString(R.string.no_internet_found_check_your_connection_or_try_again), LENGTH_SHORT)
                } else {
                    // The request is stored as pending in the service before the service starts,
                    // so the service finds it when it handles `FEED_REPLY`. Leaving the screen
                    // does not cancel it.
                    ApiBackgroundService.setPendingFeedReply(SendFeedReplyRequest(feedItem.feedId, chatMessageList, null, "feed_reply", getMaxCountForGender()))
                    baseActivity.startApiService(ApiBackgroundService.ApiEventType.FEED_REPLY)
                    baseActivity.hideKeyboard(constraintLayout_chatMainFrag_parent)
                    baseActivity.onBackPressed()
                }
            }
        }
    }

    /**
     * Central chat wiring, re-run whenever the friend record or a bookmark changes: read receipts,
     * paged messages, the send action, the ended state, preference-driven refreshes and the friend
     * listener. Any `NullPointerException` inside is swallowed, which can leave the setup partly
     * done.
     */
    private fun setupChat(friendData: ChatFriendsModel, section: BookMarkModel?) {
        try {
            updateReadStatus()
            setupMessageList(friendData.matchId, friendData.clearTime ?: -1)
            imageView_chatFrag_sendMessage?.setOnClickListener {

                // The bookmark is updated only when the text being sent still equals the bookmark
                // body unchanged. With a null `section`, the comparison is false because the text
                // is never null.
                if(editText_chatBottomLayout_messageText.text.toString() == section?.body){
                    when(section!!.bookMarkType){
                        BookmarkType.FIRESTORE_USER_BOOKMARK.bookMarkType -> {
                            chatViewModel.updateUserBookMark(section)
                        }
                        BookmarkType.FIRESTORE_ICEBREAKERS.bookMarkType -> {
                            chatViewModel.updateIceBreakerBookMark(section.messageId, editText_chatBottomLayout_messageText.text.toString())
                        }
                    }
                }
                // The bookmark LiveData is cleared on every tap, which also resets the icebreaker
                // buttons through the observer in `setupChatUi`.
                chatViewModel.getBookMarkLiveData().value = null
                if (editText_chatBottomLayout_messageText?.text.isNullOrEmpty() || editText_chatBottomLayout_messageText?.text.isNullOrBlank()) {
                    constraintLayout_chatMainFrag_parent?.let {
                        it.showSnackbar(getString(R.string.enter_text), LENGTH_SHORT)
                    }
                } else sendTextMessage(friendData)

            }

            updateChatEndedState(friendData)
            // Watches the stored selected friend under the "selected_chat_friend" preference key.
            // Only changes for this same match id refresh the bottom layout.
            ChatFriendsPrefLiveData(ServiceLocator.sessionComponent.userPrefs, "selected_chat_friend").observe(
                this, Observer<ChatFriendsModel?> {
                    if (it != null && friendData.matchId == it.matchId) {
                        updateChatEndedState(it)
                    }
                }
            )

            // Only one of the two friend listeners is attached, matching where the friend is
            // stored.
            if (friendData.isFireStore == true) observeFireStoreMessages(friendData)
            else observeFriendRealtime(friendData)
        } catch (e: NullPointerException) {
        }
    }

    /**
     * Image decoding and rescaling run on a plain background thread. `ImageSendRunnable` returns
     * to the UI thread to close the loading dialog and open the send preview.
     */
    private fun uploadSelectedFile(imagePath: String) {
        loadingDialogHelper.showDialog(false)
        Thread(ImageSendRunnable(this, imagePath)).start()
    }

    /**
     * Reacts only to intents that carry a "new_friend" extra. After 500 ms it scrolls the message
     * list to adapter position 0.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && intent.getStringExtra("new_friend") != null) {
                val chatRcv: RecyclerView? = recyclerView_chatFrag_message
                chatRcv?.let { Handler().postDelayed(ScrollToTopRunnable(it), 500) }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            // 456 is the request code used by `launchGalleryPicker`. A URI that cannot be turned
            // into a file path is ignored.
            if (requestCode == 456) {
                baseActivity.getPathFromUri(
                    data.data!!
                )?.let {
                    uploadSelectedFile(it)
                }
            }
        }
    }

    private fun checkPermissionAndShowMore() {
        if(!chatViewModel.hasPermissions(requiredPermissions)) requestPermissions(requiredPermissions,storagePermissionRequestCode) else showMoreOptionsDialog()
    }
    /**
     * Charges coins server-side for a gift, then posts the gift message. It stops early with no
     * selected friend or when the coin popup check fails. For example, 500 sends `send_to` =
     * channel id, `amount` = 500 and `gift_for` = "chat_now_gift".
     */
    private fun giftCoinsFor(amount: Int) {
        val selectedFriendData = ServiceLocator.sessionComponent.selectedChatFriend
        selectedFriendData ?: return
        if (!baseActivity.showCoinsOverPopup(amount)) return
        loadingDialogHelper.showDialog(false)
        val map = mapOf<String,Any>(
            "send_to" to selectedFriendData.channelId,
            "amount" to amount,
            "gift_for" to "chat_now_gift"
        )
        // The dialog is dismissed on any emission. Only a successful response sends the chat
        // message; a failed response shows the server message, or empty text when there is none.
        chatViewModel.giftCoins(map).observe(this, Observer {
            loadingDialogHelper.dismissDialog()
            if(it.response!=null){
                val response = it.response as GiftCoinsResponse
                if(response.success){
                    sendGiftedCoins("$amount")
                }else{
                    constraintLayout_chatMainFrag_parent.showSnackbar(response.message.orEmpty(), LENGTH_SHORT)
                }
            }

            if(it.error!=null){
                constraintLayout_chatMainFrag_parent.showSnackbar(getString(R.string.oops_something_went_wrong), LENGTH_SHORT)
            }
        })
    }
    /**
     * Opens a chooser for local, openable images; the result arrives in `onActivityResult` under
     * request code 456.
     */
    private fun launchGalleryPicker() {
        val chooseFile = Intent(Intent.ACTION_GET_CONTENT)
        chooseFile.type = "image/*"
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE)
        chooseFile.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        startActivityForResult(
            Intent.createChooser(
                chooseFile,
                "Select an application"
            ), 456
        )
    }
    /**
     * Deletes this player's Firestore friend entry for the match, then deletes the chat's message
     * documents as the snapshot listener reports them, and leaves the screen. An empty match id
     * skips the deletion and logs the friend's JSON under "firebase_store_invalid_data".
     */
    private fun deleteChatMessages(selectedFriend: ChatFriendsModel) {
        if(selectedFriend.matchId.isNotEmpty()){
            if(ServiceLocator.sessionComponent.userData ?.userDetails?.playerId != null){
                loadingDialogHelper.showDialog(false)
                ServiceLocator.firestore.collection("chatdata")
                    .document("friends").collection(ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: "").document(selectedFriend.matchId).delete()
                listenerRegistration = ServiceLocator.firestore.collection("chatdata").document("chats").collection(selectedFriend.matchId)
                    .addSnapshotListener(EventListener<QuerySnapshot> { snapshot, _ ->
                        if (snapshot != null) {
                            // Each changed document is deleted and the listener is removed from
                            // inside the first batch. `handleBackPress` runs after every non-null
                            // snapshot.
                            for (doc in snapshot.documentChanges) {
                                try {
                                    doc.document.reference.delete()
                                    listenerRegistration?.remove()
                                } catch (e: DatabaseException) {
                                }
                            }
                            handleBackPress()
                        }
                    })
            }
        }
        else {
            val selectedFriendString = Gson().toJson(selectedFriend)
            val currentTime = System.currentTimeMillis().toString()
            logApiFailures(LogApiRequest(null,selectedFriendString,currentTime,"firebase_store_invalid_data"))
        }
    }

    /**
     * Realtime Database counterpart: removes `friends/<playerId>/<matchId>`, then
     * `chats/<matchId>`, then leaves the screen. An empty match id logs the friend's JSON under
     * "firebase_realtime_invalid_data".
     */
    private fun removeFriendRealtime(selectedFriend: ChatFriendsModel) {
        if(selectedFriend.matchId.isNotEmpty()){
            ServiceLocator.sessionComponent.userData?.userDetails ?.playerId?.let {
                loadingDialogHelper.showDialog(false)
                // The completion listener also runs when the first removal fails. On failure, the
                // chats removal is attempted and the failure listener below shows its snackbar as
                // well.
                ServiceLocator.databaseReference.child("friends").child(
                    it).child(selectedFriend.matchId).removeValue().addOnCompleteListener {

                    // The screen is left whether the chats removal succeeds or fails.
                    ServiceLocator.databaseReference.child("chats").child(selectedFriend.matchId)
                        .removeValue().addOnCompleteListener {
                            handleBackPress()
                        }.addOnFailureListener {
                            handleBackPress()
                        }
                }.addOnFailureListener {
                    loadingDialogHelper.dismissDialog()
                    constraintLayout_chatMainFrag_parent.showSnackbar(getString(R.string.internal_server_error), LENGTH_SHORT)
                }
            }
        }
        else {
            val selectedFriendString = Gson().toJson(selectedFriend)
            val currentTime = System.currentTimeMillis().toString()
            logApiFailures(LogApiRequest(null,selectedFriendString,currentTime,"firebase_realtime_invalid_data"))
        }
    }

    /**
     * Send and icebreaker buttons follow the text: empty text shows icebreakers, any text shows
     * send. The icebreaker panel is always closed.
     */
    private fun updateInputIcons() {
        if (editText_chatBottomLayout_messageText.text.isNullOrEmpty()) {
            imageView_chatFrag_icebreakers.visibility = View.VISIBLE
            imageView_chatFrag_sendMessage.visibility = View.GONE
            imageView_chatFrag_closeIcebreakers.visibility = View.GONE
        }
        else {
            imageView_chatFrag_icebreakers.visibility = View.GONE
            imageView_chatFrag_sendMessage.visibility = View.VISIBLE
            imageView_chatFrag_closeIcebreakers.visibility = View.GONE
        }
        constraintLayout_chatFrag_icebreakers.visibility = View.GONE
    }

    /**
     * Asks the ViewModel whether the message still exists after the chat's clear time (-1 when
     * unset). It scrolls only when it does. Each call adds another observer owned by the fragment.
     */
    private fun findMessage(messageId: String) {
        ServiceLocator.sessionComponent.selectedChatFriend?.let {
            chatViewModel.checkMessageStatus(messageId, it.clearTime ?: -1L).observe(this, Observer { isExist ->
                if(isExist){
                    scrollToMessage(messageId)
                }
            })
        }
    }

    /**
     * Writes a message directly under `chats/<matchId>` with a client-generated push key and a
     * server timestamp, and returns that key. An empty match id writes nothing and returns null.
     * The value passed as `messageId` is stored as `senderId`.
     */
    private fun pushRealtimeMessage(imageData: String?, attachmentType: Int, message: String, matchId: String, msgStatus: Int?,messageId: String, fromNeargroup: Boolean , colorHex: String? , question: String?): String? {
        var pushKey: String? = null
        if(matchId.isNotEmpty()) {
            val databaseRef = ServiceLocator.databaseReference
            val reference = databaseRef.child("chats").child(matchId).ref
            // `push()` creates the key locally before any write, so the key can be returned while
            // the write is still in flight.
            val pushRef = reference.push()
            pushKey = pushRef.key
            pushKey?.let { key ->
                val sendKey = HashMap<String, Any?>()
                sendKey["attachmentBody"] = imageData
                sendKey["attachmentType"] = attachmentType
                sendKey["body"] = message
                // `ServerValue.TIMESTAMP` is replaced by the server's time on write, so the stored
                // date does not depend on the device clock.
                sendKey["date"] = ServerValue.TIMESTAMP
                sendKey["fromNeargroup"] = fromNeargroup
                sendKey["id"] = key
                sendKey["matchId"] = matchId
                sendKey["msgStatus"] = msgStatus
                sendKey["senderId"] = messageId
                sendKey["colorHex"] = colorHex
                sendKey["question"] = question
                sendKey["bmark"] = false
                sendKey["isCom"] = false
                reference.child(key).updateChildren(sendKey)
            }
        }
        return pushKey
    }

    /**
     * Firestore counterpart: creates an auto-id document under the match's chat collection, writes
     * the fields with a server timestamp, and returns the id. An empty match id returns null. As
     * above, `messageId` is stored as `senderId`.
     */
    private fun pushFirestoreMessage(attachmentType: Int, message: String, matchId: String, msgStatus: Int?, messageId: String): String? {
        var pushKey: String? = null
        if(matchId.isNotEmpty()) {
            val messageNode = ServiceLocator.firestore.collection("chatdata")
                .document("chats").collection(matchId).document()
            val pushRef = messageNode.id
            val sendKey = HashMap<String, Any?>()
            sendKey["attachmentType"] = attachmentType
            sendKey["body"] = message
            sendKey["date"] = FieldValue.serverTimestamp()
            sendKey["fromNeargroup"] = false
            sendKey["id"] = pushRef
            sendKey["matchId"] = matchId
            sendKey["msgStatus"] = msgStatus
            sendKey["senderId"] = messageId
            sendKey["bmark"] = false
            sendKey["isCom"] = false
            messageNode.set(sendKey)
            pushKey = pushRef
        }
        return pushKey
    }

    /**
     * Android and iOS channels send through the ViewModel, with the pending reply attached, and
     * the reply bar is cleared afterwards. Any other channel type writes a plain type-6 message
     * directly and asks the bot endpoint for an answer; `selectedReply` is neither used nor
     * cleared on that path.
     */
    private fun sendTextMessage(it: ChatFriendsModel) {
        if (it.channelType == "android" || it.channelType == "ios" ) {
            // For example, replying to a message sends type 11, while a fresh message sends type
            // 6.
            val msgType = if(selectedReply == null) 6 else 11
            if(it.isFireStore == true){
                chatViewModel.sendMessageToFireStore(msgType,editText_chatBottomLayout_messageText.text.toString(),it.matchId,0,ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: "",false,replyData = selectedReply)
                editText_chatBottomLayout_messageText.text?.clear()
            }
            else{
                chatViewModel.sendMessageToRealtime(null,msgType,editText_chatBottomLayout_messageText.text.toString(),System.currentTimeMillis(),it.matchId,0,ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: "",false,null,null,replyData = selectedReply)
                editText_chatBottomLayout_messageText.text?.clear()
            }

            setReplyTarget(null)

        } else {
            val text = editText_chatBottomLayout_messageText.text.toString()
            // The returned push key identifies the message just written. `ChatWithBotObserver`
            // uses it to mark that message failed if the bot request fails.
            val pushKey = if(it.isFireStore == true) pushFirestoreMessage(6,text,it.matchId,0,ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: "") else pushRealtimeMessage(null,6,text,it.matchId,0,ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: "",false, null,null)
            chatViewModel.sendRequestToBot(ChatWithBotRequest(it.matchId,text,it.channelId,it.channelType,ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: "")).observe(this, ChatWithBotObserver(pushKey, this, it))
            editText_chatBottomLayout_messageText.text?.clear()
        }
    }



    /**
     * Set in `onAttach` so `ImageSendRunnable` can reach the activity from its background thread.
     */
    private lateinit var hostActivity: Activity

    /**
     * Checked by `TypingWatcher` together with `isTypingAllowed` before sending a typing
     * notification.
     */
    private var isTypingNotifyBlocked = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostActivity = context as Activity
    }


    /**
     * Creates a new `Handler` on every call.
     */
    class HandlerProvider : Function0<Handler> {
        override fun invoke(): Handler = Handler()
    }

    // Copies every changed Firestore friend entry into the session's friend list
    class FireStoreFriendsListener(private val model: ChatFriendsModel) : EventListener<QuerySnapshot> {
        /**
         * Each converted document overwrites `selectedChatFriend`, so with several changes in one
         * snapshot the last one wins. Unlike `observeFriendFireStore`, it does not re-run
         * `setupChat`.
         */
        override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
            if (snapshot != null) {
                for (documentChange in snapshot.documentChanges) {
                    val store = documentChange.document.toObject(ChatFriendsModelFireStore::class.java)
                    try {
                        // `isFireStore` is forced to true and `updatedTime` is carried over from
                        // the model this listener was created with.
                        val chatFriendsModel = ChatFriendsModel(
                            store.botMatchId,
                            store.channelId,
                            store.channelType,
                            store.createdTime,
                            store.gender,
                            store.imageUrl,
                            store.matchId,
                            store.matchStatus,
                            store.name,
                            store.locale,
                            true,
                            store.chat_type,
                            store.audio_call,
                            store.chat_delete,
                            store.clearTime,
                            store.lastChatTime,
                            store.lastMessage,
                            store.latestMessageId,
                            store.photoRevealed,
                            store.tapToReveal,
                            store.unReadMessageCount,
                            store.expirationTime,
                            System.currentTimeMillis(),
                            null,
                            model.updatedTime
                        )
                        ServiceLocator.sessionComponent.selectedChatFriend = chatFriendsModel
                    } catch (ex: Exception) {
                        // entries that cannot be converted are skipped
                    }
                }
            }
        }
    }

    /**
     * Keeps the session friend in step with the Realtime Database node. The incoming value takes
     * `updatedTime` from the model passed in, because that field is replaced before storing.
     */
    class FriendValueEventListener(private val model: ChatFriendsModel) : ValueEventListener {
        override fun onDataChange(dataSnapShot: DataSnapshot) {
            try {
                val value = dataSnapShot.getValue(ChatFriendsModel::class.java)
                if (value != null) {
                    value.updatedTime = model.updatedTime
                    ServiceLocator.sessionComponent.selectedChatFriend = value
                }
            } catch (e: DatabaseException) {
                // snapshots that cannot be mapped are ignored
            }
        }

        override fun onCancelled(error: DatabaseError) {
        }
    }

    class ScrollToTopRunnable(private val recyclerView: RecyclerView) : Runnable {
        override fun run() {
            recyclerView.scrollToPosition(0)
        }
    }

    /**
     * Prepares a chosen image on a background thread: it decodes, corrects orientation, saves a
     * scaled copy, then opens the send preview on the UI thread. An image that cannot be decoded
     * gets a "File not supported" snackbar.
     */
    class ImageSendRunnable(
        private val fragment: ChatFragment,
        private val path: String?
    ) : Runnable {

        override fun run() {
            if (path != null) {
                // Integer division by 1024 makes the threshold below 2048 bytes. For example, a
                // 1500-byte file gives 1 and takes the 100 branch, while a 3000-byte file gives 2
                // and takes the 80 branch.
                val sizeInKb = File(path).length() / 1024
                val options = BitmapFactory.Options()
                val bitmap = BitmapFactory.decodeFile(path, options)
                // Both branches rotate using the file's orientation data and then save a scaled
                // copy. They differ only in the number passed to `saveScaledBitmap`.
                if (sizeInKb > 1L && bitmap != null) {
                    val rotated = bitmap.fixOrientation(path)
                    val savedPath =
                        fragment.hostActivity.saveScaledBitmap(rotated, 80)
                    savedPath?.let { newPath ->
                        val resizedFile = File(newPath)
                        resizedFile.absolutePath
                        fragment.hostActivity.runOnUiThread {
                            fragment.loadingDialogHelper.dismissDialog()
                            fragment.setSendImageDialog(resizedFile)
                        }
                    }

                } else if (bitmap != null) {
                    val rotated = bitmap.fixOrientation(path)
                    val savedPath =
                        fragment.hostActivity.saveScaledBitmap(rotated, 100)
                    savedPath?.let { newPath ->
                        val resizedFile = File(newPath)
                        resizedFile.absolutePath
                        fragment.hostActivity.runOnUiThread {
                            fragment.loadingDialogHelper.dismissDialog()
                            fragment.setSendImageDialog(resizedFile)
                        }

                    }
                } else {
                    // View access must happen on the UI thread, so both the dialog dismissal and
                    // the snackbar are posted through `runOnUiThread`.
                    fragment.hostActivity.runOnUiThread {
                        fragment.loadingDialogHelper.dismissDialog()
                        fragment.requireView().findViewById<View>(
                                R.id.constraintLayout_chatMainFrag_parent
                            ).showSnackbar("File not supported", Snackbar.LENGTH_SHORT
                        )
                    }

                }
            }
        }
    }

    /**
     * Drives the send and icebreaker buttons and the typing indicator from the message field. A
     * typing-true status is sent on the first keystroke of a burst and typing-false after 1 second
     * without changes.
     */
    class TypingWatcher(
        private val fragment: ChatFragment,
        private val model: ChatFriendsModel?
    ) : TextWatcher {

        /**
         * True while a typing-true status is outstanding, so a burst of keystrokes sends only one.
         */
        private var typingSent = false
        /**
         * A `java.util.Timer` runs its task on its own background thread, so the reset below runs
         * off the UI thread.
         */
        private var typingTimer: Timer? = null

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // `count == 0` means text was removed without inserting any, as with a backspace. That
            // removes the reply target and switches the buttons back according to whether the
            // icebreaker panel is open.
            if (count == 0) {
                fragment.setReplyTarget(null)
                if (fragment.requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_chatFrag_icebreakers).visibility == View.VISIBLE) {
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.imageView_chatFrag_closeIcebreakers).visibility =
                        View.VISIBLE
                    fragment.requireView()
                        .findViewById<AppCompatImageView>(R.id.imageView_chatFrag_sendMessage).visibility =
                        View.GONE
                } else {
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.imageView_chatFrag_icebreakers).visibility =
                        View.VISIBLE
                    fragment.requireView()
                        .findViewById<AppCompatImageView>(R.id.imageView_chatFrag_sendMessage).visibility =
                        View.GONE
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {
            if (!TextUtils.isEmpty(s)) {
                fragment.view?.findViewById<AppCompatImageView>(R.id.imageView_chatFrag_icebreakers)?.visibility =
                    View.GONE
                fragment.view?.findViewById<AppCompatImageView>(R.id.imageView_chatFrag_sendMessage)?.visibility =
                    View.VISIBLE
                model?.let {
                    if (!typingSent) {
                        typingSent = true
                        fragment.chatViewModel.setTypingStatus(
                            true,
                            it.channelId
                        )
                    }

                    // Each keystroke cancels the pending reset and schedules a new one. For
                    // example, keys at 0, 400 and 900 ms send typing-false at about 1900 ms.
                    typingTimer?.cancel()

                    typingTimer = Timer()
                    // The notification is sent only once the friend's `typingNotificationTime` has
                    // passed and both fragment flags allow it.
                    if (System.currentTimeMillis() >= it.typingNotificationTime &&
                        fragment.isTypingAllowed && !fragment.isTypingNotifyBlocked
                    ) {
                        fragment.sendTypingNotification(it)
                    }
                    typingTimer?.schedule(object : TimerTask() {
                        override fun run() {
                            typingSent = false
                            fragment.chatViewModel.setTypingStatus(
                                false,
                                it.channelId
                            )
                        }
                    }, 1000)
                }

            }
        }
    }

    /**
     * Preview dialog for a prepared image. Send uploads the file and close only dismisses. It uses
     * the transparent background and the no-title window feature set before the content view.
     */
    private fun setSendImageDialog(file: File) {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_send_image)
        dialog.window?.run {
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        val dialogImage = dialog.findViewById<ImageView>(R.id.dialogSendImage_image)
        val btnSend = dialog.findViewById<Button>(R.id.dialogSendImage_cameraFrag_sendImage)
        val btnDismiss = dialog.findViewById<Button>(R.id.dialogSendImage_cameraFrag_close)

        Glide.with(requireActivity()).load(file).into(dialogImage)
        dialog.create()

        btnSend?.setOnClickListener(ConfirmDeleteClickListener(dialog, file, this))
        btnDismiss?.setOnClickListener(DismissClickListener(dialog))

        dialog.show()
    }

    /**
     * Whatever the name, the click dismisses the preview and uploads the file through `sendImage`;
     * it does not delete anything.
     */
    class ConfirmDeleteClickListener(
        private val dialog: Dialog,
        private val file: File,
        private val fragment: ChatFragment
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            dialog.dismiss()
            fragment.sendImage(file)
        }
    }

    class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(view: View) {
            dialog.dismiss()
        }
    }

    /**
     * `isRetry` is not used; every call uploads the file as an image.
     */
    private fun sendImage(file: File, isRetry: Boolean = false) {
        uploadMediaFile(file)
    }

    /**
     * Only clears the session friend; the model parameter is not used.
     */
    private fun hideChatOnReport(model: ChatFriendsModel) {
        ServiceLocator.sessionComponent.selectedChatFriend = null
    }

    /**
     * Sends the end-chat request with no block data and the Realtime flag. `endFireStoreChat`
     * sends the same request with the Firestore flag.
     */
    private fun endRealtimeChat(model: ChatFriendsModel) {
        chatViewModel.createChatRequest(null, false)
    }

    private fun endFireStoreChat(model: ChatFriendsModel) {
        chatViewModel.createChatRequest(null, true)
    }

    /**
     * Watches the bot request started by `sendTextMessage`. On an unsuccessful response it marks
     * the directly written message failed, using its push key, and shows the server message or a
     * fallback. Errors without a response are not handled.
     */
    class ChatWithBotObserver(
        private val message: String?,
        private val fragment: ChatFragment,
        private val model: ChatFriendsModel
    ) : Observer<ApiResponse> {
        override fun onChanged(apiResponse: ApiResponse) {
            if (apiResponse.response != null) {
                val response = apiResponse.response as ChatWithBotResponse
                if (!response.iSuccess) {
                    message?.let {
                        fragment.chatViewModel.markMessageFailed(it, model.matchId)
                    }
                    fragment.requireView().findViewById<View>(
                            R.id.constraintLayout_chatMainFrag_parent
                        ).showSnackbar(response.msg ?: fragment.getString(R.string.internal_server_error), Snackbar.LENGTH_SHORT
                    )
                }
            }
        }
    }

    /**
     * Shows the report dialog. The chosen reason is sent as a block request with the friend's
     * channel id and the player's id. On success it then ends the chat and finishes the activity.
     */
    class ReportClickListener(private val fragment: ChatFragment, private val model: ChatFriendsModel): View.OnClickListener{
        override fun onClick(v: View) {
            fragment.context?.let { context ->
                val reportUser = fragment.getString(R.string.report_chat_user)
                context.showReportDialog(
                    reportUser,
                ) { reason: String ->
                    val blockData = BlockData(
                        reason,
                        model.channelId,
                        ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: ""
                    )
                    fragment.loadingDialogHelper.showDialog(false)
                    // The session friend is cleared before the request is made, so it stays
                    // cleared even if the report fails.
                    fragment.hideChatOnReport(model)
                        fragment.chatViewModel.createChatRequest(
                            blockData,
                            model.isFireStore == true
                        ).observe(fragment){ apiResponse ->
                            apiResponse.response?.let { r ->
                                fragment.loadingDialogHelper.dismissDialog()
                                // On success, a second end-chat request without block data follows
                                // through `endFireStoreChat` or `endRealtimeChat` before the
                                // activity closes. Its result is not observed.
                                val response = r as EndConvoResponse
                                if (response.success) {
                                    fragment.requireView().findViewById<View>(
                                            R.id.constraintLayout_chatMainFrag_parent
                                        ).showSnackbar(response.message ?: fragment.getString(R.string.userReportedSuccessful), Snackbar.LENGTH_SHORT
                                    )
                                    if (model.isFireStore == true) {
                                        fragment.endFireStoreChat(model)
                                    } else {
                                        fragment.endRealtimeChat(model)
                                    }
                                    fragment.activity?.finish()
                                } else {
                                    fragment.requireView().findViewById<View>(
                                            R.id.constraintLayout_chatMainFrag_parent
                                        ).showSnackbar(response.message ?: fragment.getString(R.string.report_not_success), Snackbar.LENGTH_SHORT
                                    )
                                }
                            }

                            apiResponse.error?.let { e ->
                                fragment.loadingDialogHelper.dismissDialog()
                                fragment.requireView().findViewById<View>(
                                        R.id.constraintLayout_chatMainFrag_parent
                                    ).showSnackbar(e.message ?: fragment.getString(R.string.report_not_success), Snackbar.LENGTH_SHORT
                                )
                            }
                        }
                }

            }
        }

    }

    /**
     * Asks for confirmation, then ends the chat through the Firestore or Realtime path that
     * matches the friend. Nothing else on screen changes here.
     */
    class IgnoreClickListener(private val fragment: ChatFragment, private val model: ChatFriendsModel): View.OnClickListener{
        override fun onClick(v: View) {
            fragment.context?.let { context ->
                context.showEndChatDialog(
                    fragment.getString(R.string.are_you_sure_you_want_to_ignore_this_conversation),
                    fragment.getString(R.string.ignore),
                    fragment.getString(R.string.no)
                ) {
                    if (model.isFireStore == true) {
                        fragment.endFireStoreChat(model)
                    } else {
                        fragment.endRealtimeChat(model)
                    }
                }
            }
        }

    }
}
