/*
 * Shows one reply screen that works in two modes, chosen by the fragment arguments: a private
 * reply to an inbox message (CHAT_DATA) or a direct message to a friend (FRIENDS_DATA). Each
 * argument holds a JSON string that Gson parses into the matching model. The matching init method
 * then fills the header image and title and wires the send button. Each send shows a loading
 * dialog, calls the view model and observes the LiveData it returns. The result becomes a
 * snackbar, a return to the previous screen, or a jump to the billing screen.
 */
package com.velvitix.android.view.fragments.anonMessage

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.velvitix.android.DataModels.GetGameFriends.Response.Friend
import com.velvitix.android.DataModels.UserDm.Response.SendUserDmResponse
import com.velvitix.android.R
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.Utils.analytics
import com.velvitix.android.utils_new.hideKeyboard
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.loadCircularImage
import com.velvitix.android.Utils.loadFriendImage
import com.velvitix.android.utils_new.isSubscriptionActive
import com.velvitix.android.utils_new.showKeyboard
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.data.remote.Inbox.GetInboxMessages.Response.MyMessage
import com.velvitix.android.data.remote.Inbox.ReplyPrivately.Response.ReplyPrivatelyResponse
import com.velvitix.android.view.activities.BillingActivity
import com.velvitix.android.viewModel.PrivateReplyViewModel

/**
 * Holds no data of its own beyond the parsed friend; each send reads the text from the EditText at
 * click time.
 */
class PrivateReplyFragment : Fragment() {
    /**
     * Scoped to this fragment through ViewModelProvider(this), so it lives as long as the fragment
     * and not the activity.
     */
    private val privateReplyViewModel: PrivateReplyViewModel by lazy {
        ViewModelProvider(this).get(
            PrivateReplyViewModel::class.java
        )
    }
    /**
     * Created on first use, which is inside a send click handler, so context!! runs only while the
     * fragment is attached.
     */
    private val customDialog: LoadingDialog by lazy { LoadingDialog(context!!) }

    /**
     * Both keys carry JSON strings rather than parcelables, so callers must serialize the model
     * with Gson-compatible field names.
     */
    companion object {
        const val CHAT_DATA = "chat_data"
        const val FRIENDS_DATA = "friends_data"
    }

    /**
     * Set only when FRIENDS_DATA is present, and read only inside initFriend and its send
     * listener, so the chat-reply mode never touches it.
     */
    private lateinit var friend: Friend

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_private_reply, container, false)
    }

    /**
     * Logs the "switch_to_dm" event on every view creation, including re-creation after returning
     * from the back stack.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        analytics.logAnalyticsEvent(
            "switch_to_dm",
            null
        )
        // Focus goes to the reply box early so that the showKeyboard call in onResume has a target
        // to type into.
        requireView().findViewById<EditText>(R.id.editText_privateReplyFrag_replyText)
            .requestFocus()
        //initializing the back button
        requireView().findViewById<ImageView>(R.id.imageView_privateReplyFrag_back)
            .setOnClickListener {
                // Back goes through the activity, so this screen is popped like any other back
                // press.
                activity?.onBackPressed()
            }
        // Order matters: initFriend runs first and initChatReply second. If both arguments are
        // present, the chat reply overwrites the image, the title and the send button's single
        // click listener, so the chat-reply mode wins.
        initFriend()
        initChatReply()
    }

    private fun initChatReply() {
        // A missing CHAT_DATA argument skips the whole method, leaving any setup done by
        // initFriend in place.
        arguments?.getString(CHAT_DATA)?.let { replyData ->
            val chatReply = Gson().fromJson(replyData, MyMessage::class.java)
            // Gson can return null, for example for an empty JSON string, and in that case the
            // screen keeps whatever initFriend set up.
            if (chatReply != null) {
                Glide.with(this)
                    .loadCircularImage(
                        requireView().findViewById(R.id.imageView_privateReplyFrag_profileImage),
                        chatReply.messageObject.image,
                        chatReply.messageObject.p1,
                        chatReply.messageObject.fbId
                    )
                //here setting the text
                requireView().findViewById<TextView>(R.id.textView_privateReplyFrag_name).text =
                    run {
                        // A message without a sender name gets the generic anonymous title instead
                        // of a "reply to" line with a null name.
                        if (chatReply.messageObject.name != null) {
                            getString(R.string.reply_to, chatReply.messageObject.name)
                        } else {
                            getString(R.string.reply_to_anonymous_friend)
                        }
                    }

                //adding click listener to the send button
                requireView().findViewById<Button>(R.id.button_privateReplyFrag_send)
                    .setOnClickListener {
                        // Empty or null text only shows a hint; no dialog is opened and no request
                        // is made.
                        if (requireView().findViewById<EditText>(R.id.editText_privateReplyFrag_replyText).text.isNullOrEmpty()) {
                            requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_privateReplyFrag_parentContainer)
                                .showSnackbar(getString(R.string.enter_text), Snackbar.LENGTH_SHORT)
                        } else {
                            //showing the dialog while the reply is sent
                            customDialog.showDialog(false)
                            // Unlike the friend DM path, no connectivity check comes first, so
                            // offline failures arrive through it.error. Each click builds a new
                            // LiveData and attaches a new observer, with the fragment as lifecycle
                            // owner.
                            privateReplyViewModel.sendPrivateReply(
                                chatReply,
                                requireView().findViewById<EditText>(R.id.editText_privateReplyFrag_replyText).text.toString(),
                                false
                            ).observe(this, Observer {
                                // The dialog is dismissed before the response is inspected, so
                                // every outcome, including an error, closes it.
                                customDialog.dismissDialog()
                                if (it.response != null) {
                                    // The wrapper's response field is untyped here; this path
                                    // assumes the view model placed a ReplyPrivatelyResponse in
                                    // it.
                                    val replyResponse = it.response as ReplyPrivatelyResponse
                                    if (replyResponse.success) {
                                        analytics.logAnalyticsEvent(
                                            "private_reply",
                                            null
                                        )
                                        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_privateReplyFrag_parentContainer)
                                            .showSnackbar(getString(R.string.message_successful), Snackbar.LENGTH_SHORT)
                                        // On success the screen closes right after the snackbar is
                                        // requested.
                                        activity?.onBackPressed()
                                    } else {
                                        // The failure fields are nullable server values; a
                                        // NullPointerException while reading them falls back to
                                        // the generic failure snackbar below.
                                        try {
                                            // Blocked takes priority over the subscription check.
                                            // The server's own message is shown when present, else
                                            // the local "user blocked" text.
                                            if (replyResponse.isBlock != null && replyResponse.isBlock == true) {
                                                requireView().findViewById<ConstraintLayout>(
                                                    R.id.constraintLayout_privateReplyFrag_parentContainer
                                                ).showSnackbar(
                                                    replyResponse.message ?: getString(R.string.user_blocked),
                                                    Snackbar.LENGTH_SHORT
                                                )
                                            } else if (replyResponse.isSubscribed != null && replyResponse.isSubscribed == false) {
                                                // An explicit isSubscribed == false from the server,
                                                // while the local check says a subscription is
                                                // active, is logged as a separate event so the
                                                // mismatch can be traced.
                                                if (isSubscriptionActive()) {
                                                    analytics.logAnalyticsEvent(
                                                        "messaging_not_working_after_payment",
                                                        null
                                                    )
                                                }
                                                analytics.logAnalyticsEvent(
                                                    "click_buy_premium_private_reply",
                                                    null
                                                )
                                                // The user is sent to BillingActivity with no
                                                // snackbar; this screen stays on the back stack
                                                // underneath.
                                                startActivity(
                                                    Intent(
                                                        activity,
                                                        BillingActivity::class.java
                                                    )
                                                )
                                            } else {
                                                // Reached when isSubscribed is null or true but
                                                // success is false, meaning a plain failure.
                                                analytics.logAnalyticsEvent(
                                                    "private_reply_unsubscribed",
                                                    null
                                                )
                                                // A message of length zero counts as absent. For
                                                // example, message "" falls to the generic text,
                                                // while message "Try later" is shown as is.
                                                if (replyResponse.message != null && replyResponse.message.length > 0) {
                                                    requireView().findViewById<ConstraintLayout>(
                                                        R.id.constraintLayout_privateReplyFrag_parentContainer
                                                    ).showSnackbar(replyResponse.message, Snackbar.LENGTH_SHORT)
                                                } else {
                                                    requireView().findViewById<ConstraintLayout>(
                                                        R.id.constraintLayout_privateReplyFrag_parentContainer
                                                    ).showSnackbar(
                                                        getString(R.string.feed_message_not_successful),
                                                        Snackbar.LENGTH_SHORT
                                                    )
                                                }
                                            }
                                        } catch (e: NullPointerException) {
                                            // Covers a NullPointerException thrown by any of the
                                            // branches above, not only by the field checks.
                                            analytics.logAnalyticsEvent(
                                                "private_reply_failed",
                                                null
                                            )
                                            requireView().findViewById<ConstraintLayout>(
                                                R.id.constraintLayout_privateReplyFrag_parentContainer
                                            ).showSnackbar(
                                                getString(R.string.feed_message_not_successful),
                                                Snackbar.LENGTH_SHORT
                                            )
                                        }
                                        // Logged after every non-success response on this path,
                                        // whichever branch ran, so the catch path records
                                        // "private_reply_failed" in both places.
                                        analytics.logAnalyticsEvent(
                                            "private_reply_failed",
                                            null
                                        )
                                    }
                                }
                                // Checked independently of it.response, so a wrapper carrying both
                                // a response and an error shows both outcomes.
                                if (it.error != null) {
                                    analytics.logAnalyticsEvent(
                                        "private_reply_failed",
                                        null
                                    )
                                    requireView().findViewById<ConstraintLayout>(
                                        R.id.constraintLayout_privateReplyFrag_parentContainer
                                    ).showSnackbar(
                                        it.error.message
                                            ?: (getString(R.string.feed_message_not_successful)),
                                        Snackbar.LENGTH_SHORT
                                    )
                                }
                            })
                        }
                    }
            }
        }
    }

    /**
     * DM mode: the header shows the friend's picture and an "anonymous message to" title built
     * from friend.name.
     */
    private fun initFriend() {
        arguments?.getString(FRIENDS_DATA)?.let { friendData ->
            friend = Gson().fromJson(friendData, Friend::class.java)
            //setting the profile picture
            Glide.with(this)
                .loadFriendImage(
                    requireView().findViewById<ImageView>(R.id.imageView_privateReplyFrag_profileImage),
                    friend,
                    {}
                )
            //here setting the text
            requireView().findViewById<TextView>(R.id.textView_privateReplyFrag_name).text =
                getString(R.string.anonymous_message_to, friend.name)
            // This listener is replaced if initChatReply later finds a valid CHAT_DATA message.
            requireView().findViewById<Button>(R.id.button_privateReplyFrag_send)
                .setOnClickListener {
                    // Same empty-text guard as the reply path: only a hint, and no request.
                    if (requireView().findViewById<EditText>(R.id.editText_privateReplyFrag_replyText).text.isNullOrEmpty()) {
                        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_privateReplyFrag_parentContainer)
                            .showSnackbar(getString(R.string.enter_text), Snackbar.LENGTH_SHORT)
                    } else {
                        // The dialog is shown before the connectivity check; the offline branch
                        // below dismisses it again.
                        customDialog.showDialog(false)
                        // The send only goes through while a context is available, and isOnline is
                        // checked on it before any request is made.
                        context?.let {
                            if (it.isOnline()) {
                                // The DM request uses the parsed friend and the current text; no
                                // third flag is passed, unlike sendPrivateReply.
                                privateReplyViewModel.sendUserDm(
                                    friend,
                                    requireView().findViewById<EditText>(R.id.editText_privateReplyFrag_replyText).text.toString()
                                )
                                    .observe(this, Observer {
                                        customDialog.dismissDialog()
                                        if (it.response != null) {
                                            // Assumes the view model placed a SendUserDmResponse
                                            // in the wrapper for this call.
                                            val dmResponse = it.response as SendUserDmResponse
                                            if (dmResponse.success) {
                                                analytics.logAnalyticsEvent(
                                                    "private_reply",
                                                    null
                                                )
                                                requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_privateReplyFrag_parentContainer)
                                                    .showSnackbar(getString(R.string.message_successful), Snackbar.LENGTH_SHORT)
                                                activity?.onBackPressed()
                                            } else if (dmResponse.isBlock != null && dmResponse.isBlock == true) {
                                                requireView().findViewById<ConstraintLayout>(
                                                    R.id.constraintLayout_privateReplyFrag_parentContainer
                                                ).showSnackbar(getString(R.string.user_blocked), Snackbar.LENGTH_SHORT)
                                            } else {
                                                // Only an explicit false opens billing; a null
                                                // isSubscribed is treated as an ordinary failure.
                                                // This path has no local subscription cross-check
                                                // and no NullPointerException fallback.
                                                if (dmResponse.isSubscribed != null && dmResponse.isSubscribed == false) {
                                                    analytics.logAnalyticsEvent(
                                                        "click_buy_premium_private_reply",
                                                        null
                                                    )
                                                    startActivity(
                                                        Intent(
                                                            activity,
                                                            BillingActivity::class.java
                                                        )
                                                    )
                                                } else {
                                                    // On the DM path, a server message of "" is shown as
                                                    // an empty snackbar, because only null falls back to
                                                    // the generic text.
                                                    analytics.logAnalyticsEvent(
                                                        "private_reply_unsubscribed",
                                                        null
                                                    )
                                                    requireView().findViewById<ConstraintLayout>(
                                                        R.id.constraintLayout_privateReplyFrag_parentContainer
                                                    ).showSnackbar(
                                                        dmResponse.message ?: getString(
                                                            R.string.feed_message_not_successful
                                                        ),
                                                        Snackbar.LENGTH_SHORT
                                                    )
                                                }
                                            }
                                        }
                                        // As in the reply path, the error is handled even if a
                                        // response was also present.
                                        if (it.error != null) {
                                            analytics.logAnalyticsEvent(
                                                "private_reply_failed",
                                                null
                                            )
                                            requireView().findViewById<ConstraintLayout>(
                                                R.id.constraintLayout_privateReplyFrag_parentContainer
                                            ).showSnackbar(
                                                it.error.message
                                                    ?: getString(R.string.feed_message_not_successful),
                                                Snackbar.LENGTH_SHORT
                                            )
                                        }
                                    })
                            } else {
                                // Closes the dialog opened above; the offline case never reaches
                                // the view model.
                                customDialog.dismissDialog()
                                requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_privateReplyFrag_parentContainer)
                                    .showSnackbar(
                                        getString(R.string.no_internet_found_check_your_connection_or_try_again),
                                        Snackbar.LENGTH_SHORT
                                    )
                            }
                        }
                    }
                }
        }
    }

    /**
     * Together with requestFocus in onViewCreated, this raises the keyboard each time the screen
     * returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        activity?.let {
            it.showKeyboard()
        }
    }

    /**
     * The keyboard is hidden using the parent container, so it does not stay open over the next
     * screen or the billing activity.
     */
    override fun onPause() {
        super.onPause()
        context?.let {
            it.hideKeyboard(
                requireView().findViewById(R.id.constraintLayout_privateReplyFrag_parentContainer)
            )
        }
    }
}
