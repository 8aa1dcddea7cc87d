/*
 * Signs in a user with two matches on the test backend, opens the chats tab and waits until the
 * inbox adapter holds both rows, then checks that each new_friend_added broadcast names this app's
 * package.
 */
package app.chat

import app.start.signUp
import app.start.newUser
import app.start.waitFor
import backend.Backend
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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

        // Waits for the count to reach exactly 2, since the rows arrive asynchronously.
        waitFor("both chats listed") { inbox.adapter!!.itemCount == 2 }
        // the new friends are announced to this app alone
        val app = RuntimeEnvironment.getApplication()
        val announced = shadowOf(app).broadcastIntents.filter { it.action == "new_friend_added" }
        // The failure message prints the broadcasts found; an empty list fails too.
        assertTrue(announced.toString(), announced.isNotEmpty() && announced.all { it.`package` == app.packageName })
    }
}
