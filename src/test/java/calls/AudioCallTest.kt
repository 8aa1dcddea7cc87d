/*
 * Exercises the random call screen against the backend's call broker. searchCall grants the call
 * permissions, installs the user's session along with the chosen filter and its per-minute price,
 * and then builds the screen. One test pairs two searchers. The other checks that a user who
 * cannot pay the filter's rate never enters the search.
 */
package calls

import android.Manifest
import android.widget.TextView
import app.start.newUser
import app.start.useSession
import app.start.waitFor
import backend.Backend
import backend.User
import com.velvitix.android.R
import com.velvitix.android.data.remote.coins.coins_data.CoinsEntry
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.view.activities.AudioVideoCallActivity
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A random audio call, matched by the call broker; the coin gate of the chosen filter. */
@RunWith(RobolectricTestRunner::class)
class AudioCallTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun twoSearchersAreMatchedAndBothScreensRunTheCallTimer() {
        val ana = server.newUser("Ana", "FEMALE")
        val bob = server.newUser("Bob", "MALE", coins = 50)
        val anaScreen = searchCall(ana, "ANYONE", 0)
        // Ana must be in the broker's search before Bob starts, so that his search has someone to
        // match.
        waitFor("Ana searching") { server.sockets.calls.searching(ana.id) }
        // Bob's 50 coins cover the FEMALE filter at 5 per minute. Ana's ANYONE filter at 0 costs
        // nothing.
        val bobScreen = searchCall(bob, "FEMALE", 5)

        waitFor("both calls running") {
            listOf(anaScreen, bobScreen).all { it.findViewById<TextView>(R.id.tv_video_timer_for_call).run { isShown && text.startsWith("Ends in") } }
        }
    }

    @Test
    fun tooFewCoinsForTheFilterStartNoSearch() {
        // 4 coins against a rate of 5 per minute falls short by one.
        val bob = server.newUser("Bob", "MALE", coins = 4)
        searchCall(bob, "FEMALE", 5)

        waitFor("the coins message") { ShadowToast.getTextOfLatestToast() == "Not Enough Coins" }
        // Waits three seconds of real time, so a search that started late would already show on
        // the broker when checked.
        val searchWouldStart = System.currentTimeMillis() + 3000
        waitFor("the time a search takes to start") { System.currentTimeMillis() > searchWouldStart }
        assertFalse(server.sockets.calls.searching(bob.id))
    }
}

/** [u] opens the random call [screen] (audio unless given) with [filter] chosen at [coinsPerMin], as ChatNowFrag starts it. */
fun searchCall(u: User, filter: String, coinsPerMin: Int, screen: Class<out AudioVideoCallActivity> = AudioVideoCallActivity::class.java): AudioVideoCallActivity {
    // Granted before the screen is built, so its permission checks pass without a prompt.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)
    useSession(u)
    // Set after useSession, which writes only userData and onboardingData, so this coin entry is
    // not overwritten.
    ServiceLocator.sessionComponent.chatCoinsData = CoinsEntry(filter, coinsPerMin)
    return Robolectric.buildActivity(screen).setup().get()
}
