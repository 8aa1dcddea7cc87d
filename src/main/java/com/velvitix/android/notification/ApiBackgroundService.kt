/*
 * Sends a queued feed post or feed reply from a started service and reports the result. Callers
 * first store a request through the companion setters, then start the service with an integer
 * "api_type" extra. onStartCommand then picks submitCreateFeed or submitFeedReply, each of which
 * takes the stored request, observes the repository LiveData and clears the slot. Outcomes are
 * logged through appComponent, and blocked accounts are recorded on sessionComponent and sent to
 * UserBlockedActivity. Post outcomes are also shown through showNotification. The pending requests
 * live in the companion object, so every instance shares them.
 */
package com.velvitix.android.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.Observer
import com.velvitix.android.R
import app.feed.create.request.CreateFeedsRequest
import app.feed.create.response.CreateFeedsResponse
import g.b.a.d.b.feedreply.SendFeedReplyRequest
import g.b.a.d.b.feedreplyresponse.SendFeedReplyResponse
import app.repository.CreateFeedRepository
import app.repository.FeedsRepository
import com.velvitix.android.utils_new.ServiceLocator.appComponent
import com.velvitix.android.utils_new.chatevents.PostType
import com.velvitix.android.utils_new.incrementCounter
import com.velvitix.android.utils_new.ServiceLocator.sessionComponent
import com.velvitix.android.view.activities.user_block.UserBlockedActivity

/**
 * A LifecycleService is used so the repository LiveData can be observed with the service itself as
 * owner, and observers are removed once the service is destroyed.
 */
class ApiBackgroundService : LifecycleService() {

    private var appContext: Context? = null
    /**
     * A fixed id, so each new post-result notification replaces the previous one instead of
     * stacking.
     */
    private var notificationId = 1209
    private var notificationManager : NotificationManager? = null


    /**
     * Integer codes carried in the "api_type" extra; onStartCommand compares them by event value,
     * not ordinal.
     */
    enum class ApiEventType(var event: Int)
    {
        CREATE_FEED(0), FEED_REPLY(1), NONE(2)
    }

    /**
     * Returns null so the service can only be started, not bound; the super call keeps
     * LifecycleService's lifecycle dispatch.
     */
    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        return null
    }

    override fun onCreate() {
        super.onCreate()
        this.appContext = this
        // Fetched once here; showNotification reuses it for both channel creation and notify.
        notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    }








    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // A missing extra defaults to CREATE_FEED, so an intent without "api_type" yields 0 and
        // submits a post; a null intent maps to NONE and sends nothing.
        val apiType : Int = if (intent != null) {
            intent.getIntExtra("api_type", ApiEventType.CREATE_FEED.event)
        } else {
            ApiEventType.NONE.event
        }

        if(apiType == ApiEventType.CREATE_FEED.event)
        {
            submitCreateFeed()
        }
        else if(apiType == ApiEventType.FEED_REPLY.event)
        {
            submitFeedReply()
        }
        else
        {
            ApiEventType.NONE.event
        }
        // The super call supplies the default start mode and lets LifecycleService dispatch its
        // start event.
        return super.onStartCommand(intent, flags, startId)
    }


    private fun submitCreateFeed() {

        // Returns early when nothing is queued, for example on a second start command after the
        // slot was already cleared.
        val createFeedsRequest = pendingCreateFeed ?: return

        val repository = CreateFeedRepository()
        // The observer runs later, when the LiveData emits; the slot is cleared synchronously
        // below, so a request set after this call waits for the next start command.
        repository.createFeedsApi(createFeedsRequest).observe(this, Observer { response ->

            if (response.response != null) {
                // The response payload is untyped here and is cast to the concrete create-feed
                // response.
                val createFeedsResponse = response.response as CreateFeedsResponse
                if(createFeedsResponse.success) {
                    incrementCounter()
                    val feedData = createFeedsResponse.feedData
                    // Audio posts are told apart by comparing feedType with PostType.AUDIO.event;
                    // a null feedData falls through to the generic create_feed event.
                    if (feedData?.feedType == PostType.AUDIO.event)
                    {
                        appComponent.logEvent("voice_feed_created", null)
                    }
                    else
                    {
                        appComponent.logEvent("create_feed", null)
                    }
                    showNotification(getString(R.string.story_created_successful))
                } else {
                    // A failed response carrying blockStatus is handled as a block: the details
                    // are stored on sessionComponent before the blocked screen opens, and no
                    // failure notification is shown.
                    if (createFeedsResponse.blockStatus != null)
                    {
                        sessionComponent.blockType = createFeedsResponse.blockStatus
                        // A missing blockedUserTime is stored as 0.
                        sessionComponent.blockedUserTime = createFeedsResponse.blockedUserTime ?: 0
                        val intent = Intent(this, UserBlockedActivity::class.java)
                        // Needed because the activity is started from a service context, which has
                        // no task of its own.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        this.startActivity(intent)
                    }
                    else
                    {
                        appComponent.logEvent("create_feed_failed", null)
                        showNotification(getString(R.string.please_try_again))
                    }
                }
            } else {
                // A null payload gets the same failure event and notification as an unsuccessful
                // response.
                appComponent.logEvent("create_feed_failed", null)
                showNotification(getString(R.string.please_try_again))

            }
        })
        pendingCreateFeed = null
    }


    /**
     * Follows the same flow as submitCreateFeed for replies, but shows no notification for any
     * outcome and ignores a null payload.
     */
    private fun submitFeedReply() {

        val sendFeedReplyRequest = pendingFeedReply ?: return

        val repository = FeedsRepository()
        repository.sendFeedReply(sendFeedReplyRequest).observe(this, Observer { response ->

            response.response?.let { result ->
                val sendFeedReplyResponse = result as SendFeedReplyResponse
                if (sendFeedReplyResponse.success) {
                    appComponent.logEvent("story_reply_sent", null)
                    appComponent.logEvent("feed_dm", null)

                } else {
                    if (sendFeedReplyResponse.blockStatus != null) {
                        sessionComponent.blockType = sendFeedReplyResponse.blockStatus
                        sessionComponent.blockedUserTime = sendFeedReplyResponse.blockedUserTime ?: 0
                        val intent = Intent(this, UserBlockedActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        this.startActivity(intent)
                    }
                    else
                    {
                        appComponent.logEvent("feed_dm_failed", null)
                    }
                }
            }
            response.error

        })

        // Cleared right after observing starts, so the same reply is not sent again by a later
        // start command.
        pendingFeedReply = null
    }


    /**
     * Posts or replaces the single post-result notification, creating the high-importance channel
     * on Android O and later only if it does not exist yet.
     */
    private fun showNotification(message : String) {
        val channelId = packageName + ".create_post"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var notificationChannel: NotificationChannel? = notificationManager?.getNotificationChannel(channelId)
            if (notificationChannel == null) {
                notificationChannel = NotificationChannel(channelId, "Lumenly Create Post", NotificationManager.IMPORTANCE_HIGH)
                notificationChannel.description = "Lumenly android call"
                if (notificationManager != null) {
                    notificationManager?.createNotificationChannel(notificationChannel)
                }
            }
        }

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        notificationBuilder.setSmallIcon(R.mipmap.notification_icon)
        notificationBuilder.setContentTitle(if(appContext != null) appContext?.getString(R.string.story_title) else null)
        notificationBuilder.setContentText(message)
        notificationBuilder.setAutoCancel(true)
        // Priority decides how prominent the notification is on versions below O, where channel
        // importance does not apply.
        notificationBuilder.priority = NotificationCompat.PRIORITY_HIGH


        if (notificationManager != null) {
            notificationManager?.notify(notificationId, notificationBuilder.build())
        }
    }

    companion object
    {
        // Requests waiting to be sent on the next start command
        private var pendingCreateFeed : CreateFeedsRequest? = null
        private var pendingFeedReply  : SendFeedReplyRequest? = null

        // Overwrites any request not yet sent; passing null discards the queued one. Call this
        // before starting the service with api_type 0.
        fun setPendingCreateFeed(createFeedRequest: CreateFeedsRequest?)
        {
            pendingCreateFeed = createFeedRequest
        }

        // Same contract as setPendingCreateFeed, read when the service starts with api_type 1.
        fun setPendingFeedReply(feedReplyRequest: SendFeedReplyRequest?)
        {
            pendingFeedReply = feedReplyRequest
        }
    }
}
