package app.chat

import app.start.TestUsers
import app.start.awaitTrue
import backend.Backend
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J9: the chats tab lists the user's matches. */
@RunWith(RobolectricTestRunner::class)
class ChatInboxTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun aUserWithTwoMatchesSeesBothInTheChatsTab() {
        val me = TestUsers.signIn(server, "ana")
        server.store.newMatch(me, TestUsers.other(server, "Bea"), 1, 0, "chat_now")
        server.store.newMatch(me, TestUsers.other(server, "Cleo"), 1, 0, "chat_now")

        val inbox = ChatScreen.inbox(ChatScreen.open())

        awaitTrue { inbox.adapter!!.itemCount == 2 }
    }
}
