/*
 * Base for activities that mark the user online while in the foreground and show a notification
 * when a new-chat broadcast arrives. onResume sets presence true and registers the receiver, and
 * onPause reverses both, so notifications only appear while the activity is resumed. The receiver
 * parses the new_friend extra as a ChatFriendsModel and passes it on to showNewFriendNotification.
 */
package com.velvitix.android.view.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.PresenceViewModel
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.velvitix.android.R
import com.velvitix.android.data.remote.chat.ChatFriendsModel
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.getImageFromUrl
import java.net.URLEncoder

abstract class BaseActivity : AppCompatActivity()
{

    /**
     * Malformed or mistyped JSON in the extra is dropped without a notification.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.getStringExtra("new_friend")?.let {
                try {
                    showNewFriendNotification(Gson().fromJson(it, ChatFriendsModel::class.java))
                } catch (jsonException : JsonSyntaxException) {
                    // Cannot be deserialized into ChatFriendsModel
                } catch (stateException : IllegalStateException) {
                    // Cannot deserialize object of given type
                }
            }
        }
    }

    /**
     * Filters out events that need no notification, then builds the text and picture URL and
     * passes them to getImageFromUrl with the match id and current time.
     */
    private fun showNewFriendNotification(friendModel: ChatFriendsModel)
    {
        val lastFriend = ServiceLocator.sessionComponent.selectedChatFriend
        // No notification for the chat that is currently selected.
        if (lastFriend?.matchId == friendModel.matchId)
        {
            return
        }

        val signupResponse = ServiceLocator.sessionComponent.userData
        val userProfileId = signupResponse?.userDetails?.playerId

        // Skips messages whose channelId equals the user's own playerId.
        if (userProfileId == friendModel.channelId)
        {
            return
        }

        if (ServiceLocator.sessionComponent.onGoingCall) { // currently in audio
            return
        }
        val sender = friendModel.name
        // Types 1, 2 and 12 pick the image, audio and coin-gift wording; any other value falls
        // back to the plain message text.
        val message = when (friendModel.attachmentType) {
            1 -> getString(R.string.sent_you_an_image, sender)
            2 -> getString(R.string.sent_you_an_audio, sender)
            12 -> getString(R.string.gifted_you_coins, sender)
            else -> getString(R.string.sent_you_a_message, sender)
        }
        // Revealed photos use the avatar URL, others the blurred picture URL.
        val photoRevealed = friendModel.photoRevealed ?: return

        val photoUrl = if (photoRevealed) {
            ServiceLocator.sessionComponent.checkAppVersion?.avatarImage50 + URLEncoder.encode(friendModel.channelId, "UTF-8")
        } else {
            ServiceLocator.sessionComponent.checkAppVersion?.blurPic40 + URLEncoder.encode(friendModel.channelId, "UTF-8")
        }
        val reply = getString(R.string.tap_to_reply)

        getImageFromUrl(photoUrl, reply, message,"chat",friendModel.matchId,System.currentTimeMillis().toString(),friendModel.channelId)
    }

    override fun onPause() {
        super.onPause()
        viewModelLazy.setOnlinePresence(false)
        try{
            // unregisterReceiver throws if the receiver is not registered, for example when
            // registration failed in onResume, and that exception is swallowed here.
            unregisterReceiver(broadcastReceiver)
        }catch (ex : Exception)
        {
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            viewModelLazy.setOnlinePresence(true)
            val intentFilter = IntentFilter()
            intentFilter.addAction("new_message_added")
            // Not exported, so only broadcasts from inside the app reach the receiver.
            ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }catch (ex : Exception)
        {

        }
    }

    /**
     * Built lazily on first use in onResume or onPause, and scoped to this activity.
     */
    private val viewModelLazy by lazy { ViewModelProvider(this).get(PresenceViewModel::class.java) }

}
