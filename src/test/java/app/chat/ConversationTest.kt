/*
 * Opens a chat with one sent and one received message, deletes the sent one and checks on
 * Firestore that the sender's id is recorded in its deleteIds, then ends the chat through the
 * options menu and checks both the session's and the backend's match status. Last, after the chat
 * screen is destroyed, a change to the friend entry must leave the session's selected chat friend
 * null.
 */
package app.chat

import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.start.AppLaunch
import app.start.signUp
import app.start.newUser
import app.start.waitFor
import backend.Backend
import com.google.firebase.firestore.FirebaseFirestore
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.view.activities.ChatParentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A conversation opened from the chats tab. */
@RunWith(RobolectricTestRunner::class)
class ConversationTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    /**
     * Only attached rows with the self-message body view count, so Bea's reply is never included.
     */
    private fun sentTexts(messages: RecyclerView) = (0 until messages.childCount)
        .mapNotNull { messages.getChildAt(it).findViewById<TextView>(R.id.textView_messageSelfLayout_bodyText) }

    @Test
    fun deleteMarksASentMessageDeletedAndUnmatchEndsTheChat() {
        val me = server.signUp("ana", gender = "MALE")
        val bea = server.newUser("Bea", "FEMALE")
        val match = server.store.newMatch(me, bea, 1, 0, "chat_now")
        server.store.postMessage(match, me.id, "Hello Bea")
        server.store.postMessage(match, bea.id, "Hi Ana")
        val main = ChatScreen.open()
        val inbox = ChatScreen.inbox(main)
        // The inbox fills asynchronously, so the first row is awaited before it is clicked.
        waitFor("the chat in the inbox") { inbox.findViewHolderForAdapterPosition(0) != null }
        inbox.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.constraintLayout_chatNowFrag_parent).performClick()
        val chatScreen = Robolectric.buildActivity(ChatParentActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val chat = chatScreen.get()
        val messages = chat.findViewById<RecyclerView>(R.id.recyclerView_chatFrag_message)
        waitFor("the sent message") { sentTexts(messages).isNotEmpty() }

        // A long press on the first sent message opens the dialog whose delete button is clicked
        // next.
        sentTexts(messages).first().performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_delete_message).performClick()
        waitFor("the message deleted") { sentTexts(messages).isEmpty() }
        var deleteIds: Any? = null
        // The listener fires asynchronously, so settle runs before the assert; first throws if no
        // message from me is in the snapshot.
        FirebaseFirestore.getInstance().collection("chatdata").document("chats").collection(match.id)
            .addSnapshotListener { snapshot, _ -> deleteIds = snapshot!!.first { it["senderId"] == me.id }["deleteIds"] }
        AppLaunch.settle()
        // The deleted message stays in the store with only my id in deleteIds.
        assertEquals(listOf(me.id), deleteIds)

        chat.findViewById<View>(R.id.iv_chat_options).performClick()
        AppLaunch.settle()
        val options = shadowOf(chat.application).latestPopupWindow.contentView as ListView
        // The end option is found by its item id, not by its place in the menu.
        val unmatch = (0 until options.count).first { (options.getItemAtPosition(it) as MenuItem).itemId == R.id.option_end }
        options.performItemClick(null, unmatch, 0)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_endChatPopup_end).performClick()
        // The session and the backend each record their own status value, so 9 is checked here and
        // 8 on the match below.
        waitFor("the chat ended") { ServiceLocator.sessionComponent.selectedChatFriend?.matchStatus == 9 }
        assertEquals(8, match.status)

        // Once the chat is closed, a later change to Bea's entry no longer becomes the session's chat friend.
        chat.onBackPressed()
        chatScreen.pause().stop().destroy()
        // This update to the friends entry would reach the session if a listener were still
        // attached.
        FirebaseFirestore.getInstance().collection("chatdata").document("friends").collection(me.id).document(match.id)
            .update("lastMessage", "See you")
        AppLaunch.settle()
        assertNull(ServiceLocator.sessionComponent.selectedChatFriend)
    }
}
