/*
 * Feeds call pushes to the app's messaging service the way FCM would, then follows the
 * notification each one posts. deliver builds the service and hands it a RemoteMessage whose data
 * bundle holds the given pairs. callNotification polls the notification manager for id 9211.
 * screen reads the intent an action's PendingIntent carries, so a test can build the activity that
 * action opens. One push is taken from those the backend sent; the others are written by hand.
 */
package calls

import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.start.newUser
import app.start.useSession
import app.start.waitFor
import backend.Backend
import com.google.firebase.messaging.RemoteMessage
import com.velvitix.android.R
import com.velvitix.android.notification.FirebaseMessagingService
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.view.activities.PersonalAudioCallActivity
import com.velvitix.android.view.activities.ScheduleAudioVideoCallActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The call pushes, as FCM hands them to the app's messaging service. */
@RunWith(RobolectricTestRunner::class)
class CallPushTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    /**
     * Builds a fresh, created service for each push. The RemoteMessage is made straight from a
     * Bundle of strings, so every data value is passed as a string.
     */
    private fun deliver(data: Map<String, String>) =
        Robolectric.buildService(FirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))

    /** The incoming-call notification (id 9211), once posted. */
    private fun callNotification(): Notification {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Polls because the notification may only be posted after deliver has returned.
        waitFor("the call notification") { shadowOf(manager).getNotification(9211) != null }
        return shadowOf(manager).getNotification(9211)
    }

    /**
     * savedIntents holds the intents the PendingIntent was made with. The last one is the screen
     * the action opens.
     */
    private fun Notification.Action.screen(): Intent = shadowOf(actionIntent).savedIntents.last()

    @Test
    fun aScheduledCallPushAnsweredConnectsTheScheduleScreen() {
        // Ana gets an active schedule-call setting, written under the store's lock like every
        // other access to the shared store here.
        val ana = server.newUser("Ana", "FEMALE").apply { synchronized(server.store) { scheduleCall = mapOf("is_active" to true) } }
        val bob = server.newUser("Bob", "MALE")
        searchCall(bob, "ANYONE", 0)
        // Bob's search leads the backend to push to Ana. The test waits until at least one push
        // has been recorded.
        waitFor("the push that calls Ana") { synchronized(server.store) { server.store.sentPushes.isNotEmpty() } }
        @Suppress("UNCHECKED_CAST")
        val push = synchronized(server.store) { server.store.sentPushes.last()["data"] as Map<String, String> }

        // The device now holds Ana's session, as the receiver of the push.
        useSession(ana)
        // The phone is locked when the call comes in: the answered call screen shows over the lock screen.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        deliver(push)
        // Follows the Answer action to the intent it would start, without firing it.
        val answer = callNotification().actions.first { it.title == "Answer" }.screen()
        // The screen is built from that intent, extras included.
        val screen = Robolectric.buildActivity(ScheduleAudioVideoCallActivity::class.java, answer).setup().get()

        waitFor("the scheduled call running") { screen.findViewById<View>(R.id.layout_videoCallFrag_call_in_progress).isShown }
    }

    @Test
    fun aFreshAudioCallPushPostsTheNotificationThatOpensThePersonalCall() {
        val ana = server.newUser("Ana", "FEMALE")
        val bob = server.newUser("Bob", "MALE")
        useSession(ana)
        // No call is marked in progress here; the last test marks one.
        ServiceLocator.sessionComponent.onGoingCall = false

        // The image URL points at the backend's profile path for Bob, and msgTime is the current
        // time in milliseconds.
        deliver(mapOf("msgType" to "audio_call", "title" to "Bob", "body" to "Bob is calling", "user_id" to bob.id,
            "image" to "${server.baseUrl}/profile/profile_${bob.id}", "match_id" to "call-1", "msgTime" to "${System.currentTimeMillis()}"))

        // contentIntent is what a tap on the notification body opens.
        val opens = shadowOf(callNotification().contentIntent).savedIntents.last()
        assertEquals(PersonalAudioCallActivity::class.java.name, opens.component?.className)

        // Decline takes the notification away instead of opening the call
        callNotification().actions.first { it.title == "Decline" }.actionIntent.send()
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Sending Decline's PendingIntent runs its handler; the wait ends once notification 9211
        // is gone.
        waitFor("the declined notification gone") { shadowOf(manager).getNotification(9211) == null }
    }

    @Test
    fun aScheduledCallPushWithoutAnImageDuringACallPostsTheNotificationToAnswer() {
        val ana = server.newUser("Ana", "FEMALE")
        val bob = server.newUser("Bob", "MALE")
        useSession(ana)
        // Unlike the previous test, a call is marked in progress, and the push below has no image
        // key.
        ServiceLocator.sessionComponent.onGoingCall = true

        deliver(mapOf("msgType" to "audio_schedule_call", "title" to "Bob", "body" to "Bob", "user_id" to bob.id,
            "match_id" to "m1", "msgTime" to "${System.currentTimeMillis()}"))

        assertTrue(callNotification().actions.any { it.title == "Answer" })
    }
}
