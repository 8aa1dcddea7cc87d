package calls

import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import app.chat.ChatScreen
import app.start.AppLaunch
import app.start.newUser
import app.start.signUp
import app.start.waitFor
import backend.Backend
import com.velvitix.android.R
import com.velvitix.android.view.activities.DummyVideoCallActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * A random video call from the chats tab, matched by the call broker, held back while a phone call is on (a class
 * of its own: it signs in and starts the app).
 */
@RunWith(RobolectricTestRunner::class)
class VideoCallTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun aVideoCallFromTheChatsTabIsMatchedAndBothScreensShowBothVideos() {
        val ana = server.newUser("Ana", "FEMALE")
        val anaScreen = searchCall(ana, "ANYONE", 0, DummyVideoCallActivity::class.java)
        waitFor("Ana searching") { server.sockets.calls.searching(ana.id) }
        server.signUp("Bob", gender = "MALE")
        val main = ChatScreen.open()
        main.findViewById<View>(R.id.btn_video_call).performClick()
        // during a phone call the app's phone-state listener holds the video call back
        val phone = shadowOf(main.getSystemService(TelephonyManager::class.java))
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        main.findViewById<View>(R.id.btn_connect_acc_selection).performClick()
        assertEquals("Cannot use video call while you are on call", ShadowToast.getTextOfLatestToast())
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE)
        main.findViewById<View>(R.id.btn_connect_acc_selection).performClick()
        val bobScreen = AppLaunch.next(main, DummyVideoCallActivity::class.java)

        waitFor("both calls running with both videos") {
            listOf(anaScreen, bobScreen).all { s ->
                s.findViewById<TextView>(R.id.tv_video_timer_for_call).run { isShown && text.startsWith("Ends in") } &&
                    listOf(R.id.surfaceViewRenderer_videoCallActivity_localVideoView, R.id.surfaceViewRenderer_videoCall_remoteVideoView)
                        .all { s.findViewById<View>(it).isShown }
            }
        }
    }
}
