/*
 * Runs the app's main screen against the backend to check that tab switches set on the server
 * reach the bottom navigation. Before each test, Firebase is signed in with a Google credential.
 * The test then signs up through the login repository, marks onboarding done in the session, and
 * starts the app. After start, the session's checkAppVersion holds the served tab flags, and the
 * menu shows or hides items to match.
 */
package backend

import android.os.Looper
import app.repository.LoginRepository
import app.signup.request.SignupRequest
import app.signup.response.SignupResponseNew
import app.start.AppLaunch
import app.start.awaitValue
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.gson.Gson
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.view.activities.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app against its backend stand-in: the served config drives the main screen. */
@RunWith(RobolectricTestRunner::class)
class BackendJobsTest {
    private lateinit var server: Backend

    @Before
    fun start() {
        server = Backend.start()
        // The idle lets the Firebase sign-in complete, so the sign-up that follows runs with a
        // signed-in user.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google-token-ana", null))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun stop() = server.stop()

    private fun signUp(): SignupResponseNew {
        val request = SignupRequest("ana@example.com", "google-ana", "en", "google", "Ana", "", "android", "app")
        // The cast expects a successful sign-up, so any other response makes this call throw.
        return LoginRepository().signUp(request).awaitValue().response as SignupResponseNew
    }

    @Test
    fun splashStoresTheServedConfigAndMainShowsTheTabsItSwitchesOn() {
        // Switches the room and profile tabs off in the served settings before the app starts, so
        // the config it fetches carries them.
        server.settings.tabs["show_room_tab"] = false
        server.settings.tabs["show_profile_tab"] = false
        val session = ServiceLocator.sessionComponent
        signUp()
        // Only the onboarding flag is set, which is enough for start to route to the main screen,
        // as asserted below.
        session.onboardingData = Gson().fromJson("""{"onboarding_status":true,"success":true}""", app.onboarding.model.OnBoardingResponse::class.java)

        val screen = AppLaunch.start()

        assertEquals(MainActivity::class.java, screen.javaClass)
        assertEquals(false, session.checkAppVersion?.showRoomTab)
        val menu = screen.findViewById<BottomNavigationView>(R.id.mainActivity_bottomNavigation_navigation).menu
        assertFalse(menu.findItem(R.id.action_room).isVisible)
        assertFalse(menu.findItem(R.id.action_user_profile).isVisible)
        // The chat tab is not in the map changed above, so it stays visible: only the tabs
        // switched off are hidden.
        assertTrue(menu.findItem(R.id.action_chat).isVisible)
    }
}
