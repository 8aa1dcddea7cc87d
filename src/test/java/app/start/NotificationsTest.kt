/*
 * Seeds the backend with a story by the signed-in user. A second user then acts over plain HTTP,
 * sending a chat notice, a follow and a like. The test checks that the notifications screen lists
 * the follow and the like, that the chat notice's row hides its action button, and that pushes
 * open the right screens. Pushes go straight into FirebaseMessagingService, and the intent each
 * one opens is read back from the shadow NotificationManager.
 */
package app.start

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.Feed
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.velvitix.android.R
import com.velvitix.android.notification.FirebaseMessagingService
import com.velvitix.android.view.activities.CommentsActivity
import com.velvitix.android.view.activities.MainActivity
import com.velvitix.android.view.activities.profile.NotificationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** What others do to a user is listed on the notifications screen, and a follow push opens it. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    /** A request of another user's app to the backend. */
    private fun post(path: String, json: String, token: String? = null): JsonObject {
        // Sends json as the body, adds Auth-Token only when a token is given, and parses the reply
        // as a JSON object; an error status makes inputStream throw, which fails the test at that
        // call.
        val c = URL(server.baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        token?.let { c.setRequestProperty("Auth-Token", it) }
        c.outputStream.use { it.write(json.toByteArray()) }
        return JsonParser.parseString(c.inputStream.readBytes().decodeToString()).asJsonObject
    }

    @Test
    fun aFollowAndALikeAreListedAndAFollowPushOpensTheNotifications() {
        val me = server.signUp("Hal")
        val story = Feed(server.store.newId(), me.id, "feelings", "Sunny day", null, null, null, "#FF6F61", null, 0)
        server.store.feeds[story.id] = story
        // This login carries no token; the signature it returns is the second user's token for the
        // three calls below.
        val ivy = post("/login", """{"_id":"google-ivy","login_type":"google","name":"Ivy"}""").getAsJsonObject("authentication")["signature"].asString
        post("/send_app_notification", """{"user_ids":["${me.id}"],"notification_type":"chat","message":"Ivy wants to keep chatting","body":"Ivy","match_id":"m-ivy"}""", ivy)
        post("/follow_event", """{"user_id":"${me.id}","event":"follow"}""", ivy)
        post("/feed_event", """{"feed_id":"${story.id}","action":"like"}""", ivy)

        val list = Robolectric.buildActivity(NotificationActivity::class.java).setup().visible().get()
        AppLaunch.settle()
        val texts = AppLaunch.visibleTexts(list)
        assertTrue(texts.toString(), texts.any { it.startsWith("Ivy started following you") } && texts.any { it.startsWith("Ivy liked your story") })
        // the chat notice's row offers no action: bound into a holder that showed the like, it shows no button
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView_notifications)
        @Suppress("UNCHECKED_CAST") val adapter = rows.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // A single holder of view type 1 is created and reused, so the second bind runs over
        // whatever the first left behind. The chat row's binding must therefore set the button to
        // GONE itself, not rely on a fresh view.
        val holder = adapter.createViewHolder(rows, 1)
        // This scans positions in order and binds each type-1 row into the shared holder until its
        // text starts with start; first throws if no row matches.
        fun bind(start: String) = (0 until adapter.itemCount).first {
            adapter.getItemViewType(it) == 1 && run { adapter.bindViewHolder(holder, it); holder.itemView.findViewById<TextView>(R.id.text_notification).text.startsWith(start) }
        }
        bind("Ivy liked your story")
        bind("Ivy wants to keep chatting")
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.btn_multi_function).visibility)

        // pushes: a follow opens the notifications screen, a like with the liker's picture the story's comments
        val main = Robolectric.buildActivity(MainActivity::class.java, push("follow", "")).setup().get()
        AppLaunch.settle()
        // generateSequence drains the main screen's started activities until null, and the test
        // passes if any of them is NotificationActivity.
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.any { it.component?.className == NotificationActivity::class.java.name })
        // For a like push, the story id travels in match_id and must come out as the feed_id extra
        // of the comments intent.
        val comments = push("feed_like", "${server.baseUrl}/profile/profile_ivy", story.id)
        assertEquals(listOf(CommentsActivity::class.java.name, story.id), listOf(comments.component?.className, comments.getStringExtra("feed_id")))
    }

    /** Delivers a push of [type] as the backend sends it and returns the intent its notification opens. */
    private fun push(type: String, image: String, matchId: String? = null): Intent {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The count before delivery lets the wait below notice a new notification.
        val shown = shadowOf(manager).allNotifications.size
        // The data map has the keys the backend's pushes use; msgType picks the handling and
        // msgTime is the current time.
        Robolectric.buildService(FirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com")
            .setData(mapOf("msgType" to type, "title" to "Ivy", "body" to "Ivy", "image" to image, "match_id" to matchId, "msgTime" to "${System.currentTimeMillis()}")).build())
        // Up to 20 settle rounds; once the count has grown, the remaining rounds do nothing.
        repeat(20) { if (shadowOf(manager).allNotifications.size == shown) AppLaunch.settle() }
        // Takes the newest notification's content PendingIntent and the last intent the shadow
        // saved in it.
        return shadowOf(shadowOf(manager).allNotifications.last().contentIntent).savedIntents.last()
    }
}
