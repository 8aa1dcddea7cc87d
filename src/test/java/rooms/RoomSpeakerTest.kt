package rooms

import android.view.View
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

/** A user joins another's room from the list, hears it, and speaks again by request after the creator moved them down. */
@RunWith(RobolectricTestRunner::class)
class RoomSpeakerTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun aListenersSpeakerRequestMakesThemASpeaker() {
        val ana = server.newUser("Ana", "FEMALE", coins = 50)
        val room = synchronized(server.store) { Room(server.store.newId(), ana.id).also { it.speakers += ana.id; server.store.rooms[it.id] = it } }
        val anaPhone = roomPhone(ana, room.id)
        val bob = server.newUser("Bob", "MALE", coins = 50)
        val main = openRooms(bob)

        val list = main.findViewById<View>(R.id.rv_roomFrag)
        waitFor("Ana's room in the list") { list.find(R.id.bt_roomItem_join) != null }
        list.find(R.id.bt_roomItem_join)!!.performClick()
        waitFor("the room screen") { shadowOf(main).peekNextStartedActivity() != null }
        val screen = Robolectric.buildActivity(RoomActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val mute = screen.findViewById<View>(R.id.bt_roomActivity_mute)
        waitFor("Bob speaking") { mute.isShown }
        waitFor("Bob hearing Ana") { screen.findViewById<View>(R.id.layout_room_loader).visibility == View.GONE }

        anaPhone.send("/app/removeUserFromSpeaker/${room.id}", """{"userId":"${ana.id}","roomId":"${room.id}","removeUserId":"${bob.id}"}""").subscribe()
        waitFor("Bob moved to the audience") { !mute.isShown }
        screen.findViewById<View>(R.id.rv_roomActivity_speakingNowList).find(R.id.iv_add_speaker)!!.performClick()

        waitFor("Bob speaking again") { mute.isShown }
    }
}
