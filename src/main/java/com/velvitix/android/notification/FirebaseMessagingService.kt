package com.velvitix.android.notification

import android.content.Context
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.text.TextUtils
import com.google.firebase.messaging.RemoteMessage
import com.velvitix.android.R
import com.velvitix.android.utils_new.chatevents.MessageType
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.getImageFromUrl
import com.velvitix.android.utils_new.getImageFromUrlHost
import com.velvitix.android.utils_new.showNotification
import com.velvitix.android.utils_new.showNotificationDuringCall
import com.velvitix.android.utils_new.showScheduleNotification
import java.util.Locale

/**
 * Push handler: routing depends on whether an in-app call is marked ongoing and whether the device
 * audio mode reports a call.
 */
class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        ServiceLocator.appComponent.logEvent("noti_received",null)

        remoteMessage.getData().toString()
        // An ongoing in-app call takes precedence; the device audio mode is consulted only when
        // none is marked.
        if(ServiceLocator.sessionComponent.onGoingCall){
            handleCallMessage(remoteMessage)
        }else{
            if(!isInCallMode()){
                // msgTime is epoch milliseconds; a missing value counts as 0, so the age is huge
                // and the 30-second window fails. Example: sent at 1,000,000, received at
                // 1,025,000 gives 25,000 ms, inside the window. A fresh AUDIO_CALL posts its
                // notification, as a fresh scheduled call does.
                if (System.currentTimeMillis() - (remoteMessage.getData().get("msgTime")?.toLong() ?: 0L) <= 30 * 1000 && remoteMessage.getData().get("msgType") == MessageType.AUDIO_CALL.msgType) {
                    showMessageNotification(remoteMessage)
                }
                else  if (System.currentTimeMillis() - (remoteMessage.getData().get("msgTime")?.toLong() ?: 0L) <= 30 * 1000 && remoteMessage.getData().get("msgType") == MessageType.AUDIO_SCHEDULE_CALL.msgType) {
                    remoteMessage.getData().toString()
                    // Scheduled calls are shown only while fresh; stale messages of either call
                    // type match no branch and are dropped.
                    showMessageNotification(remoteMessage)
                }
                else if(remoteMessage.getData().get("msgType") != MessageType.AUDIO_CALL.msgType && remoteMessage.getData().get("msgType") != MessageType.AUDIO_SCHEDULE_CALL.msgType){
                    remoteMessage.getData().toString()
                    // Any non-call message type is shown regardless of age.
                    showMessageNotification(remoteMessage)
                }
            }else{
                // The device is already in a phone or VoIP call, so call-type messages are dropped
                // and only other types notify.
                if(isInCallMode()){
                    if(remoteMessage.getData().get("msgType") != MessageType.AUDIO_CALL.msgType && remoteMessage.getData().get("msgType") != MessageType.AUDIO_SCHEDULE_CALL.msgType){
                        remoteMessage.getData().toString()
                        showMessageNotification(remoteMessage)
                    }
                }
            }
        }

    }

    /**
     * Used only while an in-app call is ongoing; notifications go through the host variants
     * getImageFromUrlHost and showNotificationDuringCall.
     */
    private fun handleCallMessage(remoteMessage: RemoteMessage) {

        val body = remoteMessage.getData()["body"]
        val messageType = remoteMessage.getData()["msgType"]
        val title = remoteMessage.getData()["title"]
        val imageUrl = remoteMessage.getData()["image"]
        val match_id = remoteMessage.getData()["match_id"]
        val msgTime = remoteMessage.getData()["msgTime"]
        val user_id = remoteMessage.getData()["user_id"]

        if (!isInCallMode()) {
            // Check if the message is a scheduled audio call within the time range
            if (System.currentTimeMillis() - (remoteMessage.getData().get("msgTime")?.toLong() ?: 0L) <= 30 * 1000 && remoteMessage.getData().get("msgType") == MessageType.AUDIO_SCHEDULE_CALL.msgType) {
                // Requires body, title and msgType; a missing key throws
                // NullPointerException, and this call sits outside any try. An absent or empty
                // image URL falls back to the bundled default avatar.
                if (!imageUrl.isNullOrEmpty()) {
                    getImageFromUrlHost(imageUrl, body!!,title!!, messageType!!,match_id,msgTime,user_id)
                } else {
                    val bitmap = BitmapFactory.decodeResource(this@FirebaseMessagingService.resources, R.drawable.default_user)
                    showScheduleNotification(body!!, title!!, messageType!!, bitmap, match_id, msgTime, user_id, true)
                }

            }else{
                remoteMessage.getData().toString()
                // A stale scheduled-call message is dropped.
                if(messageType == MessageType.AUDIO_SCHEDULE_CALL.msgType){

                }else{
                    try {
                        // An absent or empty image URL falls back to the bundled default avatar.
                        if (!imageUrl.isNullOrEmpty()) {
                            // If there is an image
                            if (body != null && title != null && messageType != null) {
                                getImageFromUrlHost(imageUrl, body, title, messageType, match_id, msgTime, user_id)
                            }
                        } else {
                            val bitmap = BitmapFactory.decodeResource(this@FirebaseMessagingService.resources, R.drawable.default_user)
                            // Show the notification with the default avatar
                            if (body != null && title != null && messageType != null) {
                                showNotificationDuringCall(body, title, messageType, bitmap, match_id)
                            }
                        }
                    } catch (e: NullPointerException) {
                        // Incomplete messages are not shown
                    }
                }

            }
        } else {

            // During a device call, scheduled-call messages are dropped regardless of age, while
            // other types still notify.
            if (messageType != MessageType.AUDIO_SCHEDULE_CALL.msgType) {
                try {
                    if (!imageUrl.isNullOrEmpty()) {
                        // If there is an image
                        if (body != null && title != null && messageType != null) {
                            getImageFromUrlHost(imageUrl, body, title, messageType, match_id, msgTime, user_id)
                        }
                    } else {
                        val bitmap = BitmapFactory.decodeResource(this@FirebaseMessagingService.resources, R.drawable.default_user)
                        // Show the notification with the default avatar
                        if (body != null && title != null && messageType != null) {
                            showNotificationDuringCall(body, title, messageType, bitmap, match_id)
                        }
                    }
                } catch (e: NullPointerException) {
                    // Incomplete messages are not shown
                }
            }
        }
    }

    private fun showMessageNotification(remoteMessage: RemoteMessage){
        // Show the notification for an incoming message
        val body = remoteMessage.getData()["body"]
        val messageType = remoteMessage.getData()["msgType"]
        val title = remoteMessage.getData()["title"]
        // A missing image becomes "", so the isEmpty check routes it to the default-avatar branch.
        val imageUrl = remoteMessage.getData()["image"] ?: ""
        val match_id = remoteMessage.getData()["match_id"]
        val msgTime = remoteMessage.getData()["msgTime"]
        val user_id = remoteMessage.getData()["user_id"]

        try {
            if (!TextUtils.isEmpty(imageUrl)) {
                // Locale.US lowercasing keeps the comparison independent of the device locale's
                // case rules.
                if(messageType?.lowercase(Locale.US) == MessageType.CHAT.msgType && msgTime != null){
                    // Chat notifies only when newer than the last chat read time; msgTime must use
                    // the same units as getLastChatReadTime.
                    if(ServiceLocator.sessionComponent.lastMessageNoti < msgTime.toLong()){
                        // If there is an image
                        if (body != null && title != null) {
                            getImageFromUrl(imageUrl, body, title, messageType, match_id, msgTime, user_id)
                        }
                    }
                }else if(messageType?.lowercase(Locale.US) == MessageType.ROOM_CREATE.msgType){
                    // Missing config defaults to 4, which fails count < 4, so room-create is
                    // suppressed. Example: roomCount 3 notifies, 4 or more does not.
                    val count =  ServiceLocator.sessionComponent.checkAppVersion?.roomCount ?: 4
                    if(count < 4){
                        // If there is an image
                        if (body != null && title != null) {
                            getImageFromUrl(imageUrl, body, title, messageType, match_id, msgTime, user_id)
                        }
                    }
                }else{
                    // If there is an image
                    if (body != null && title != null && messageType != null) {
                        getImageFromUrl(imageUrl, body, title, messageType, match_id, msgTime, user_id)
                    }
                }
            } else {
                // Without an image, every type is shown, skipping the chat read-time and
                // room-count checks.
                val bitmap = BitmapFactory.decodeResource(this@FirebaseMessagingService.resources, R.drawable.default_user)
                // Show the notification with the default avatar
                if (body != null && title != null && messageType != null) {
                    showNotification(body, title, messageType, bitmap, match_id)
                }
            }
        } catch (e: NullPointerException) {
            // Incomplete messages are not shown
        }
    }

    /**
     * Only phone-call and VoIP modes count; ringing or normal mode returns false.
     */
    private fun isInCallMode(): Boolean {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Check if the device is in a call mode
        val audioMode = audioManager.mode
        return audioMode == AudioManager.MODE_IN_CALL || audioMode == AudioManager.MODE_IN_COMMUNICATION
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Persists each refreshed token so the stored one stays current.
        ServiceLocator.sessionComponent.fcmToken = token
    }


}
