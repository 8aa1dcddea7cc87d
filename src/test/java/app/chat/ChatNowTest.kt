/*
 * Drives a chat-now search end to end: another user's search ticket is placed on the backend
 * first, the search screen is started from the chats tab and run to its result, and that result is
 * fed back to the main screen, which must then open the conversation with that user.
 */
package app.chat

import android.app.Activity
import android.view.View
import app.start.signUp
import app.start.newUser
import app.start.waitFor
import backend.Backend
import backend.SearchTicket
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.view.activities.ChatNowSearchingActivity
import com.velvitix.android.view.activities.ChatParentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A chat-now text search from the chats tab. */
@RunWith(RobolectricTestRunner::class)
class ChatNowTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun aSearchWhileAnotherUserSearchesOpensTheChatWithThatUser() {
        server.signUp("ana", gender = "MALE")
        val bea = server.newUser("Bea", "FEMALE")
        // The waiting ticket belongs to Bea, so the search started below has someone to pair with.
        server.store.searches["t1"] = SearchTicket("t1", bea.id, "FEMALE", "ANYONE", 0, emptySet())
        val main = ChatScreen.open()

        main.findViewById<View>(R.id.btn_chat_now).performClick()
        main.findViewById<View>(R.id.btn_connect_acc_selection).performClick()
        // The search is started for a result, so it is read from the started-for-result queue.
        val search = shadowOf(main).nextStartedActivityForResult
        assertEquals(ChatNowSearchingActivity::class.java.name, search.intent.component!!.className)
        // The search screen is built from the very intent the main screen sent.
        val searching = Robolectric.buildActivity(ChatNowSearchingActivity::class.java, search.intent).setup().get()
        // The search screen finishes by itself once it has a match.
        waitFor("the search ended") { searching.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(searching).resultCode)
        // Robolectric does not deliver results between activities, so the result is passed back by
        // hand.
        shadowOf(main).receiveResult(search.intent, shadowOf(searching).resultCode, shadowOf(searching).resultIntent)

        assertEquals(ChatParentActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The session's selected friend must carry Bea's id as its channel id.
        assertEquals(bea.id, ServiceLocator.sessionComponent.selectedChatFriend?.channelId)
    }
}
