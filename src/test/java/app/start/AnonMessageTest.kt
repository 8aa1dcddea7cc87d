/*
 * Drives the anonymous reply flow against the in-process backend. The recipient is set as the
 * session's friend, the reply screen sends a text, and the recipient's inbox screen must then list
 * that text. The test relies on the latest signUp becoming the session: the second signUp of the
 * recipient's name turns the inbox into the recipient's.
 */
package app.start

import android.view.View
import android.widget.EditText
import app.friends.model.Friend
import backend.Backend
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.view.activities.anonMessage.MyMessageActivity
import com.velvitix.android.view.activities.anonMessage.PrivateReplyActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** An anonymous message reaches the recipient's inbox of messages. */
@RunWith(RobolectricTestRunner::class)
class AnonMessageTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun anAnonymousMessageIsListedInTheRecipientsInbox() {
        val jo = server.signUp("Jo")
        server.signUp("Kay")
        // The friend's id and name come from the recipient's backend record, so the reply is
        // addressed to that user.
        ServiceLocator.sessionComponent.setFriendsData(Friend(jo.id, "", jo.name, "app_user")) // picked from Kay's friends
        val reply = Robolectric.buildActivity(PrivateReplyActivity::class.java).setup().get()
        reply.findViewById<EditText>(R.id.editText_privateReplyFrag_replyText).setText("Guess who likes your stories")
        reply.findViewById<View>(R.id.button_privateReplyFrag_send).performClick()
        AppLaunch.settle()
        // The reply screen finishing counts as the send having gone through.
        assertTrue(reply.isFinishing)

        server.signUp("Jo")
        val inbox = Robolectric.buildActivity(MyMessageActivity::class.java).setup().visible().get()
        AppLaunch.settle()
        val texts = AppLaunch.visibleTexts(inbox)
        // The failure message prints every visible text on the inbox.
        assertTrue(texts.toString(), "Guess who likes your stories" in texts)
    }
}
