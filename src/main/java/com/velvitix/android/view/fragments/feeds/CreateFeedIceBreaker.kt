/*
 * Lets the user write and post a feed entry built on a prompt passed in the fragment arguments,
 * shown on a background in the passed color. The prompt arrives as Gson JSON of a Text and drives
 * the question label, header styling, input hint and how the posted text is assembled. A text
 * watcher keeps the post button enabled only for non-blank input, and a click sends a
 * CreateFeedsRequest through the view model. The returned LiveData feeds handleResponse, which
 * routes to success, premium upsell, blocked-user screen or an error snackbar. Arguments must be
 * set before the view is created, because the lazy fields read them on first use in onViewCreated.
 */
package com.velvitix.android.view.fragments.feeds

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.R
import com.velvitix.android.Utils.CustomDialog
import com.velvitix.android.Utils.Enum.FeedTypeEnum
import com.velvitix.android.Utils.Enum.GenderTypes
import com.velvitix.android.Utils.analytics
import com.velvitix.android.Utils.changeFragment
import com.velvitix.android.Utils.hideKeyBoardFromFragment
import com.velvitix.android.Utils.increaseUserEventCount
import com.velvitix.android.Utils.showKeyboard
import com.velvitix.android.Utils.showPremiumDialog
import com.velvitix.android.Utils.showSnackbar
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.feed.createFeeds.request.CreateFeedsRequest
import com.velvitix.android.data.remote.feed.createFeeds.request.MediaData
import com.velvitix.android.data.remote.feed.createFeeds.response.CreateFeedsResponse
import com.velvitix.android.data.remote.feed.getIceBreakers.Text
import com.velvitix.android.view.activities.BillingActivity
import com.velvitix.android.view.fragments.user_block.UserBlockedFrag
import com.velvitix.android.viewModel.CreateFeedsViewModel
import kotlinx.android.synthetic.main.fragment_create_feed_ice_breaker.view.*

class CreateFeedIceBreaker : Fragment() {

    companion object {
        /**
         * Argument keys: the color value must be a string Color.parseColor accepts, and the data
         * value is a Text serialized as JSON.
         */
        const val ICEBREAKERCOLOR = "icebreakercolor"
        const val ICEBREAKERDATA = "icebreakerdata"
    }

    // Built on first use, so it needs an attached context; context!! throws otherwise.
    private val customDialog: CustomDialog by lazy {
        CustomDialog(context!!)
    }

    private val selectedColor: String by lazy {
        // Falls back to a fixed blue when no color is passed; the same string colors the button
        // and background and is sent in MediaData.
        arguments?.getString(ICEBREAKERCOLOR) ?: "#1D5EBC"
    }

    private val selectedIceBreakerData: Text by lazy {
        // Only a JsonSyntaxException is caught; malformed JSON yields a Text of empty strings and
        // false.
        try {
            Gson().fromJson(arguments?.getString(ICEBREAKERDATA), Text::class.java)
        } catch (e: JsonSyntaxException) {
            Text("", "", false, "", "")
        }
    }

    // Scoped to this fragment via ViewModelProviders.of(this), so it outlives configuration
    // changes only as the fragment does.
    private val createFeedViewModel: CreateFeedsViewModel by lazy {
        ViewModelProviders.of(this).get(CreateFeedsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_create_feed_ice_breaker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        analytics.logAnalyticsEvent("switch_to_create_feed",null)
        // Focusing the input first means the keyboard shown in onResume types into it.
        requireView().editText_createIceBreakerFrag_text.requestFocus()
        requireView().run {
            textView_createIceBreakerFrag_questionText.setText(selectedIceBreakerData.text)
            button_createIceBreakerFrag_post.setTextColor(Color.parseColor(selectedColor))
            constraintLayout_createIceBreakerFrag_parent.setBackgroundColor(Color.parseColor(selectedColor))
            // Question prompts get a translucent black header and an answer hint; every other type
            // gets a transparent header and no hint.
            if (selectedIceBreakerData.type == FeedTypeEnum.QUESTION.event) {
                constraintLayout_createFeedIceBreaker_headerContainer.setBackgroundColor(resources.getColor(R.color.black_trans_10))
                editText_createIceBreakerFrag_text.hint = getString(R.string.type_your_answer_here)
            } else {
                constraintLayout_createFeedIceBreaker_headerContainer.setBackgroundColor(resources.getColor(android.R.color.transparent))
                editText_createIceBreakerFrag_text.hint = ""
            }
            editText_createIceBreakerFrag_text.addTextChangedListener(object:TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    // Whitespace-only input keeps the button disabled; the button's state before
                    // the first edit comes from the layout, since the watcher runs only on change.
                    requireView().button_createIceBreakerFrag_post?.let { button ->
                        requireView().editText_createIceBreakerFrag_text?.let { button.isEnabled = !it.text.isNullOrBlank() }
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })
            button_createIceBreakerFrag_post.setOnClickListener {
                editText_createIceBreakerFrag_text?.let {
                    this@CreateFeedIceBreaker.context?.run { hideKeyBoardFromFragment(this,it) }
                }
                val text = if (selectedIceBreakerData.type == FeedTypeEnum.ICEBREAKER.event){
                    "${selectedIceBreakerData.text!!.trim()} ${requireView().editText_createIceBreakerFrag_text.text.trim()}"
                } else{
                    requireView().editText_createIceBreakerFrag_text.text.toString().trim()
                }
                // The non-cancelable progress dialog stays up until handleResponse hides it,
                // whatever the outcome.
                customDialog.showDialog(false)
                // Each click issues a new request and attaches a new observer, tied to the
                // fragment's lifecycle rather than the view's.
                createFeedViewModel.createStories(
                    CreateFeedsRequest(
                        selectedIceBreakerData.code,
                        text,
                        selectedIceBreakerData.type,
                        null,
                        MediaData(
                            selectedColor
                        )
                    )
                ).observe(this@CreateFeedIceBreaker, Observer {
                    handleResponse(it)
                })
            }
            imageView_createIceBreakerFrag_back.setOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    private fun handleResponse(createFeedResponse: ApiResponse) {
        customDialog.hideDialog()
        // A null response is treated as failure, showing the error's message or a generic retry
        // text.
        if (createFeedResponse.response!=null) {
            (createFeedResponse.response as CreateFeedsResponse).apply {
                if (success) {
                    increaseUserEventCount()
                    analytics.logAnalyticsEvent("create_feed",null)
                    // The snackbar is posted before the two back presses leave the screen.
                    requireView().constraintLayout_createIceBreakerFrag_parent.showSnackbar(message?:getString(R.string.story_created_successful), -1)
                    // Leaves this screen and the one it was opened from
                    activity?.onBackPressed()
                    activity?.onBackPressed()
                } else {
                    analytics.logAnalyticsEvent("create_feed_failed",null)
                    // Failures are checked in order: a posting cooldown (timeLeft) opens the
                    // premium dialog, otherwise a block status opens the blocked screen, otherwise
                    // the server message or a retry text is shown.
                    if (timeLeft != null) {
                        context?.run {
                            showPremiumDialog(
                                this, getPremiumText(), timeLeft
                            ) {
                                // Runs when the user chooses to buy, logging the click and opening
                                // BillingActivity.
                                analytics.logAnalyticsEvent("click_buy_premium_create_story", null)
                                activity?.startActivity(
                                    Intent(
                                        activity,
                                        BillingActivity::class.java
                                    )
                                )
                            }
                        }
                    } else if (blockStatus != null) {
                        val userBlockedFrag = UserBlockedFrag()
                        val bundle = Bundle()
                        // The block type is handed over under "block_type", and the blocked screen
                        // replaces the main container's content.
                        bundle.putString("block_type", blockStatus)
                        userBlockedFrag.arguments = bundle
                        activity?.supportFragmentManager?.let {
                            changeFragment(
                                it, R.id.mainactivity_frameLayout_container, userBlockedFrag
                            )
                        }
                    } else {
                        requireView().constraintLayout_createIceBreakerFrag_parent.showSnackbar(
                           message?: getString(R.string.please_try_again), -1)
                    }
                }
            }
        } else{
            analytics.logAnalyticsEvent("create_feed_failed",null)
            requireView().constraintLayout_createIceBreakerFrag_parent.showSnackbar(createFeedResponse.error?.message?:getString(R.string.please_try_again), -1)
        }
    }

    // Builds the upsell text with a limit picked by gender: the stored gender is uppercased and
    // compared with the enum events, so "female" uses the FEMALE limit (default 20) while male,
    // unknown or missing gender use the MALE limit (default 10).
    private fun getPremiumText(): String {
        return sessionManager.onBoardingData?.userData?.gender?.run {
            toUpperCase().run {

                if (this == GenderTypes.MALE.event) getString(
                    R.string.you_can_post_only_once_in_8_hours_become_a_premium_member_to_post_unlimited_stories,
                    sessionManager.checkAppVersion?.feedCreate?.MALE ?: 10
                )
                else if (this == GenderTypes.FEMALE.event) getString(
                    R.string.you_can_post_only_once_in_8_hours_become_a_premium_member_to_post_unlimited_stories,
                    sessionManager.checkAppVersion?.feedCreate?.FEMALE ?: 20
                )
                else getString(
                    R.string.you_can_post_only_once_in_8_hours_become_a_premium_member_to_post_unlimited_stories,
                    sessionManager.checkAppVersion?.feedCreate?.MALE ?: 10
                )
            }

        } ?: run {
            getString(
                R.string.you_can_post_only_once_in_8_hours_become_a_premium_member_to_post_unlimited_stories,
                sessionManager.checkAppVersion?.feedCreate?.MALE ?: 10
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // The keyboard is shown on every resume, matching the hide in onPause, so returning from
        // billing brings it back.
        activity?.let { showKeyboard(it) }
    }

    override fun onPause() {
        super.onPause()
        // Every pause hides the keyboard and logs a dismiss event, including when billing or
        // another screen opens on top.
        requireView().editText_createIceBreakerFrag_text?.let {
            context?.run { hideKeyBoardFromFragment(this,it) }
        }
        analytics.logAnalyticsEvent("create_feed_dismiss",null)
    }
}
