/*
 * Signs up a host user, launches the app through the launcher route, and checks that the route
 * ends on HostMainActivity with the chat and transactions items of its bottom navigation visible.
 */
package app.start

import backend.Backend
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velvitix.android.R
import com.velvitix.android.view.activities.HostMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A host's session opens host mode. */
@RunWith(RobolectricTestRunner::class)
class HostStartTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun aHostSessionStartedFromTheLauncherEndsOnHostMainWithItsTabs() {
        server.signUp("hana") { isHost = true }

        val screen = AppLaunch.start()

        // This compares the exact class, so the ordinary main screen or a subclass fails.
        assertEquals(HostMainActivity::class.java, screen.javaClass)
        val menu = screen.findViewById<BottomNavigationView>(R.id.mainActivity_bottomNavigation_navigation).menu
        // Both items must be visible, not just present in the menu.
        assertTrue(menu.findItem(R.id.action_chat).isVisible && menu.findItem(R.id.action_transactions).isVisible)
    }
}
