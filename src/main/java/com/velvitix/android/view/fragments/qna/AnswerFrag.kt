/*
 * Shows the questions another user asks, collects the current user's two answers and submits them.
 * onViewCreated reads that user's details from a JSON argument, fills the header, profile image
 * and gender-specific hint, then fetches the question list when online and builds the adapter from
 * it. The send button accepts only two non-blank answers and calls saveQnAReply. A success with a
 * match id removes the user from the Q&A list, reports the displayed id, sends both answers as
 * realtime chat messages and swaps in QnAFrag. A time-left reply opens the premium dialog, and any
 * other failure goes through handleFailure to restore the button.
 */
package com.velvitix.android.view.fragments.qna

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.velvitix.android.Adapters.RecyclerAdapter.QuestionAnswerListAdapter
import com.velvitix.android.R
import com.velvitix.android.utils_new.EmptyRecyclerView
import com.velvitix.android.Utils.Enum.GenderTypes
import com.velvitix.android.Utils.analytics
import com.velvitix.android.utils_new.loadFragment
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.loadImage
import com.velvitix.android.utils_new.selectBottomNav
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.Utils.showPremiumDialog
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.data.remote.displayedUserId.DisplayedUserIdRequest
import com.velvitix.android.data.remote.qNa.request.QnAReplyRequest
import com.velvitix.android.data.remote.qNa.response.Data
import com.velvitix.android.data.remote.qNa.response.QnAReplyResponse
import com.velvitix.android.data.remote.qNa.response.QuestionListDataResponse
import com.velvitix.android.data.remote.qNa.response.QuestionListResponse
import com.velvitix.android.view.activities.BillingActivity
import com.velvitix.android.view.fragments.main.QnAFrag
import app.viewmodel.ChatFragViewModel
import com.velvitix.android.viewModel.QnAViewModel
import com.velvitix.android.viewModel.QusAnsListViewModel

class AnswerFrag : Fragment() {
    /**
     * Appended only when a question load succeeds; its entries at index 0 and 1 are paired by
     * position with the adapter's two answers when the chat messages are sent.
     */
    val questionListData by lazy {
        mutableListOf<QuestionListDataResponse>()
    }
    /**
     * Assigned only after a successful question response, so the send handler checks isInitialized
     * before reading answers.
     */
    private lateinit var adapter: QuestionAnswerListAdapter
    /**
     * Assigned in both branches of the parse at the start of onViewCreated, so every later read in
     * that method sees a value.
     */
    private lateinit var data: Data
    /**
     * Obtained with this fragment as the ViewModelStoreOwner, so each of these view models is
     * scoped to this fragment rather than shared with the activity.
     */
    val qusAnsListViewModel by lazy {
        ViewModelProvider(this).get(QusAnsListViewModel::class.java)
    }
    val qnAViewModel by lazy {
        ViewModelProvider(this).get(QnAViewModel::class.java)
    }
    /**
     * JSON text of the displayed user; an absent argument gives an empty string, which is then
     * parsed in onViewCreated.
     */
    private val userDetail by lazy {
        arguments?.getString(USER_DETAIL) ?: ""
    }
    /**
     * Applied to the profile image so it can take part in a shared element transition started by
     * the caller.
     */
    private val transitionName by lazy {
        arguments?.getString(TRANSITION_NAME) ?: ""
    }
    val chatFragViewModel by lazy {
        ViewModelProvider(this).get(ChatFragViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_answer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set on the host activity's window, so the pan-instead-of-resize keyboard behaviour also
        // applies to the activity while this fragment is shown.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // Any exception from Gson falls back to a Data built from fixed defaults, so the reads of
        // data below never hit an uninitialized lateinit property.
        data = try {
            Gson().fromJson(userDetail, Data::class.java)
        } catch (e: Exception) {
            Data(18, "", 0, "", "", "", arrayListOf<String>(), "", "", "", "")
        }
        (requireView().findViewById(R.id.imageView_answerFrag_back) as ImageView).setOnClickListener {
            activity?.onBackPressed()
        }
        //Set message according to gender.
        when {
            // Only these strings, compared ignoring case, change the message. Any other gender
            // value keeps the layout's text.
            data.gender.equals("male", ignoreCase = true) -> {
                (requireView().findViewById(R.id.textView_answerFrag_message) as TextView).text =
                    getString(R.string.if_he_likes_your_answer_you_can_start_chatting_with_him)
            }
            data.gender.equals("female", ignoreCase = true) -> {
                (requireView().findViewById(R.id.textView_answerFrag_message) as TextView).text =
                    getString(R.string.if_she_likes_your_answer_you_can_start_chatting_with_her)
            }
        }
        // The name line combines the user's name with the localized wants_to_ask text.
        if (this::data.isInitialized) {
            (requireView().findViewById(R.id.textView_answerFrag_name) as TextView).text =
                "${data.name} ${activity?.resources?.getString(R.string.wants_to_ask)}"
        }
        /**
         * Show progress bar and hide the text view until the questions are loaded.
         */
        (requireView().findViewById(R.id.progressBar_answerFrag) as ProgressBar).visibility =
            View.VISIBLE
        (requireView().findViewById(R.id.textView_answerFrag) as TextView).visibility = View.GONE
        (requireView().findViewById(R.id.button_answerFrag_send) as AppCompatButton).setOnClickListener {
            // Sending needs exactly two answers, both non-blank; for example answers "Yes" and "
            // " fail the second check and show the answer_all_questions snackbar instead.
            if (this::data.isInitialized && this::adapter.isInitialized && adapter.getAnswer().size == 2 && !adapter.getAnswer()[0].answer.isNullOrBlank() && !adapter.getAnswer()[1].answer.isNullOrBlank()) {
                //Show progress bar.
                (
                        requireView().findViewById(R.id.framelayout_answerFrag_progressBar) as FrameLayout
                        ).visibility = View.VISIBLE
                //Hide button.
                (
                        requireView().findViewById(R.id.button_answerFrag_send) as AppCompatButton
                        ).visibility = View.INVISIBLE

                //Call save qna reply request.
                qusAnsListViewModel.saveQnAReply(
                    QnAReplyRequest(
                        feed = adapter.getAnswer(),
                        displayedUserId = data.id,
                        swipedUserType = data.userType,
                        userLocale = data.userLocale
                    )
                ).observe(this, Observer {
                    // The response is cast to QnAReplyResponse, so a response of another type
                    // throws a ClassCastException here.
                    it.response?.let { response ->
                        response as QnAReplyResponse
                        // Branch order matters: success is checked first, a non-null timeLeft only
                        // counts on an unsuccessful reply, and everything else is a failure.
                        when {
                            response.success -> {

                                //Log save qna event
                                analytics.logAnalyticsEvent("save_qna", null)

                                // A successful reply without a match id cannot open a chat, so it
                                // is handled like a failure and shows the server message.
                                when (response.matchId) {
                                    null -> {
                                        handleFailure(response.message)
                                    }
                                    else -> {
                                        val matchId = response.matchId
                                        // After the match, the user is removed from the Q&A list
                                        // and reported as displayed. Each answer is then sent as
                                        // its own realtime message to the match, paired by index
                                        // with questionListData's question, with an empty body for
                                        // a null answer and the session's playerId, or an empty
                                        // string, as sender.
                                        qnAViewModel.deleteQnAUserFromList(data.id)

                                        //Send displayed user id.
                                        qnAViewModel.sendDisplayedUserId(
                                            DisplayedUserIdRequest(
                                                data.id
                                            )
                                        )
                                        // Send first message to other user.
                                        chatFragViewModel.sendMessageToRealtime(
                                            attachmentBody = null,
                                            attachmentType = 8,
                                            body = adapter.getAnswer()[0].answer ?: "",
                                            date = System.currentTimeMillis(),
                                            matchId = matchId,
                                            msgStatus = 0,
                                            senderId = sessionManager.getUserData()?.userDetails?.playerId
                                                ?: "",
                                            fromNeargroup = false,
                                            colorHex = null,
                                            question = questionListData[0].question
                                        )
                                        // Send second message to other user.
                                        chatFragViewModel.sendMessageToRealtime(
                                            attachmentBody = null,
                                            attachmentType = 8,
                                            body = adapter.getAnswer()[1].answer ?: "",
                                            date = System.currentTimeMillis(),
                                            matchId = matchId,
                                            msgStatus = 0,
                                            senderId = sessionManager.getUserData()?.userDetails?.playerId
                                                ?: "",
                                            fromNeargroup = false,
                                            colorHex = null,
                                            question = questionListData[1].question
                                        )

                                        // Replaces the main container with a new QnAFrag right
                                        // after the sends are issued; nothing here waits for the
                                        // messages to be delivered.
                                        activity?.supportFragmentManager?.loadFragment(
                                            containerId = R.id.mainactivity_frameLayout_container,
                                            fragment = QnAFrag()
                                        )
                                    }
                                }
                            }
                            // Restores the send button and hides the overlay, then shows the
                            // premium dialog with the remaining time; the dialog's action opens
                            // BillingActivity.
                            response.timeLeft != null -> {
                                (
                                        requireView().findViewById(R.id.framelayout_answerFrag_progressBar) as FrameLayout
                                        ).visibility =
                                    View.GONE
                                (
                                        requireView().findViewById(R.id.button_answerFrag_send) as AppCompatButton
                                        ).visibility =
                                    View.VISIBLE
                                //Show dialog when time left to respond.
                                activity?.let { currentActivity ->
                                    currentActivity.showPremiumDialog(
                                        getPremiumText(),
                                        response.timeLeft
                                    ) {
                                        activity?.startActivity(Intent(activity, BillingActivity::class.java))
                                    }
                                }
                            }
                            else -> {
                                handleFailure(response.message)
                            }
                        }
                    }
                    // Checked separately from response, so a result carrying both a response and
                    // an error runs both handlers.
                    it.error?.let { error ->
                        handleFailure(error.message)
                    }
                })
            } else {
                (requireView().findViewById(R.id.constraintLayout_answerFrag_parentContainer) as ConstraintLayout)
                    .showSnackbar(
                        message = getString(R.string.answer_all_questions),
                        snackbarLength = Snackbar.LENGTH_SHORT
                    )
            }
        }
        /**
         * Loading profile image.
         */
        (requireView().findViewById(R.id.imageView_answerFrag_profileImage) as ImageView).transitionName =
            transitionName
        // The profile picture is loaded through the loadImage extension with the profile
        // placeholder drawable.
        val imageURL = data.profilePic
        Glide.with(this)
            .loadImage(requireView().findViewById(R.id.imageView_answerFrag_profileImage) as ImageView,
                imageURL, R.drawable.ic_placeholder_profile)

        (requireView().findViewById(R.id.recyclerView_answerFrag_qna) as EmptyRecyclerView).layoutManager =
            LinearLayoutManager(activity)

        // With a null context nothing runs and the progress bar stays visible; when offline, the
        // progress bar is hidden and the offline text view is shown instead of a request being
        // made.
        context?.let {
            if (it.isOnline()) {
                // The observer is bound to the fragment's lifecycle, so results are only delivered
                // while the fragment is at least started.
                qusAnsListViewModel.getQusAnsList(data.id).observe(this, Observer {
                    it.response?.let { value ->
                        (
                                requireView().findViewById(R.id.progressBar_answerFrag) as ProgressBar
                                ).visibility = View.GONE
                        value as QuestionListResponse
                        // An unsuccessful reply hides the progress bar but never sets the adapter,
                        // so a later send attempt shows the answer_all_questions snackbar.
                        if (value.success) {
                            questionListData.addAll(value.data)
                            adapter = QuestionAnswerListAdapter(context,
                                value.data)
                            (requireView().findViewById(R.id.recyclerView_answerFrag_qna) as EmptyRecyclerView).adapter =
                                adapter
                        }
                    }
                    // Request errors hide the progress bar and show the generic server error
                    // instead of the error's own message.
                    it.error?.let {
                        (
                                requireView().findViewById(R.id.progressBar_answerFrag) as ProgressBar
                                ).visibility = View.GONE

                        (requireView().findViewById(R.id.constraintLayout_answerFrag_parentContainer) as ConstraintLayout)
                            .showSnackbar(
                                message = getString(R.string.internal_server_error),
                                snackbarLength = Snackbar.LENGTH_SHORT
                            )
                    }
                })
            } else {
                (
                        requireView().findViewById(R.id.progressBar_answerFrag) as ProgressBar
                        ).visibility = View.GONE
                (requireView().findViewById(R.id.textView_answerFrag) as TextView).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * Undoes the sending state set by the send button (overlay hidden, button visible again) and
     * shows the given message, or the internal server error text when it is null.
     */
    fun handleFailure(message: String?) {
        (
                requireView().findViewById(R.id.framelayout_answerFrag_progressBar) as FrameLayout
                ).visibility = View.GONE
        (
                requireView().findViewById(R.id.button_answerFrag_send) as AppCompatButton
                ).visibility = View.VISIBLE
        (requireView().findViewById(R.id.constraintLayout_answerFrag_parentContainer) as ConstraintLayout).showSnackbar(
            message = message ?: getString(R.string.internal_server_error),
            snackbarLength = Snackbar.LENGTH_SHORT
        )
    }

    fun getPremiumText(): String {
        // Compares the onboarding gender, upper-cased, with the GenderTypes events. Female uses
        // feedReply.fEMALE, defaulting to 20, while male, a null gender and any other value use
        // feedReply.mALE, defaulting to 10. For example, a female user with no app-version data
        // gets 20 formatted into feed_reply_premium_text.
        return when (sessionManager.getOnBoardingData()?.userData?.gender?.toUpperCase()) {
            GenderTypes.MALE.event -> {
                getString(
                    R.string.feed_reply_premium_text,
                    sessionManager.getCheckAppVersion()?.feedReply?.mALE ?: 10
                )
            }
            GenderTypes.FEMALE.event -> {
                getString(
                    R.string.feed_reply_premium_text,
                    sessionManager.getCheckAppVersion()?.feedReply?.fEMALE ?: 20
                )
            }
            else -> {
                getString(
                    R.string.feed_reply_premium_text,
                    sessionManager.getCheckAppVersion()?.feedReply?.mALE ?: 10
                )
            }
        }
    }

    companion object {
        /**
         * Argument keys that callers must use when putting the user JSON and the transition name
         * into this fragment's arguments.
         */
        const val USER_DETAIL = "user_detail"
        const val TRANSITION_NAME = "transitionName"
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including a return to this fragment from the back stack, so the
        // bottom navigation state is set again each time.
        activity?.selectBottomNav(false, -1)
    }
}
