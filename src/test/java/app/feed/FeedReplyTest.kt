/*
 * Covers both sides of a story reply. The signed-in user privately answers Bea's story, which goes
 * through the background service and leaves a request on the backend. Cleo then sends a request
 * about one of the user's own stories, which is opened from the chats tab and accepted. Both
 * halves share the main activity that FeedScreen.open launched.
 */
package app.feed

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.chat.ChatScreen
import app.start.AppLaunch
import app.start.newUser
import app.start.waitFor
import backend.Backend
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velvitix.android.R
import com.velvitix.android.notification.ApiBackgroundService
import com.velvitix.android.view.activities.ChatParentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A private reply to a story opens a chat request; a request to one's own story is accepted from the chats tab. */
@RunWith(RobolectricTestRunner::class)
class FeedReplyTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun aReplyOpensARequestAndAnAcceptedRequestBecomesAChat() {
        val bea = server.newUser("Bea", "FEMALE")
        val feed = FeedScreen.open(server, bea)
        val main = feed.context as Activity
        FeedScreen.first(feed).findViewById<View>(R.id.textView_feedRecyclerBottom_reply).performClick()
        val reply = AppLaunch.next(main, ChatParentActivity::class.java)
        reply.findViewById<EditText>(R.id.editText_chatBottomLayout_messageText).setText("Lovely story")
        reply.findViewById<View>(R.id.imageView_chatFrag_sendMessage).performClick()
        // As with posting, sending starts ApiBackgroundService; it is built and started by hand
        // because Robolectric only records the start.
        val service = shadowOf(reply).nextStartedService
        Robolectric.buildService(ApiBackgroundService::class.java, service).create().startCommand(0, 1)
        // The reply's match is found by origin "feed:" plus f1, the id FeedScreen gives the story;
        // two messages must be present before the checks run.
        waitFor("the request stored") { server.store.matches.values.any { it.origin == "feed:f1" && it.messages.size == 2 } }
        val sent = server.store.matches.values.single { it.origin == "feed:f1" }
        // The new request carries status 10, the same value Cleo's request is created with below.
        assertEquals(10, sent.status)
        assertEquals("Lovely story", sent.messages.last()["body"])

        // "google-ana" is the login key of the user FeedScreen signed up; it maps to her id in
        // users.
        val me = server.store.users[server.store.byLogin["google-ana"]]!!
        val cleo = server.newUser("Cleo", "FEMALE")
        // Cleo's request and its one message are written straight into the store, so the app sees
        // them only when the chats tab fetches.
        val received = server.store.run { newMatch(cleo, me, 10, 0, "feed:mine").also { postMessage(it, cleo.id, "Hi from Cleo") } }
        main.findViewById<BottomNavigationView>(R.id.mainActivity_bottomNavigation_navigation).selectedItemId = R.id.action_chat
        val inbox = ChatScreen.inbox(main)
        // Looks only at inbox rows that are attached; returns null until Cleo's row is laid out,
        // which the wait below relies on.
        fun cleoRow() = (0 until inbox.childCount).map { inbox.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.textViewChatUserName).text == "Cleo" }
        waitFor("Cleo's request in the inbox") { cleoRow() != null }
        cleoRow()!!.findViewById<View>(R.id.constraintLayout_chatNowFrag_parent).performClick()
        val chat = AppLaunch.next(main, ChatParentActivity::class.java)
        // The accept container shows only once the chat screen has loaded the request.
        waitFor("the accept button") { chat.findViewById<View>(R.id.constraintLayout_chatFrag_feedReplyContainer).visibility == View.VISIBLE }
        chat.findViewById<View>(R.id.relativeLayout_chatFrag_acceptFeedReply).performClick()
        // The bottom container showing means the chat now takes messages.
        waitFor("the chat open for messages") { chat.findViewById<View>(R.id.constraintLayout_chatFrag_bottomContainer).visibility == View.VISIBLE }
        // received is the store's own object, so its status reflects the accept the app sent: 10
        // before, 1 after.
        assertEquals(1, received.status)
    }
}
