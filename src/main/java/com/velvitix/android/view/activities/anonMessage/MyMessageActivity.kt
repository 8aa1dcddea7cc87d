/*
 * Shows the user's message inbox in a list backed by ChatViewModel and turns the adapter's
 * per-item actions into share, private reply, delete and report flows. Each network flow shows the
 * loading dialog, observes a LiveData of ApiResponse from the view model, dismisses the dialog and
 * reports the outcome in a snackbar on the coordinator layout. Reporting chains two calls:
 * sendPrivateReply runs first, and only a successful reply leads to blockUserProfile, whose result
 * goes to handleBlockResult. Refresh and loading-more states from the view model drive the swipe
 * spinner, the empty view and the bottom loader. A session flag read in onResume triggers a reload
 * and is then cleared.
 */
package com.velvitix.android.view.activities.anonMessage

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.R
import app.feed.adapter.InboxAdapter
import app.chat.blockuser.BlockUserResponse
import app.chat.messages.MyMessage
import app.chat.reply2.ReplyPrivatelyResponse
import app.chat.delete.response.DeleteChatResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.EmptyRecyclerView
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.chatevents.PostAction
import com.velvitix.android.utils_new.drawOverlayBottom
import com.velvitix.android.utils_new.decodeBitmapResource
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.logAnalyticsEvent
import com.velvitix.android.utils_new.saveBitmapToUri
import com.velvitix.android.utils_new.shareImageOrText
import com.velvitix.android.utils_new.showEndSearchDialog
import com.velvitix.android.utils_new.showPermissionExplanation
import com.velvitix.android.utils_new.showReportDialog
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.viewToBitmap
import com.velvitix.android.view.activities.BaseActivity
import app.viewmodel.ChatViewModel

class MyMessageActivity : BaseActivity() {


    /**
     * ViewModelProvider(this) scopes the view model to this activity, so the same instance and its
     * LiveData survive a configuration change.
     */
    private val viewModel: ChatViewModel by lazy {
        ViewModelProvider(this).get(ChatViewModel::class.java)
    }

    /**
     * One dialog is shared by the delete and report flows; each flow shows it before its request
     * and its observer dismisses it.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this)
    }

    /**
     * Built on first access, which is the adapter assignment in onCreate. The callback's model
     * argument has a different type per action: a View for share and a MyMessage for the other
     * three.
     */
    private val messageAdapter: InboxAdapter by lazy {
        InboxAdapter(
            Glide.with(this),
            this,
            { model, actionID ->

                val share = PostAction.SHARE.event
                // The adapter's actionID is matched against these event values; an actionID that
                // matches none of them does nothing.
                val privateReply = PostAction.PRIVATE_REPLY.event
                val delete = PostAction.DELETE.event
                val report = PostAction.REPORT.event

                when (actionID) {
                    share -> {

                        // The cast throws ClassCastException if the adapter passes anything other
                        // than a View for a share action.
                        val shareImageView = model as View
                        shareMessageImage(shareImageView)

                    }

                    privateReply -> {

                        // Friend data is cleared and the chosen message is stored in the session
                        // component before PrivateReplyActivity starts. The intent carries no
                        // extras, so the session is the only hand-off shown here.
                        ServiceLocator.sessionComponent.setFriendsData(null)

                        val myMessage = model as MyMessage

                        ServiceLocator.sessionComponent.setChatData(myMessage)

                        val replyPrivately = Intent(this, PrivateReplyActivity::class.java)
                        startActivity(replyPrivately)

                    }

                    delete -> {

                        // This event is logged when the confirmation dialog opens, before the user
                        // has confirmed anything.
                        ServiceLocator.appComponent.logEvent("remove_friend", null)

                        val dialogTitle =
                            getString(R.string.delete_chat_text)

                        val deleteActionName = getString(R.string.delete)

                        // Deletion runs only from the confirm lambda, so dismissing the dialog
                        // leaves the chat untouched.
                        this@MyMessageActivity.showEndSearchDialog(
                            dialogTitle,
                            deleteActionName
                        ) {

                            val myMessage = model as MyMessage
                            deleteChat(myMessage)
                        }
                    }

                    report -> {


                        val dialogTitle =
                            getString(R.string.report_chat)

                        this@MyMessageActivity.showReportDialog(
                            dialogTitle
                        ) {

                            // The dialog is shown here and dismissed by the observer inside
                            // sendPrivateReply. The string the report dialog passes to its
                            // callback becomes the reply text.
                            loadingDialog.showDialog(false)

                            val myMessage = model as MyMessage

                            sendPrivateReply(
                                myMessage,
                                it
                            )
                        }

                    }
                }
            })
    }


    /**
     * The response and error fields are checked independently, so an ApiResponse carrying both
     * would show two snackbars in turn, success first.
     */
    private fun deleteChat(myMessage: MyMessage) {

        loadingDialog.showDialog(false)

        viewModel.deleteMessage(myMessage)
            .observe(this, Observer<ApiResponse> { apiResponse ->

                /*
            * Always dismiss dialog irrespective of whether
            * api response was successful or not
            * */

                loadingDialog.dismissDialog()

                // A success message of null is shown as an empty snackbar text rather than falling
                // back to a resource string.
                apiResponse.response?.let { deleteChatResponse ->

                    deleteChatResponse as DeleteChatResponse

                    ServiceLocator.appComponent.logEvent("delete_chat", null)

                    /*
                    * Show snackbar with custom message
                    * */

                    //Show success message to user
                    findViewById<CoordinatorLayout>(R.id.coordinatorLayout_myMessageFrag_parentContainer).showSnackbar(
                        deleteChatResponse.message ?: "",
                        Snackbar.LENGTH_SHORT
                    )

                }

                apiResponse.error?.let { error ->

                    ServiceLocator.appComponent.logEvent("delete_chat_failed", null)

                    // A null error message falls back to the generic please-try-again string.
                    val message =
                        error.message ?: getString(R.string.please_try_again)

                    findViewById<CoordinatorLayout>(R.id.coordinatorLayout_myMessageFrag_parentContainer).showSnackbar(
                        message,
                        Snackbar.LENGTH_SHORT
                    )

                }

            })
    }

    /**
     * Receives the result of blockUserProfile. Success or failure is decided by the response's
     * isChatIdBlocked(), not only by the presence of a response object.
     */
    private fun handleBlockResult(apiResponse: ApiResponse) {

        apiResponse.response?.let { blockUser ->

            loadingDialog.dismissDialog()

            // For example, a response whose isChatIdBlocked() is false still counts as a failure
            // and logs report_chat_failed with the unsuccessful-block message.
            if ((blockUser as BlockUserResponse).isChatIdBlocked()) {

                ServiceLocator.appComponent.logEvent("report_chat", null)

                val message = getString(R.string.block_user_success)

                //Show success message to user
                findViewById<CoordinatorLayout>(R.id.coordinatorLayout_myMessageFrag_parentContainer).showSnackbar(
                    message,
                    Snackbar.LENGTH_SHORT
                )

            } else {

                ServiceLocator.appComponent.logEvent("report_chat_failed", null)

                /*
                * Show snackbar with custom message
                * */
                val message = getString(R.string.block_user_unsuccessful)

                //Show failure message to user
                findViewById<CoordinatorLayout>(R.id.coordinatorLayout_myMessageFrag_parentContainer).showSnackbar(
                    message,
                    Snackbar.LENGTH_SHORT
                )
            }

        }

        apiResponse.error?.let { error ->

            ServiceLocator.appComponent.logEvent("report_chat_failed", null)

            // A missing error message falls back to the same unsuccessful-block string that the
            // response branch uses.
            val message = error.message ?: getString(R.string.block_user_unsuccessful)

            findViewById<CoordinatorLayout>(R.id.coordinatorLayout_myMessageFrag_parentContainer).showSnackbar(
                message,
                Snackbar.LENGTH_SHORT
            )
        }
    }

    /**
     * Sends the report text through sendPrivateReply and then, on success, asks for the block result.
     */
    private fun sendPrivateReply(myMessage: MyMessage, message: String) {

        // A new observer is attached on every call, so each report starts its own observation of
        // the LiveData returned for that request.
        viewModel.sendPrivateReply(myMessage, message, true)
            .observe(this, Observer<ApiResponse> { apiResponse ->

                /*
            * Always dismiss dialog irrespective of whether
            * api response was successful or not
            * */

                loadingDialog.dismissDialog()

                apiResponse.response?.let { replyPrivatelyResponse ->

                    (replyPrivatelyResponse as ReplyPrivatelyResponse).let { replyPrivatelyResponse ->

                        val isMessageSuccessful = replyPrivatelyResponse.success

                        // Only a reply with success set goes on to block the user, and its
                        // observer hands every emission to handleBlockResult.
                        if (isMessageSuccessful) {
                            ServiceLocator.appComponent.logEvent("report_friend", null)

                            viewModel.blockUserProfile(myMessage)
                                .observe(this, Observer { apiResponse ->
                                    handleBlockResult(apiResponse)
                                })

                        } else {

                            ServiceLocator.appComponent.logEvent("report_friend_failed", null)

                            // The catch covers a NullPointerException thrown by the non-null
                            // assertions below and shows the generic failure message instead.
                            try {
                               // Comparing with true treats a null isBlock the same as false.
                               if(replyPrivatelyResponse.isBlock==true){
                                    val message =
                                        replyPrivatelyResponse.message ?: getString(R.string.user_blocked)
                                    //Show custom message to user
                                    findViewById<CoordinatorLayout>(R.id.coordinatorLayout_myMessageFrag_parentContainer).showSnackbar(
                                        message,
                                        Snackbar.LENGTH_SHORT
                                    )
                                }
                                else {
                                    // Null or zero-length messages fall back to the resource
                                    // string. For example, "" gives feed_message_not_successful,
                                    // while " " is shown as-is because isNotEmpty only checks the
                                    // length.
                                    val message = if (replyPrivatelyResponse.message != null && replyPrivatelyResponse.message!!.isNotEmpty()) {
                                        (replyPrivatelyResponse.message)!!
                                    } else {
                                        getString(R.string.feed_message_not_successful)
                                    }

                                    //Show custom message to user
                                    findViewById<CoordinatorLayout>(R.id.coordinatorLayout_myMessageFrag_parentContainer).showSnackbar(
                                        message,
                                        Snackbar.LENGTH_SHORT
                                    )
                                }
                            } catch (nullPointerException: NullPointerException) {

                                // This path logs report_friend_failed a second time, since the
                                // event was already logged before the try block.
                                ServiceLocator.appComponent.logEvent(
                                    "report_friend_failed",
                                    null
                                )

                                val message = getString(R.string.feed_message_not_successful)

                                findViewById<CoordinatorLayout>(R.id.coordinatorLayout_myMessageFrag_parentContainer).showSnackbar(
                                    message,
                                    Snackbar.LENGTH_SHORT
                                )
                            }
                        }
                    }

                }

                // Transport or server errors skip the block step entirely and show the error text
                // or the generic failure string.
                apiResponse.error?.let { error ->
                    ServiceLocator.appComponent.logEvent("report_friend_failed", null)
                    findViewById<CoordinatorLayout>(R.id.coordinatorLayout_myMessageFrag_parentContainer).showSnackbar(
                        error.message ?: getString(R.string.feed_message_not_successful),
                        Snackbar.LENGTH_SHORT
                    )
                }
            })
    }

    /**
     * Renders a message view to an image with overlay artwork and passes it to the share helper.
     * Without storage permission, it explains and/or requests the permission instead of sharing.
     */
    private fun shareMessageImage(
        shareImageView: View
    ) {

        // The permission is checked on every share tap, so granting it once lets later taps go
        // straight to building the image.
        val permissionAlreadyApprovedStatus = androidx.core.content.ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        // Only a granted permission reaches the image-building path; both other branches end the
        // method after asking.
        if (permissionAlreadyApprovedStatus == PackageManager.PERMISSION_GRANTED) {

            try {

                logAnalyticsEvent("reply_on_fb", null)


                // The view as currently laid out on screen is captured, so the shared image
                // matches what the user sees on that item.
                val bitmap: Bitmap =
                    viewToBitmap(
                        shareImageView
                    )

                //Load bitmap for google play badge
                val googlePlayBadge: Bitmap =
                    this.decodeBitmapResource(
                        R.drawable.google_play_badge
                    )


                //Bitmap for ios badge
                val iosBitmap: Bitmap =
                    this.decodeBitmapResource(
                        R.drawable.ios_badge
                    )

                // drawOverlayBottom combines the captured view with the two badge bitmaps, the
                // logo and the accent colour resource.
                val landingIcon: Bitmap =
                    this.decodeBitmapResource(
                        R.drawable.velvitix_logo_white
                    )


                // drawOverlayBottom returns a nullable bitmap, which is handled just below.
                val shareImage = (this).drawOverlayBottom(
                    bitmap,
                    googlePlayBadge,
                    iosBitmap,
                    landingIcon,
                    R.color.colorAccent
                )

                // A null composed image throws NullPointerException, which the catch below
                // swallows, so nothing is shared. A null URI from saveBitmapToUri also shares
                // nothing, without throwing.
                shareImage?.let { bitmapImage ->

                    saveBitmapToUri(this, bitmapImage)?.let { imageUri ->

                        shareImageOrText(this, "com.instagram.android", imageUri, "")

                    }
                } ?: throw NullPointerException()

            } catch (nullPointerException: NullPointerException) {
                // Sharing is skipped when the image could not be built
            }

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission
                    .WRITE_EXTERNAL_STORAGE
            )
        ) {

            //Show permission explanation dialog...
            (this).showPermissionExplanation(
                getString(R.string.external_storage_permission_explaination)
            ) {
                //Request the permission after the explanation
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // requestPermissions exists only from API 23, so the version check guards the
                    // call. The share itself is not retried from this method.
                    requestPermissions(
                        arrayOf(
                            Manifest.permission
                                .WRITE_EXTERNAL_STORAGE
                        ),
                        120
                    )
                }
            }

            return

        } else {

            //Just request the permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Same request and request code as in the rationale branch, made without showing
                // an explanation first.
                requestPermissions(
                    arrayOf(
                        Manifest.permission
                            .WRITE_EXTERNAL_STORAGE
                    ),
                    120
                )
            }

            return
        }
    }

    /**
     * Called when the activity is first created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any of the findViewById lookups below, or they would
        // return null.
        setContentView(R.layout.fragment_my_message)
        ServiceLocator.appComponent.logEvent("switch_to_inbox", null)

        // First access here builds the adapter and its action callback.
        findViewById<EmptyRecyclerView>(R.id.recyclerView_MyMessageFrag_messageRecycler).adapter = messageAdapter

        // Each list emitted by the view model replaces the adapter's contents through submitList.
        viewModel.getMessages().observe(this, Observer {
            messageAdapter.submitList(it)
        })

        findViewById<EmptyRecyclerView>(R.id.recyclerView_MyMessageFrag_messageRecycler)
            .layoutManager = LinearLayoutManager(this)


        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout_MyMessageFrag_swipeRefreshLayout)
            .setOnRefreshListener {
                // A swipe only invalidates the messages; the refresh-state observer below turns
                // the spinner off once loading finishes.
                viewModel.invalidateMessages()
            }

        // While refreshing, the empty view is hidden so it cannot flash over the list. When
        // refreshing ends, the empty view is made visible and then handed to setEmptyView, and
        // EmptyRecyclerView controls it from then on.
        viewModel.getRefreshState().observe(this, Observer { loadingState ->

            if (loadingState) {

                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout_MyMessageFrag_swipeRefreshLayout)
                    .setRefreshing(true)

                findViewById<ConstraintLayout>(R.id.constraintLayout_myMessageEmptyView_parent).visibility =
                    View.GONE
            } else {

                // setRefreshing(false) is called only while the spinner is actually showing.
                if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout_MyMessageFrag_swipeRefreshLayout)
                        .isRefreshing
                ) {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout_MyMessageFrag_swipeRefreshLayout)
                        .setRefreshing(false)
                }

                findViewById<ConstraintLayout>(R.id.constraintLayout_myMessageEmptyView_parent).visibility =
                    View.VISIBLE

                findViewById<EmptyRecyclerView>(R.id.recyclerView_MyMessageFrag_messageRecycler)
                    .setEmptyView(
                        findViewById<ConstraintLayout>(R.id.constraintLayout_myMessageEmptyView_parent)
                    )
            }

        })

        // Drives the bottom Lottie loader for loading further pages, separately from the
        // pull-to-refresh spinner.
        viewModel.getLoadingMoreState().observe(this, Observer { loadingState ->

            if (loadingState) {
                findViewById<LottieAnimationView>(R.id.lottie_myMessageFrag_loader).visibility =
                    View.VISIBLE
            } else {
                findViewById<LottieAnimationView>(R.id.lottie_myMessageFrag_loader).visibility =
                    View.GONE
            }
        })

        // When offline, no fetch starts and only a snackbar appears. Swipe to refresh stays
        // available to retry.
        if ((this).isOnline()) {
            viewModel.refreshMessages(false)
        } else {
            findViewById<CoordinatorLayout>(R.id.coordinatorLayout_myMessageFrag_parentContainer).showSnackbar(getString(R.string.no_internet_found_check_your_connection_or_try_again), Snackbar.LENGTH_SHORT)
        }

        // The back icon behaves the same as the system back action.
        findViewById<ImageView>(R.id.imageView_myMessageFrag_back)
            .setOnClickListener { onBackPressed() }

    }

    /**
     * Dismissing here keeps the loading dialog from outliving the activity's foreground state
     * while a request is still pending.
     */
    override fun onPause() {
        super.onPause()
        loadingDialog.dismissDialog()
        (this).logAnalyticsEvent( "dm_dismiss", null)
        loadingDialog.dismissDialog()
    }

    /**
     * Reloads the list when the session's fetchMyMessage flag is set.
     */
    override fun onResume() {
        super.onResume()

        /*
        * Check whether we should refresh messages in list
        * */
        if (ServiceLocator.sessionComponent.fetchMyMessage) {

            // The flag is reset right after the reload, so the next resume does not refetch unless
            // the flag is set again.
            viewModel.refreshMessages(false)

            /*
            * Reset value to refresh state
            * */
            ServiceLocator.sessionComponent.fetchMyMessage = false
        }
    }


}
