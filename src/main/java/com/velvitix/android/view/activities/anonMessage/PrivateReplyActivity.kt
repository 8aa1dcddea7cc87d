/*
 * Shows a compose screen that sends either an anonymous message to a friend or a private reply to
 * an inbox message, depending on which object the session holds. onCreate binds the friend target
 * first and the inbox target second, and each binding sets the shared header image, title and
 * send-button listener. A later binding replaces the earlier title and listener. A tap checks for
 * text, shows the shared loading dialog, calls ChatViewModel and observes the returned result. The
 * outcome is then success (snackbar and finish), blocked, a redirect to BillingActivity, or an
 * error snackbar.
 */
package com.velvitix.android.view.activities.anonMessage

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.R
import app.chat.reply2.ReplyPrivatelyResponse
import app.chat.messages.MyMessage
import app.friends.model.Friend
import app.dm.response.SendUserDmResponse
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.hideKeyboard
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.isSubscriptionActive
import com.velvitix.android.utils_new.loadCircularImage
import com.velvitix.android.utils_new.loadFriendImage
import com.velvitix.android.utils_new.showKeyboard
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.view.activities.BaseActivity
import com.velvitix.android.view.activities.BillingActivity
import app.viewmodel.ChatViewModel
import kotlin.Lazy

/**
 * One layout serves both targets, so every view lookup goes by ID and the view IDs are shared
 * between the two binding methods.
 */
class PrivateReplyActivity:BaseActivity(){

    /**
     * Built on first access, which happens only inside the send handlers, so simply opening the
     * screen never creates the view model.
     */
    private val viewModel: Lazy<ChatViewModel> = lazy{ViewModelProvider(this)[ChatViewModel::class.java]}
    /**
     * Shared by both send paths and onPause; because onPause reads helper.value, the dialog object
     * is created the first time the activity pauses even if nothing was sent.
     */
    private val helper: Lazy<LoadingDialog> = lazy {LoadingDialog(this)}
    /**
     * Does nothing when the session holds no chatData, leaving whatever bindAnonProfile set in
     * place.
     */
    private fun bindInboxProfile(){
        val myMessage: MyMessage? = ServiceLocator.sessionComponent.chatData

        myMessage?.let { message ->
            val requestManager: RequestManager = Glide.with(this)
            val imageView = findViewById<AppCompatImageView>(R.id.imageView_privateReplyFrag_profileImage)
            val messageObject = message.messageObject
            // The image comes from the message object's image, p1 and fbId fields as passed, not
            // from a Friend.
            requestManager.loadCircularImage(
                imageView,
                messageObject.image,
                messageObject.p1,
                messageObject.fbId
            )

            findViewById<TextView>(R.id.textView_privateReplyFrag_name).apply{
                // A null name picks the anonymous-friend title; for example, a name of "Sam" fills
                // the reply_to format instead.
                text = messageObject.name?.let{name ->
                    getString(R.string.reply_to, name)
                } ?: getString(R.string.reply_to_anonymous_friend)
            }

            findViewById<AppCompatButton>(R.id.button_privateReplyFrag_send).setOnClickListener{
                val replyText = findViewById<AppCompatEditText>(R.id.editText_privateReplyFrag_replyText)
                // Only empty text is rejected, so text made of spaces passes this check and is
                // sent as typed.
                if(replyText.text.isNullOrEmpty()){
                    findViewById<ConstraintLayout>(R.id.constraintLayout_privateReplyFrag_parentContainer).showSnackbar(
                        getString(R.string.enter_text) , Snackbar.LENGTH_SHORT)
                    return@setOnClickListener
                }


                //private reply to inbox message

                helper.value.showDialog(false)
                // Each tap registers another observer tied to this activity's lifecycle on
                // whatever sendPrivateReply returns. The dialog shown just above is dismissed by the
                // first result delivered.
                viewModel.value.sendPrivateReply(message, findViewById<AppCompatEditText>(R.id.editText_privateReplyFrag_replyText).text.toString(), false).observe(this,
                    Observer{apiResult ->

                        helper.value.dismissDialog()
                        // The raw response is cast to ReplyPrivatelyResponse; its success, isBlock
                        // and isSubscribed fields then choose the outcome.
                        apiResult.response?.let{rawResponse ->
                            val response = rawResponse as ReplyPrivatelyResponse

                            if(response.success){
                                // The session flag is set before finish(), so it is already true
                                // when the activity closes.
                                ServiceLocator.sessionComponent.fetchMyMessage = true
                                ServiceLocator.appComponent.logEvent("private_reply", null)
                                findViewById<ConstraintLayout>(R.id.constraintLayout_privateReplyFrag_parentContainer).showSnackbar(
                                    getString(R.string.message_successful), Snackbar.LENGTH_SHORT)
                                finish()
                            }else{
                                // A NullPointerException thrown inside this branch falls back to
                                // the generic failure snackbar. In that case
                                // "private_reply_failed" is logged twice: once here and once after
                                // the try.
                                try{
                                    // Comparing with true treats a null isBlock as not blocked.
                                    if(response.isBlock == true) {
                                        findViewById<ConstraintLayout>(R.id.constraintLayout_privateReplyFrag_parentContainer).showSnackbar(
                                            response.message ?: getString(R.string.user_blocked), Snackbar.LENGTH_SHORT)
                                    }else{
                                        // Only an explicit false opens billing; a null or true
                                        // isSubscribed falls through to the message branch.
                                        if(response.isSubscribed == false){
                                            // This extra event is logged when the local
                                            // subscription check passes but the server still
                                            // reports the user as unsubscribed.
                                            if(isSubscriptionActive())
                                                ServiceLocator.appComponent.logEvent("messaging_not_working_after_payment", null)
                                            ServiceLocator.appComponent.logEvent("click_buy_premium_private_reply", null)
                                            startActivity(Intent(this, BillingActivity::class.java))
                                        }else{
                                            ServiceLocator.appComponent.logEvent("private_reply_unsubscribed", null)
                                            // A message that is non-null but empty counts as
                                            // missing, so the generic failure text is shown
                                            // instead.
                                            if(!response.message.isNullOrEmpty()){
                                                findViewById<ConstraintLayout>(R.id.constraintLayout_privateReplyFrag_parentContainer).showSnackbar(
                                                    response.message!!, Snackbar.LENGTH_SHORT)
                                            }else{
                                                findViewById<ConstraintLayout>(R.id.constraintLayout_privateReplyFrag_parentContainer).showSnackbar(
                                                    getString(R.string.feed_message_not_successful), Snackbar.LENGTH_SHORT)
                                            }
                                        }
                                    }
                                }catch(e:NullPointerException){
                                    ServiceLocator.appComponent.logEvent("private_reply_failed", null)
                                    findViewById<ConstraintLayout>(R.id.constraintLayout_privateReplyFrag_parentContainer).showSnackbar(
                                        getString(R.string.feed_message_not_successful), Snackbar.LENGTH_SHORT)
                                }

                                // Runs for every unsuccessful response, including blocked users
                                // and the billing redirect.
                                ServiceLocator.appComponent.logEvent("private_reply_failed", null)
                            }

                        }

                        // Handled separately from the response, so a result carrying both a
                        // response and an error triggers both branches.
                        apiResult.error?.let{
                            ServiceLocator.appComponent.logEvent("private_reply_failed", null)
                            findViewById<ConstraintLayout>(R.id.constraintLayout_privateReplyFrag_parentContainer).showSnackbar(
                                it.message ?: getString(R.string.feed_message_not_successful), Snackbar.LENGTH_SHORT)
                        }
                    })
            }
        }
    }
    /**
     * Reads the friend target from the session and does nothing when it is null.
     */
    private fun bindAnonProfile(){
        val friend: Friend? = ServiceLocator.sessionComponent.getFriendsData()
        friend?.let{ f ->
            val requestManager: RequestManager = Glide.with(this)
            val imageView = findViewById<AppCompatImageView>(R.id.imageView_privateReplyFrag_profileImage)
            // The trailing lambda is empty, so nothing runs after the image load.
            requestManager.loadFriendImage(imageView, f){}

            findViewById<TextView>(R.id.textView_privateReplyFrag_name).apply{
                text = getString(R.string.anonymous_message_to, f.name)
            }
            findViewById<AppCompatButton>(R.id.button_privateReplyFrag_send).setOnClickListener {
                val replyText = findViewById<AppCompatEditText>(R.id.editText_privateReplyFrag_replyText)
                if(replyText.text.isNullOrEmpty()){
                    findViewById<ConstraintLayout>(R.id.constraintLayout_privateReplyFrag_parentContainer).showSnackbar(
                        getString(R.string.enter_text) , Snackbar.LENGTH_SHORT)
                    return@setOnClickListener
                }


                // The dialog is shown before the connectivity check, so the offline branch below
                // has to dismiss it itself.
                helper.value.showDialog(false)
                // Only this friend path checks connectivity before calling the view model; the
                // inbox path calls it directly.
                if(isOnline()){
                    // As in the inbox path, every tap registers another lifecycle-bound observer
                    // on the LiveData that this call returns.
                    viewModel.value.sendFriendMessage(f,
                        findViewById<AppCompatEditText>(R.id.editText_privateReplyFrag_replyText).text.toString()).observe(this,
                        Observer{ apiResult ->

                            helper.value.dismissDialog()
                            // The raw response is cast to SendUserDmResponse; its fields are
                            // checked in order: success, then isBlock, then isSubscribed.
                            apiResult.response?.let{rawResponse ->
                                val response = rawResponse as SendUserDmResponse

                                if(response.success){
                                    ServiceLocator.appComponent.logEvent("private_reply", null)
                                    findViewById<ConstraintLayout>(R.id.constraintLayout_privateReplyFrag_parentContainer).showSnackbar(
                                        getString(R.string.message_successful), Snackbar.LENGTH_SHORT)
                                    finish()
                                }else if(response.isBlock == true) {
                                    findViewById<ConstraintLayout>(R.id.constraintLayout_privateReplyFrag_parentContainer).showSnackbar(
                                        getString(R.string.user_blocked), Snackbar.LENGTH_SHORT)
                                }else{
                                    // A null isSubscribed is handled like true, so the server
                                    // message or the generic failure text is shown.
                                    if(response.isSubscribed == false){
                                        ServiceLocator.appComponent.logEvent("click_buy_premium_private_reply", null)
                                        startActivity(Intent(this, BillingActivity::class.java))
                                    }else{
                                        ServiceLocator.appComponent.logEvent("private_reply_unsubscribed", null)
                                        // Here an empty but non-null message is shown as is; only
                                        // null falls back to the generic text.
                                        findViewById<ConstraintLayout>(R.id.constraintLayout_privateReplyFrag_parentContainer).showSnackbar(
                                            response.message ?: getString(R.string.feed_message_not_successful), Snackbar.LENGTH_SHORT)
                                    }
                                }



                            }

                            // Network or API errors show the error's own message when it has one.
                            apiResult.error?.let{
                                ServiceLocator.appComponent.logEvent("private_reply_failed", null)
                                findViewById<ConstraintLayout>(R.id.constraintLayout_privateReplyFrag_parentContainer).showSnackbar(
                                    it.message ?: getString(R.string.feed_message_not_successful), Snackbar.LENGTH_SHORT)
                            }
                        })
                }else{
                    helper.value.dismissDialog()
                    findViewById<ConstraintLayout>(R.id.constraintLayout_privateReplyFrag_parentContainer).showSnackbar(
                        getString(R.string.no_internet_found_check_your_connection_or_try_again), Snackbar.LENGTH_SHORT)
                }



            }
        }
    }
    /**
     * Sets up the view, then binds both targets in a fixed order.
     */
    override fun onCreate(savedInstanceState:Bundle?){
        super.onCreate(savedInstanceState)
        // The locale wrapper runs before setContentView, ahead of any getString call in the bind
        // methods.
        LocaleWrapper().wrapWithLocale(this, ServiceLocator.sessionComponent.language)
        setContentView(R.layout.fragment_private_reply)
        ServiceLocator.appComponent.logEvent("switch_to_dm", null)
        // Focus goes to the reply field before onResume shows the keyboard.
        findViewById<AppCompatEditText>(R.id.editText_privateReplyFrag_replyText).requestFocus()

        findViewById<AppCompatImageView>(R.id.imageView_privateReplyFrag_back).setOnClickListener{
            finish()
        }

        // The order matters: when the session holds both a friend and an inbox message,
        // bindInboxProfile runs second, so its image, title and send action are the ones that
        // stay.
        bindAnonProfile()
        bindInboxProfile()
    }
    /**
     * Runs whenever the screen leaves the foreground, including when BillingActivity is started
     * from a send result.
     */
    override fun onPause(){
        super.onPause()
        // Dismisses any loading dialog still open, for example when a send is still waiting for
        // its result.
        helper.value.dismissDialog()
        // The parent container is the view passed to hideKeyboard.
        hideKeyboard((findViewById<ConstraintLayout>(R.id.constraintLayout_privateReplyFrag_parentContainer)))

        // Dismisses the dialog a second time, after the keyboard has been hidden.
        helper.value.dismissDialog()
    }
    /**
     * Runs on first display and again on returning, for example from BillingActivity.
     */
    override fun onResume(){
        super.onResume()

        // Shows the keyboard each time the screen resumes, matching hideKeyboard in onPause.
        showKeyboard()
    }


}
