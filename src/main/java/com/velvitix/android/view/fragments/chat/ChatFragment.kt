package com.velvitix.android.view.fragments.chat

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.velvitix.android.R
import com.velvitix.android.data.remote.chat.ChatFriendsModel
import com.velvitix.android.data.remote.chat.ChatFriendsModelFireStore
import com.velvitix.android.data.remote.chat.chatWithBot.response.ChatWithBotResponse
import com.velvitix.android.data.remote.chat.report.BlockData
import com.velvitix.android.data.remote.chat.endConvo.response.EndConvoResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.MediaFileUtils
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.showEndChatDialog
import com.velvitix.android.utils_new.showReportDialog
import com.velvitix.android.utils_new.showSnackbar
import java.io.File
import java.util.Timer
import java.util.TimerTask

class ChatFragment : Fragment() {

    private val loadingDialogHelper = LoadingDialogHelper()
    /**
     * Handler() binds to the looper of whichever thread first reads this property, so the first
     * access must happen on the main thread.
     */
    private val handler: Handler by lazy(HandlerProvider())

    /**
     * The view model is scoped to this fragment and created on first use, which must come after
     * the fragment is attached.
     */
    private val friendsViewModel by lazy {
        ViewModelProvider(this).get(ChatFriendsViewModel::class.java)
    }

    /**
     * Set in onAttach. Reading it earlier throws, and the cast fails if the host context is not an
     * Activity.
     */
    private lateinit var hostActivity: Activity

    /**
     * A typing notification goes out only while this is true and isTypingNotifyBlocked is false.
     * sendTypingNotification clears it after each send.
     */
    private var isTypingNotifyAllow = false
    private var isTypingNotifyBlocked = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostActivity = context as Activity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    class HandlerProvider : Function0<Handler> {
        override fun invoke(): Handler = Handler()
    }

    // Copies every changed Firestore friend entry into the session's friend list
    class FireStoreFriendsListener(private val model: ChatFriendsModel) : EventListener<QuerySnapshot> {
        override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
            if (snapshot != null) {
                // Only changed documents are listed here. The first snapshot reports every
                // existing document as a change.
                for (documentChange in snapshot.documentChanges) {
                    val store = documentChange.document.toObject(ChatFriendsModelFireStore::class.java)
                    try {
                        // updatedTime comes from the listener's model, and the current clock time
                        // is stamped in, rather than both being read from the snapshot.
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
                        ServiceLocator.sessionComponent.updateChatFriend(chatFriendsModel)
                    } catch (ex: Exception) {
                        // entries that cannot be converted are skipped
                    }
                }
            }
        }
    }

    class FriendValueEventListener(private val model: ChatFriendsModel) : ValueEventListener {
        override fun onDataChange(dataSnapShot: DataSnapshot) {
            try {
                val value = dataSnapShot.getValue(ChatFriendsModel::class.java)
                if (value != null) {
                    // The snapshot's own updatedTime is replaced with the one from the model this
                    // listener was built for.
                    value.updatedTime = model.updatedTime
                    ServiceLocator.sessionComponent.updateChatFriend(value)
                }
            } catch (e: DatabaseException) {
                // snapshots that cannot be mapped are ignored
            }
        }

        /**
         * Cancellation is ignored, so the cached friend simply stops updating.
         */
        override fun onCancelled(error: DatabaseError) {
        }
    }

    class ScrollToTopRunnable(private val recyclerView: RecyclerView) : Runnable {
        override fun run() {
            recyclerView.scrollToPosition(0)
        }
    }

    class ImageSendRunnable(
        private val fragment: ChatFragment,
        private val path: String?
    ) : Runnable {

        override fun run() {
            if (path != null) {
                // Integer division truncates, so "> 1" means at least 2048 bytes. For example,
                // 2047 bytes gives 1 and takes the 100 branch, while 2048 gives 2 and takes the 80
                // branch.
                val sizeInKb = File(path).length() / 1024
                val options = BitmapFactory.Options()
                val bitmap = BitmapFactory.decodeFile(path, options)
                if (sizeInKb > 1L && bitmap != null) {
                    val rotated = MediaFileUtils.fixOrientation(bitmap, path)
                    val savedPath =
                        MediaFileUtils.saveScaledBitmap(fragment.hostActivity, rotated, 80)
                    savedPath?.let { newPath ->
                        val resizedFile = File(newPath)
                        resizedFile.absolutePath
                        // Dismissing the loader and building the dialog touch views, so both are
                        // posted to the UI thread.
                        fragment.hostActivity.runOnUiThread {
                            fragment.loadingDialogHelper.dismiss()
                            fragment.setSendImageDialog(resizedFile)
                        }
                    }

                } else if (bitmap != null) {
                    val rotated = MediaFileUtils.fixOrientation(bitmap, path)
                    val savedPath =
                        MediaFileUtils.saveScaledBitmap(fragment.hostActivity, rotated, 100)
                    savedPath?.let { newPath ->
                        val resizedFile = File(newPath)
                        resizedFile.absolutePath
                        fragment.hostActivity.runOnUiThread {
                            fragment.loadingDialogHelper.dismiss()
                            fragment.setSendImageDialog(resizedFile)
                        }

                    }
                } else {
                    // A null bitmap means the file could not be decoded, whatever its size.
                    fragment.hostActivity.runOnUiThread {
                        fragment.loadingDialogHelper.dismiss()
                        showSnackbar(
                            fragment.requireView().findViewById(
                                R.id.constraintLayout_chatMainFrag_parent
                            ), "File not supported", Snackbar.LENGTH_SHORT
                        )
                    }

                }
            }
        }
    }

    class TypingWatcher(
        private val fragment: ChatFragment,
        private val model: ChatFriendsModel?
    ) : TextWatcher {

        private var typingSent = false
        private var typingTimer: Timer? = null

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // A count of 0 means the edit inserted nothing, as with a deletion. afterTextChanged
            // runs next and shows the send icon again if text remains, so the send icon stays
            // hidden only when the field ends up empty.
            if (count == 0) {
                fragment.friendsViewModel.messageAdapter.value = null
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
                    // Only one "typing" status is sent per burst of edits. The timer below resets
                    // the flag.
                    if (!typingSent) {
                        typingSent = true
                        fragment.friendsViewModel.sendTypingStatus(
                            true,
                            it.channelId
                        )
                    }

                    // Each edit cancels the pending "stopped typing" task, so it fires 1000 ms
                    // after the last change, not the first.
                    typingTimer?.cancel()

                    typingTimer = Timer()
                    // A push notification needs all three: the model's typingNotificationTime
                    // reached, sending allowed, and not blocked.
                    if (System.currentTimeMillis() >= it.typingNotificationTime &&
                        fragment.isTypingNotifyAllow && !fragment.isTypingNotifyBlocked
                    ) {
                        fragment.sendTypingNotification(it)
                    }
                    // The task runs on the Timer's own background thread, not the main thread.
                    typingTimer?.schedule(object : TimerTask() {
                        override fun run() {
                            typingSent = false
                            fragment.friendsViewModel.sendTypingStatus(
                                false,
                                it.channelId
                            )
                        }
                    }, 1000)
                }

            }
        }
    }

    private fun setSendImageDialog(file: File) {
        val dialog = Dialog(requireActivity())
        // requestWindowFeature must be called before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_send_image)
        // The window size and background are set after the content so they apply to the inflated
        // layout.
        dialog.window?.run {
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // A transparent window background lets only the layout's own background show.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        val dialogImage = dialog.findViewById<ImageView>(R.id.dialogSendImage_image)
        val btnSend = dialog.findViewById<Button>(R.id.dialogSendImage_cameraFrag_sendImage)
        val btnDismiss = dialog.findViewById<Button>(R.id.dialogSendImage_cameraFrag_close)

        Glide.with(requireActivity()).load(file).into(dialogImage)
        dialog.create()

        // The send button dismisses the dialog, then sends the file with isRetry false.
        btnSend?.setOnClickListener(ConfirmDeleteClickListener(dialog, file, this))
        btnDismiss?.setOnClickListener(DismissClickListener(dialog))

        dialog.show()
    }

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

    fun sendTypingNotification(model: ChatFriendsModel) {
        val sessionId = ServiceLocator.sessionComponent.sessionId
        val playerId = ServiceLocator.sessionComponent.playerId
        // TextUtils.isEmpty is true for null, so sessionId is non-null by the time !! runs.
        // playerId is passed through unchecked.
        if (!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(model.targetUid)) {
            val typingNotificationModel =
                TypingNotificationModel(playerId)
            friendsViewModel.sendTypingNotification(
                sessionId!!,
                typingNotificationModel
            )
            // Cleared only after a send. A skipped attempt leaves the flag unchanged.
            isTypingNotifyAllow = false
        }
    }

    private fun sendImage(file: File, isRetry: Boolean = false) {
        friendsViewModel.sendImage(file, isRetry)
    }

    private fun hideChatOnReport(model: ChatFriendsModel) {
        ServiceLocator.sessionComponent.setFriendModel(model, false)
    }

    private fun endRealtimeChat(model: ChatFriendsModel) {
        friendsViewModel.leaveSession(model.channelId)
        // Realtime chats also end the conversation on the server. The false flag is passed through
        // as-is.
        friendsViewModel.endConversation(model.channelId, false)
    }

    /**
     * Firestore chats only leave the session.
     */
    private fun endFireStoreChat(model: ChatFriendsModel) {
        friendsViewModel.leaveSession(model.channelId)
    }

    class ChatWithBotObserver(
        private val message: String?,
        private val fragment: ChatFragment,
        private val model: ChatFriendsModel
    ) : Observer<ApiResponse> {
        override fun onChanged(apiResponse: ApiResponse) {
            if (apiResponse.response != null) {
                // The cast throws if the response is any other type. apiResponse.error is not
                // handled by this observer.
                val response = apiResponse.response as ChatWithBotResponse
                if (!response.success) {
                    message?.let {
                        // The failed message is identified by its text together with the match id.
                        fragment.friendsViewModel.markMessageFailed(it, model.matchId)
                    }
                    showSnackbar(
                        fragment.requireView().findViewById<LinearLayout>(
                            R.id.constraintLayout_chatMainFrag_parent
                        ), response.message ?: fragment.getString(R.string.internal_server_error), Snackbar.LENGTH_SHORT
                    )
                }
            }
        }
    }

    class ReportClickListener(private val fragment: ChatFragment, private val model: ChatFriendsModel): View.OnClickListener{
        override fun onClick(v: View) {
            fragment.context?.let { context ->
                val reportUser = fragment.getString(R.string.report_chat_user)
                showReportDialog(
                    context,
                    reportUser,
                ) { reason: String ->
                    val blockData = BlockData(
                        reason,
                        model.channelId,
                        ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: ""
                    )
                    // The loader is shown and the chat hidden before the report result arrives.
                    // The chat stays hidden even if the report fails.
                    fragment.loadingDialogHelper.show(false)
                    fragment.hideChatOnReport(model)
                        fragment.friendsViewModel.reportUser(
                            blockData,
                            model.isFireStore == true
                        ).observe(fragment){ apiResponse ->
                            apiResponse.response?.let { r ->
                                fragment.loadingDialogHelper.dismiss()
                                // The cast throws if the response is not an EndConvoResponse.
                                val response = r as EndConvoResponse
                                if (response.success) {
                                    showSnackbar(
                                        fragment.requireView().findViewById<LinearLayout>(
                                            R.id.constraintLayout_chatMainFrag_parent
                                        ), response.message ?: fragment.getString(R.string.userReportedSuccessful), Snackbar.LENGTH_SHORT
                                    )
                                    // The chat is ended the same way as in IgnoreClickListener,
                                    // and the host activity then closes.
                                    if (model.isFireStore == true) {
                                        fragment.endFireStoreChat(model)
                                    } else {
                                        fragment.endRealtimeChat(model)
                                    }
                                    fragment.activity?.finish()
                                } else {
                                    showSnackbar(
                                        fragment.requireView().findViewById<LinearLayout>(
                                            R.id.constraintLayout_chatMainFrag_parent
                                        ), response.message ?: fragment.getString(R.string.report_not_success), Snackbar.LENGTH_SHORT
                                    )
                                }
                            }

                            // A response and an error are checked independently. Each one
                            // dismisses the loader and shows its own snackbar.
                            apiResponse.error?.let { e ->
                                fragment.loadingDialogHelper.dismiss()
                                showSnackbar(
                                    fragment.requireView().findViewById<LinearLayout>(
                                        R.id.constraintLayout_chatMainFrag_parent
                                    ), e.message ?: fragment.getString(R.string.report_not_success), Snackbar.LENGTH_SHORT
                                )
                            }
                        }
                }

            }
        }

    }

    class IgnoreClickListener(private val fragment: ChatFragment, private val model: ChatFriendsModel): View.OnClickListener{
        override fun onClick(v: View) {
            fragment.context?.let { context ->
                showEndChatDialog(
                    context,
                    fragment.getString(R.string.are_you_sure_you_want_to_ignore_this_conversation),
                    fragment.getString(R.string.ignore),
                    fragment.getString(R.string.no)
                ) {
                    // Ignoring ends the chat but, unlike reporting, leaves the activity open.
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
