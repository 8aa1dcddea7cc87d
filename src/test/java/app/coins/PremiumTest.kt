/*
 * Follows a private reply from the anonymous inbox to the plans screen and through its purchase,
 * then checks that the purchase fails with a toast, Jo gets no subscription and the thread gains
 * no reply.
 */
package app.coins

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.start.AppLaunch
import app.start.newUser
import app.start.signUp
import backend.Backend
import backend.DmMessage
import backend.DmThread
import com.velvitix.android.R
import com.velvitix.android.view.activities.BillingActivity
import com.velvitix.android.view.activities.anonMessage.MyMessageActivity
import com.velvitix.android.view.activities.anonMessage.PrivateReplyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Replying privately needs a premium plan; the store stand-in answers unpaid, so none is bought. */
@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun aPrivateReplyWithoutPremiumOpensThePlansAndTheirPurchaseEndsUnpaid() {
        val kay = server.newUser("Kay", "MALE")
        val jo = server.signUp("Jo")
        // The thread starts with one message from Kay to Jo, which the assertions below compare
        // against.
        val thread = DmThread(server.store.newId(), kay.id, jo.id, true, false).apply { messages += DmMessage(kay.id, "Guess who likes your stories") }
        server.store.dms[thread.id] = thread

        val inbox = Robolectric.buildActivity(MyMessageActivity::class.java).setup().visible().get()
        AppLaunch.settle()
        // The first inbox row must be bound, or the !! throws; its reply-privately link is tapped.
        inbox.findViewById<RecyclerView>(R.id.recyclerView_MyMessageFrag_messageRecycler).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.textView_chatRecyclerViewmessageonly_replyPrivately).performClick()
        val reply = AppLaunch.next(inbox, PrivateReplyActivity::class.java)
        reply.findViewById<EditText>(R.id.editText_privateReplyFrag_replyText).setText("Is it you, Kay?")
        // Sending the reply without a premium plan leads to the plans screen rather than posting
        // it.
        reply.findViewById<View>(R.id.button_privateReplyFrag_send).performClick()
        AppLaunch.settle()
        val plans = AppLaunch.next(reply, BillingActivity::class.java)
        // Continue starts the purchase, whose result arrives during settle.
        plans.findViewById<View>(R.id.textView_billingActivity_continue).performClick()
        AppLaunch.settle()

        // The failure shows this exact toast text.
        assertEquals("The purchase did not go through", ShadowToast.getTextOfLatestToast())
        assertNull(jo.subscription)
        // The count still being 1 shows the typed reply was never added to the thread.
        assertEquals(1, thread.messages.size)
    }
}
