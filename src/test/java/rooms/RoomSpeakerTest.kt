/*
 * Checks a listener's way back to the stage and the follow toggle in a room. The room is written
 * straight into the store with Ana as creator and speaker, and her phone joins over raw sockets.
 * Bob then joins from the list on the device. Ana's socket removes Bob from the speakers, and
 * Bob's add-speaker tap brings him back. Finally, from Ana's sheet he follows and unfollows her,
 * and each step is checked in the server store.
 */
package rooms

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.start.newUser
import app.start.waitFor
import backend.Backend
import backend.Room
import com.velvitix.android.R
import com.velvitix.android.view.activities.RoomActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A user joins another's room from the list, hears it, and speaks again by request after the creator moved them down. */
@RunWith(RobolectricTestRunner::class)
class RoomSpeakerTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun aListenersSpeakerRequestMakesThemASpeaker() {
        val ana = server.newUser("Ana", "FEMALE", coins = 50)
        // Built and registered under the store's lock before any client looks the room up. The
        // creator is listed among the speakers from the start.
        val room = synchronized(server.store) { Room(server.store.newId(), ana.id).also { it.speakers += ana.id; server.store.rooms[it.id] = it } }
        // anaPhone keeps Ana's room socket, which is used below to send her command as creator.
        val anaPhone = roomPhone(ana, room.id)
        val bob = server.newUser("Bob", "MALE", coins = 50)
        val main = openRooms(bob)

        val list = main.findViewById<View>(R.id.rv_roomFrag)
        // Polled because the list fills from the server after the tab opens.
        waitFor("Ana's room in the list") { list.find(R.id.bt_roomItem_join) != null }
        list.find(R.id.bt_roomItem_join)!!.performClick()
        waitFor("the room screen") { shadowOf(main).peekNextStartedActivity() != null }
        val screen = Robolectric.buildActivity(RoomActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val mute = screen.findViewById<View>(R.id.bt_roomActivity_mute)
        // The test treats a shown mute button as meaning Bob is a speaker, here and below.
        waitFor("Bob speaking") { mute.isShown }
        waitFor("Bob hearing Ana") { screen.findViewById<View>(R.id.layout_room_loader).visibility == View.GONE }

        // Sent from Ana's socket with her id as userId. subscribe() is needed because the send is
        // an Rx Completable that does nothing until subscribed.
        anaPhone.send("/app/removeUserFromSpeaker/${room.id}", """{"userId":"${ana.id}","roomId":"${room.id}","removeUserId":"${bob.id}"}""").subscribe()
        waitFor("Bob moved to the audience") { !mute.isShown }
        // The add-speaker button is looked up inside the speaker list on Bob's screen.
        screen.findViewById<View>(R.id.rv_roomActivity_speakingNowList).find(R.id.iv_add_speaker)!!.performClick()

        waitFor("Bob speaking again") { mute.isShown }

        // from Ana's sheet Bob follows her, and a second tap unfollows her
        val speakers = screen.findViewById<RecyclerView>(R.id.rv_roomActivity_speakingNowList)
        (0 until speakers.childCount).map { speakers.getChildAt(it) }.first { it.find(R.id.tv_joinRoomUser_name, "Ana") != null }
            .find(R.id.layout_roomList_user1)!!.performClick()
        // The sheet is the latest dialog shown. Its follow button is waited on until its label
        // reads follow.
        val follow = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.bt_speakerAction_follow_in)
        waitFor("Ana's sheet") { follow.text.toString() == "follow" }
        follow.performClick()
        waitFor("Bob following Ana") { synchronized(server.store) { server.store.follows(bob.id, ana.id) } }
        // The second tap waits for the button to be enabled again, so it is not lost while the
        // first follow is still pending.
        waitFor("the button usable again") { follow.isEnabled }
        follow.performClick()
        waitFor("Bob no longer following Ana") { synchronized(server.store) { !server.store.follows(bob.id, ana.id) } }
    }
}
