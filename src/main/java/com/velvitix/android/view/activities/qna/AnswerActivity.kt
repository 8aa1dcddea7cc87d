/*
 * Shows two questions that another user has posed, lets the current user answer them and submits
 * the answers. On creation it reads the stored QnA record from the session, fills the header, and
 * when online fetches the questions into both questionListData and a new adapter. The send handler
 * depends on that fetch: it needs the adapter for the answers and questionListData for the
 * question texts, paired by index 0 and 1. A successful reply that carries a matchId removes the
 * user from the QnA list, reports them as displayed, pushes each answer into the realtime chat and
 * closes the screen. Every other outcome restores the send button through handleFailure or the
 * premium dialog branch.
 */
package com.velvitix.android.view.activities.qna

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.Adapters.RecyclerAdapter.QuestionAnswerListAdapter
import com.velvitix.android.R
import com.velvitix.android.Utils.Enum.GenderTypes
import com.velvitix.android.Utils.analytics
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.loadImage
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.Utils.showPremiumDialog
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.data.remote.displayedUserId.DisplayedUserIdRequest
import com.velvitix.android.data.remote.qNa.request.QnAReplyRequest
import com.velvitix.android.data.remote.qNa.response.QnAReplyResponse
import com.velvitix.android.data.remote.qNa.response.QuestionListDataResponse
import com.velvitix.android.data.remote.qNa.response.QuestionListResponse
import com.velvitix.android.view.activities.BillingActivity
import app.viewmodel.ChatFragViewModel
import com.velvitix.android.viewModel.QnAViewModel
import com.velvitix.android.viewModel.QusAnsListViewModel
import kotlinx.android.synthetic.main.fragment_answer.*

class AnswerActivity : AppCompatActivity() {
    // Filled only by a successful question fetch; at send time entries 0 and 1 supply the question
    // text attached to each chat message.
    val questionListData: MutableList<QuestionListDataResponse> by lazy { arrayListOf<QuestionListDataResponse>() }
    // Assigned only after a successful fetch, so the send handler checks isInitialized before
    // reading answers.
    private lateinit var adapter: QuestionAnswerListAdapter
    // The three view models are created on first use with this activity as their owner.
    private val qusAnsListViewModel: QusAnsListViewModel by lazy {
        ViewModelProvider(this).get(QusAnsListViewModel::class.java)
    }
    private val qnAViewModel: QnAViewModel by lazy {
        ViewModelProvider(this).get(QnAViewModel::class.java)
    }
    private val chatFragViewModel: ChatFragViewModel by lazy {
        ViewModelProvider(this).get(ChatFragViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_answer)
        init()
    }

    private fun init() {
        imageView_answerFrag_back.setOnClickListener {
            finish()
        }

        // With no stored QnA data, none of the views below are filled and neither the send handler
        // nor the fetch is set up; only the back button works.
        sessionManager.getQna_data()?.let { data ->
            val message = when (data.gender) {
                // The record's gender is compared with the GenderTypes event values; any other
                // value leaves the message empty.
                GenderTypes.MALE.event -> {
                    getString(R.string.if_he_likes_your_answer_you_can_start_chatting_with_him)
                }
                GenderTypes.FEMALE.event -> {
                    getString(R.string.if_she_likes_your_answer_you_can_start_chatting_with_her)
                }
                else -> {
                    ""
                }
            }
            textView_answerFrag_message.text = message
            textView_answerFrag_name.text = "${data.name} ${resources?.getString(R.string.wants_to_ask)}"
            // The spinner stays visible until the fetch reports a response or an error, or the
            // offline branch hides it.
            progressBar_answerFrag.visibility = View.VISIBLE
            textView_answerFrag.visibility = View.GONE
            Glide.with(this).loadImage(
                imageView_answerFrag_profileImage,
                data.images?.firstOrNull(),
                R.drawable.ic_placeholder_profile
            )
            button_answerFrag_send.setOnClickListener {
                // Exactly two non-blank answers are required; for example, two answers with the
                // second blank, or a tap before the questions have loaded, only shows the
                // snackbar.
                if (!::adapter.isInitialized || adapter.getAnswer().size != 2 || adapter.getAnswer()[0].answer.isNullOrBlank() || adapter.getAnswer()[1].answer.isNullOrBlank()) {
                    constraintLayout_answerFrag_parentContainer.showSnackbar(getString(R.string.answer_all_questions), Snackbar.LENGTH_SHORT)
                } else {
                    // Hiding the button while the request runs stops a second submission;
                    // handleFailure or the premium branch shows it again.
                    framelayout_answerFrag_progressBar.visibility = View.VISIBLE
                    button_answerFrag_send.visibility = View.GONE
                    qusAnsListViewModel.saveQnAReply(
                        QnAReplyRequest(
                            adapter.getAnswer(),
                            data.id,
                            data.userType,
                            data.userLocale
                        )
                    ).observe(this, Observer {
                        // The response is cast to QnAReplyResponse, so a different response type
                        // would throw here.
                        it.response?.let { response ->
                            response as QnAReplyResponse
                            if (response.success) {
                                analytics.logAnalyticsEvent("save_qna", null)
                                // A successful reply without a matchId is handled like a failure
                                // and shows the server's message.
                                if (response.matchId != null){
                                    val matchId = response.matchId!!

                                    // The user is removed from the local QnA list and reported as
                                    // displayed before the answers are sent to chat.
                                    qnAViewModel.deleteQnAUserFromList(data.id)
                                    qnAViewModel.sendDisplayedUserId(DisplayedUserIdRequest(data.id))
                                    // Each answer becomes its own chat message under the new
                                    // matchId; the two calls differ only in the answer and
                                    // question index used.
                                    chatFragViewModel.sendMessageToRealtime(
                                        null,
                                        8,
                                        adapter.getAnswer()[0].answer ?: "",
                                        System.currentTimeMillis(),
                                        matchId,
                                        0,
                                        sessionManager.getUserData()?.userDetails?.playerId ?: "",
                                        false,
                                        null,
                                        questionListData[0].question
                                    )
                                    chatFragViewModel.sendMessageToRealtime(
                                        null,
                                        8,
                                        adapter.getAnswer()[1].answer ?: "",
                                        System.currentTimeMillis(),
                                        matchId,
                                        0,
                                        sessionManager.getUserData()?.userDetails?.playerId ?: "",
                                        false,
                                        null,
                                        questionListData[1].question
                                    )
                                    // Closing happens only on the match path, so the send button
                                    // is never restored here.
                                    finish()
                                }else{
                                    handleFailure(response.message)
                                }
                            }else{
                                // A non-null timeLeft on an unsuccessful reply restores the
                                // controls and offers the premium dialog, whose action opens
                                // BillingActivity.
                                if (response.timeLeft != null){
                                    framelayout_answerFrag_progressBar.visibility = View.GONE
                                    button_answerFrag_send.visibility = View.VISIBLE
                                    this@AnswerActivity.showPremiumDialog(getPremiumText(), response.timeLeft){
                                        startActivity(Intent(this@AnswerActivity, BillingActivity::class.java))
                                    }
                                }else{
                                    handleFailure(response.message)
                                }
                            }
                        }
                        // The error branch is checked separately from the response branch, so a
                        // result carrying both runs both handlers.
                        it.error?.let { error ->
                            handleFailure(error.message)
                        }
                    })
                }
            }
            recyclerView_answerFrag_qna.layoutManager = LinearLayoutManager(this)
            // Offline, no fetch happens and textView_answerFrag is shown instead, leaving the
            // adapter unset.
            if (isOnline()) {
                qusAnsListViewModel.getQusAnsList(data.id).observe(this, Observer {
                    it.response?.let { response ->
                        progressBar_answerFrag.visibility = View.GONE
                        response as QuestionListResponse
                        // An unsuccessful fetch hides the spinner but builds no adapter, so any
                        // send tap shows the snackbar.
                        if (response.success) {
                            // The same response data feeds both the stored list and the adapter,
                            // keeping question and answer indices aligned.
                            questionListData.addAll(response.data)
                            adapter = QuestionAnswerListAdapter(this, response.data)
                            recyclerView_answerFrag_qna.adapter = adapter
                        }
                    }
                    // A fetch error hides the spinner and shows the generic server error; nothing
                    // else is retried.
                    if (it.error != null) {
                        progressBar_answerFrag.visibility = View.GONE
                        constraintLayout_answerFrag_parentContainer.showSnackbar(getString(R.string.internal_server_error), Snackbar.LENGTH_SHORT)
                    }
                })
            } else {
                progressBar_answerFrag.visibility = View.GONE
                textView_answerFrag.visibility = View.VISIBLE
            }
        }

    }
    // Puts the controls back to their pre-send state and shows the given message, or the generic
    // server error when it is null.
    private fun handleFailure(message: String?) {
        framelayout_answerFrag_progressBar.visibility = View.GONE
        button_answerFrag_send.visibility = View.VISIBLE
        constraintLayout_answerFrag_parentContainer.showSnackbar(message ?: getString(R.string.internal_server_error), Snackbar.LENGTH_SHORT)
    }

    // Picks the reply count for the premium text from the app-version settings based on the
    // onboarding gender, upper-cased before matching. When the setting is missing, a male user
    // gets 10 and a female user 20 formatted into the string.
    private fun getPremiumText(): String {
        return when(sessionManager.getOnBoardingData()?.userData?.gender?.toUpperCase()) {
            GenderTypes.MALE.event -> {
                getString(R.string.feed_reply_premium_text, sessionManager.getCheckAppVersion()?.feedReply?.mALE ?: 10)
            }
            GenderTypes.FEMALE.event -> {
                getString(R.string.feed_reply_premium_text, sessionManager.getCheckAppVersion()?.feedReply?.fEMALE ?: 20)
            }
            else -> {
                // An unmatched or missing gender falls back to the male count and default.
                getString(R.string.feed_reply_premium_text, sessionManager.getCheckAppVersion()?.feedReply?.mALE ?: 10)
            }
        }
    }
}
