/*
 * Follows a soft block from app start to unblock. Reports written into the backend store, up to
 * its threshold, block the user. The app's start then lands on the blocked screen. Once the block
 * time lies in the past, the screen's button closes it. The final check reads the block status in
 * two places: on the server's user and in the session's stored onboarding data.
 */
package app.start

import android.view.View
import app.repository.OnBoardingRepository
import backend.Backend
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.view.activities.user_block.UserBlockedActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A user reported often enough is soft-blocked at start, and unblocks once the block time is over. */
@RunWith(RobolectricTestRunner::class)
class SoftBlockTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun aSoftBlockedStartShowsTheBlockedScreenAndUnblockingReturnsToTheApp() {
        val user = server.signUp("Dee")
        // Each report comes from a different reporter id, and there are exactly reportsToBlock of
        // them, so the count meets the threshold the settings hold.
        repeat(server.settings.reportsToBlock) { server.store.report("reporter$it", user.id, "chat", "rude") }
        // Refreshes the session's onboarding data so that the start below sees the blocked state.
        OnBoardingRepository().checkUserOnBoarding().awaitValue()

        val blocked = AppLaunch.start()
        assertEquals(UserBlockedActivity::class.java, blocked.javaClass)
        // Sets the block end one millisecond in the past, so the next check finds it over.
        user.blockedTill = System.currentTimeMillis() - 1
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS) // the screen's countdown
        blocked.findViewById<View>(R.id.bt_UserBlockedFrag_understand).performClick()
        AppLaunch.settle()

        assertTrue(blocked.isFinishing)
        assertEquals(listOf("unblocked", "unblocked"), listOf(user.blockStatus, ServiceLocator.sessionComponent.onboardingData?.userData?.blockStatus))
    }
}
