/*
 * Shows the user's inbox of anonymous messages in a list and sends each row action from the
 * adapter to sharing, private reply, deletion or reporting. The adapter callback passes a payload
 * and an event string; the payload is cast to a View for sharing and to MyMessage for every other
 * action. Network work goes through PrivateReplyViewModel, whose LiveData results are observed
 * with this fragment as lifecycle owner and turned into Snackbar messages and analytics events.
 * Reporting chains two calls, and the block request is made only after the report reply succeeds.
 * onViewCreated wires the list, swipe-to-refresh and both loading indicators, then calls
 * deleteAllMessagesExceptTop11 if the device is online.
 */
package com.velvitix.android.view.fragments.anonMessage

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.velvitix.android.Adapters.RecyclerAdapter.InboxRecyclerAdapter
import com.velvitix.android.DataModels.DeleteChat.Response.DeleteChatResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.R
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.EmptyRecyclerView
import com.velvitix.android.Utils.Enum.FeedEvents
import com.velvitix.android.Utils.analytics
import com.velvitix.android.utils_new.loadFragmentAddBackStack
import com.velvitix.android.utils_new.drawOverlayBottom
import com.velvitix.android.utils_new.viewToBitmap
import com.velvitix.android.utils_new.decodeBitmapResource
import com.velvitix.android.utils_new.saveBitmapToUri
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.logAnalyticsEvent
import com.velvitix.android.utils_new.selectBottomNav
import com.velvitix.android.utils_new.showEndSearchDialog
import com.velvitix.android.utils_new.showPermissionExplanation
import com.velvitix.android.utils_new.showReportDialog
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.showShareBottomSheet
import com.velvitix.android.data.remote.Inbox.BlockUser.Response.BlockUserResponse
import com.velvitix.android.data.remote.Inbox.GetInboxMessages.Response.MyMessage
import com.velvitix.android.data.remote.Inbox.ReplyPrivately.Response.ReplyPrivatelyResponse
import com.velvitix.android.viewModel.PrivateReplyViewModel

class MyMessageFrag : Fragment() {
    companion object {
        /**
         * Request code handed to requestPermissions so the storage permission request can be told
         * apart from others.
         */
        const val WRITE_EXTERNAL_STORAGE_PERMISSION = 120
    }

    /**
     * Built on first access and scoped to this fragment through ViewModelProvider(this), so every
     * flow here shares one view model instance.
     */
    private val privateReplyViewModel by lazy {
        ViewModelProvider(this).get(PrivateReplyViewModel::class.java)
    }
    /**
     * Lazy because it needs a context, so it must first be touched while the fragment is attached;
     * the report and delete flows both show it before their request and dismiss it in their
     * observers.
     */
    private val customDialog by lazy {
        LoadingDialog(context!!)
    }
    private val inoxrecyclerAdapter by lazy {
        // The callback compares the event string with each FeedEvents value; the when has no else
        // branch, so any other event is ignored.
        InboxRecyclerAdapter(Glide.with(this),context){ data,event ->
            when {
                event ==  FeedEvents.SHARE.event -> {
                    shareFeed(data as View)
                }
                event ==  FeedEvents.PRIVATE_REPLY.event -> {

                 val privateReplyFragment = PrivateReplyFragment()
                 val bundle = Bundle()
                    // The message goes to PrivateReplyFragment as a JSON string under the
                    // "chat_data" key, so the reader must use the same key and the MyMessage type.
                    bundle.putString("chat_data",Gson().toJson(data as MyMessage))
                    privateReplyFragment.arguments = bundle
                    // Added to the back stack in the main container, so pressing back returns to
                    // this inbox.
                    activity?.supportFragmentManager?.loadFragmentAddBackStack(R.id.mainactivity_frameLayout_container,privateReplyFragment)
                }
                event ==  FeedEvents.DELETE.event -> {
                    analytics.logAnalyticsEvent("remove_friend", null)
                    context?.let {
                        // Deletion runs only from the lambda given to the dialog, not straight
                        // from the row event.
                        it.showEndSearchDialog(getString(R.string.delete_chat_text),getString(R.string.delete)){
                            deleteChatThread(data as MyMessage)
                        }
                    }

                }
                event ==  FeedEvents.REPORT.event -> {
                    context?.let {
                        it.showReportDialog(getString(R.string.report_chat)){
                            // Inside this lambda, it is the reason string from the report dialog
                            // rather than the context; reportUser dismisses the loading dialog
                            // shown here.
                            customDialog.showDialog(false)
                            reportUser(data as MyMessage,it)

                        }
                    }
                }
            }

        }

    }

    // Sends the report first and blocks the chat user only once the report went through.
    private fun reportUser(myMessage: MyMessage,reason:String) {
      // The observer uses this fragment as owner, so results arriving after the fragment stops are
      // not delivered until it becomes active again.
      privateReplyViewModel.sendPrivateReply(myMessage,reason,true).observe(this, Observer { apiResponse ->
          customDialog.dismissDialog()
          // response and error are checked independently, so both branches run if the ApiResponse
          // carries both.
          apiResponse.response?.let { response ->
              val replyPrivatelyResponse = response as ReplyPrivatelyResponse
              if (replyPrivatelyResponse.success){
                  analytics.logAnalyticsEvent("report_friend", null)
                  // Only a successful report reaches the block call; handleReport then shows the
                  // final outcome.
                  privateReplyViewModel.blockChatUser(myMessage).observe(this, Observer {
                      handleReport(it)
                  })
              }else{
                  analytics.logAnalyticsEvent("report_friend_failed", null)
                  try{
                      // The Snackbar text is chosen in order: a blocked flag wins and uses the
                      // server message or the user_blocked fallback; next comes any non-empty
                      // server message; otherwise the generic failure text.
                      when {
                          replyPrivatelyResponse.isBlock == true -> {
                              requireView().findViewById<View>(R.id.coordinatorLayout_myMessageFrag_parentContainer).showSnackbar(replyPrivatelyResponse.message ?: getString(R.string.user_blocked),
                                  Snackbar.LENGTH_SHORT)
                          }
                          !replyPrivatelyResponse.message.isNullOrEmpty() -> {
                              requireView().findViewById<View>(R.id.coordinatorLayout_myMessageFrag_parentContainer).showSnackbar(replyPrivatelyResponse.message ,
                                  Snackbar.LENGTH_SHORT)
                          }
                          else -> {
                              requireView().findViewById<View>(R.id.coordinatorLayout_myMessageFrag_parentContainer).showSnackbar( getString(R.string.feed_message_not_successful),
                                  Snackbar.LENGTH_SHORT)
                          }
                      }

                  }catch (e:NullPointerException){
                      // The same failure event is logged here, and the generic text replaces
                      // whatever message could not be shown.
                      analytics.logAnalyticsEvent("report_friend_failed", null)
                      requireView().findViewById<View>(R.id.coordinatorLayout_myMessageFrag_parentContainer).showSnackbar( getString(R.string.feed_message_not_successful),
                          Snackbar.LENGTH_SHORT)
                  }


              }
          }
          apiResponse.error?.let {
              analytics.logAnalyticsEvent("report_friend_failed", null)
              requireView().findViewById<View>(R.id.coordinatorLayout_myMessageFrag_parentContainer).showSnackbar(it.message ?: getString(R.string.feed_message_not_successful),
                  Snackbar.LENGTH_SHORT)
          }
      })
    }

    /**
     * The it parameter is shadowed by the response and the error in the two blocks; the response
     * is cast to BlockUserResponse, and its success flag picks between the success and failure
     * strings.
     */
    private fun handleReport(it: ApiResponse) {
        it.response?.let {
            customDialog.dismissDialog()
            if ((it as BlockUserResponse).success){
                analytics.logAnalyticsEvent("report_chat", null)
                requireView().findViewById<View>(R.id.coordinatorLayout_myMessageFrag_parentContainer).showSnackbar(getString(R.string.block_user_success),Snackbar.LENGTH_SHORT)
            }else{
                analytics.logAnalyticsEvent("report_chat_failed", null)
                requireView().findViewById<View>(R.id.coordinatorLayout_myMessageFrag_parentContainer).showSnackbar(getString(R.string.block_user_unsuccessful),Snackbar.LENGTH_SHORT)
            }
        }
        it.error?.let {
            analytics.logAnalyticsEvent("report_chat_failed", null)
            requireView().findViewById<View>(R.id.coordinatorLayout_myMessageFrag_parentContainer).showSnackbar(it.message ?: getString(R.string.block_user_unsuccessful),Snackbar.LENGTH_SHORT)
        }

    }

    /**
     * The loading dialog is shown before the request and dismissed as soon as any result arrives.
     */
    private fun deleteChatThread(myMessage: MyMessage) {
        customDialog.showDialog(false)
        privateReplyViewModel.deleteChatThread(myMessage).observe(this, Observer { apiResponse ->
            customDialog.dismissDialog()
            apiResponse.response?.let {
                analytics.logAnalyticsEvent("delete_chat", null)
                // On success the Snackbar shows the message text that comes back in
                // DeleteChatResponse, not a local string.
                requireView().findViewById<View>(R.id.coordinatorLayout_myMessageFrag_parentContainer).showSnackbar((it as DeleteChatResponse).message,Snackbar.LENGTH_SHORT)
            }
            apiResponse.error?.let {
                analytics.logAnalyticsEvent("delete_chat_failed", null)
                requireView().findViewById<View>(R.id.coordinatorLayout_myMessageFrag_parentContainer).showSnackbar(it.message ?: getString(R.string.please_try_again),Snackbar.LENGTH_SHORT)
            }
        })
    }

    /**
     * With storage permission granted, the tapped row view is rendered to a bitmap, three drawable
     * images are drawn along its bottom over the accent colour, the result is saved to a uri, and
     * that uri goes to the share sheet. Without permission, nothing is shared on this tap; only
     * the permission request is made.
     */
    private fun shareFeed(view: View) {
        context!!.let {
            if (ContextCompat.checkSelfPermission(it,android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                try {
                    it.logAnalyticsEvent("reply_on_fb", null)
                    var bitmap: Bitmap? = viewToBitmap(view)
                    val playBadge = it.decodeBitmapResource(R.drawable.google_play_badge)
                    val appleStoreBadge = it.decodeBitmapResource(R.drawable.ios_badge)
                    val velvitixLogo = it.decodeBitmapResource(R.drawable.velvitix_logo_white)
                    bitmap = it.drawOverlayBottom(bitmap!!,playBadge,appleStoreBadge,velvitixLogo,R.color.colorAccent)
                    // The share sheet opens only when saveBitmapToUri returns a non-null uri.
                    saveBitmapToUri(it, bitmap!!)?.let {uri ->
                        showShareBottomSheet(activity,it,uri,"")
                    }
                }catch (e : NullPointerException){
                    // Sharing is skipped when the image could not be built.
                }

            }else{
                // The explanation is shown first when the platform reports that the user denied
                // the permission before; the request is made from the explanation's callback.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    val explication = it.getString(R.string.external_storage_permission_explaination)
                    it.showPermissionExplanation(explication){
                        requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),WRITE_EXTERNAL_STORAGE_PERMISSION)
                    }
                }else{
                    requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),WRITE_EXTERNAL_STORAGE_PERMISSION)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        analytics.logAnalyticsEvent("switch_to_inbox", null)
        // The adapter is attached before the paged list is observed, so the first submitList call
        // has a target.
        requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView_MyMessageFrag_messageRecycler).adapter =inoxrecyclerAdapter
        val messageList =   privateReplyViewModel.allMessagesPaged
        messageList.observe(this, Observer {
            inoxrecyclerAdapter.submitList(it)
        })
        requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView_MyMessageFrag_messageRecycler).layoutManager = LinearLayoutManager(context)
        // A pull-to-refresh calls deleteAllAnonMessage; the spinner it starts is cleared by the
        // showLoading observer below.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout_MyMessageFrag_swipeRefreshLayout).setOnRefreshListener {
            privateReplyViewModel.deleteAllAnonMessage()
        }
        // While loading, the empty view is hidden so it does not show over a list that is still
        // filling; once loading ends, it is made visible again and handed to
        // EmptyRecyclerView.setEmptyView.
        privateReplyViewModel.showLoading.observe(
            this,
            Observer { showLoading ->
                if (showLoading) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout_MyMessageFrag_swipeRefreshLayout).isRefreshing = true
                    requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_myMessageEmptyView_parent).visibility = View.GONE
                } else {
                    // Only resets the refresh flag when it is set.
                    if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout_MyMessageFrag_swipeRefreshLayout).isRefreshing)
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout_MyMessageFrag_swipeRefreshLayout).isRefreshing = false
                    requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_myMessageEmptyView_parent).visibility = View.VISIBLE
                    requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView_MyMessageFrag_messageRecycler).setEmptyView(requireView().findViewById(R.id.constraintLayout_myMessageEmptyView_parent))
                }
            }
        )

        // Drives the Lottie loader shown while a further page of messages is being fetched,
        // separate from the swipe spinner.
        privateReplyViewModel.showNextPageLoading.observe(
            this,
            Observer { showLoading ->
                if (showLoading) {
                    requireView().findViewById<LottieAnimationView>(R.id.lottie_myMessageFrag_loader).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LottieAnimationView>(R.id.lottie_myMessageFrag_loader).visibility = View.GONE
                }
            }
        )
        // Offline, only the no-internet Snackbar is shown and deleteAllMessagesExceptTop11 is not
        // called.
        context?.let {
            if (it.isOnline()){
                privateReplyViewModel.deleteAllMessagesExceptTop11(false)
            }else{
                requireView().findViewById<View>(R.id.coordinatorLayout_myMessageFrag_parentContainer).showSnackbar(getString(R.string.no_internet_found_check_your_connection_or_try_again),Snackbar.LENGTH_SHORT)
            }
        }

        // The back arrow goes through the activity's back handling, the same as the system back
        // button.
        requireView().findViewById<ImageView>(R.id.imageView_myMessageFrag_back).setOnClickListener {
            activity?.onBackPressed()
        }

    }

    override fun onResume() {
        super.onResume()
        activity?.let {
            // Runs on every resume, including the return from PrivateReplyFragment through the
            // back stack.
            it.selectBottomNav(false, -1)
        }
    }

    override fun onPause() {
        super.onPause()
        context?.let {
            // Logged on every pause, including when another fragment such as PrivateReplyFragment
            // replaces this one.
            it.logAnalyticsEvent("dm_dismiss", null)
        }
    }

}
