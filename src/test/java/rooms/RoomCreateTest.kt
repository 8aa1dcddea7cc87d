/*
 * Walks a room from the create button to going private, against the backend's room broker and
 * media session. openRooms puts Ana on the rooms tab. While she holds 5 coins, the create button
 * shows the buy-coins dialog. After the server adds 45, the same button opens the room screen.
 * roomPhone then brings Bob in over raw sockets, and the test watches the speaker grid and the
 * privacy switch.
 */
package rooms

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.start.newUser
import app.start.waitFor
import backend.Backend
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.view.activities.RoomActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The coin gate of creating a room; a creator's room live on the room broker and OpenVidu, seen joined, made private. */
@RunWith(RobolectricTestRunner::class)
class RoomCreateTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun aUserShortOfCoinsGetsThePopupAndWithCoinsCreatesALiveRoomThatShowsWhoJoins() {
        val ana = server.newUser("Ana", "FEMALE", coins = 5)
        val main = openRooms(ana)
        // Waits until the app has read the balance, so the tap below is judged on 5 coins.
        waitFor("Ana's coins") { ServiceLocator.sessionComponent.userCoinsData?.coins_balance == 5L }
        main.findViewById<View>(R.id.bt_roomFrag_crateRoom).performClick()
        assertNotNull((ShadowDialog.getLatestDialog() as Dialog).findViewById(R.id.dialog_btn_buy_coins))
        // No activity was started, so the coin gate stopped the create.
        assertNull(shadowOf(main).nextStartedActivity)

        // Coins are moved on the server. The wait below shows that the app picks up the new
        // balance, 5 + 45 = 50.
        synchronized(server.store) { server.store.moveCoins(ana, 45, "test", "Coins bought") }
        waitFor("Ana's coins") { ServiceLocator.sessionComponent.userCoinsData?.coins_balance == 50L }
        main.findViewById<View>(R.id.bt_roomFrag_crateRoom).performClick()
        waitFor("the room screen") { shadowOf(main).peekNextStartedActivity() != null }
        // Robolectric does not launch started activities by itself, so the room screen is built
        // from the intent the main screen fired.
        val room = Robolectric.buildActivity(RoomActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val grid = room.findViewById<View>(R.id.rv_roomActivity_speakingNowList)
        waitFor("Ana on the stage") { grid.find(R.id.tv_joinRoomUser_name, "Ana") != null }

        // The room id that the create stored in the session sends Bob's phone to the same room.
        val roomId = ServiceLocator.sessionComponent.getRoomsData()!!.roomId!!
        roomPhone(server.newUser("Bob", "MALE", coins = 50), roomId)

        waitFor("Bob in Ana's room") { grid.find(R.id.tv_joinRoomUser_name, "Bob") != null }
        assertFalse(room.isFinishing)
        assertEquals(View.GONE, room.findViewById<View>(R.id.tv_roomActivity_connection).visibility)

        // Setting isChecked fires the switch's change listener as a tap would. The confirming
        // toast uses a custom view, so its text is read from tv_toast_message.
        room.findViewById<SwitchCompat>(R.id.sw_roomActivity_room).isChecked = true
        waitFor("the room made private") {
            ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast_message)?.text == "Your Room is now private"
        }
    }
}
