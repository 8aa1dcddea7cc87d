package app.chat

import app.start.signUp
import app.start.newUser
import app.start.waitFor
import backend.Backend
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chats tab lists the user's matches. */
@RunWith(RobolectricTestRunner::class)
class ChatInboxTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun aUserWithTwoMatchesSeesBothInTheChatsTab() {
        val me = server.signUp("ana", gender = "MALE")
        server.store.newMatch(me, server.newUser("Bea", "FEMALE"), 1, 0, "chat_now")
        server.store.newMatch(me, server.newUser("Cleo", "FEMALE"), 1, 0, "chat_now")

        val inbox = ChatScreen.inbox(ChatScreen.open())

        waitFor("both chats listed") { inbox.adapter!!.itemCount == 2 }
    }
}
