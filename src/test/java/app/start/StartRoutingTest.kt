/*
 * Starts the app at its splash screen under several stored-session states and checks which screen
 * it ends on. Each test starts a fresh backend and signs Firebase out. storeSession fills the
 * session component and signs in to Firebase before AppLaunch.start runs, so the splash sees both.
 * Without a stored session the route is sign-in; with one, the onboarding flag decides between
 * main and onboarding.
 */
package app.start

import android.os.Looper
import android.view.View
import app.onboarding.model.OnBoardingResponse
import app.signup.response.SignupResponse
import backend.Backend
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.gson.Gson
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.view.activities.MainActivity
import com.velvitix.android.view.activities.OnBoardingActivity
import com.velvitix.android.view.activities.SignInActivity
import com.velvitix.android.view.activities.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The splash screen routes by the stored session. */
@RunWith(RobolectricTestRunner::class)
class StartRoutingTest {

    private lateinit var server: Backend

    @Before
    fun signedOut() {
        server = Backend.start()
        // FirebaseAuth is a single instance for the whole process, so signing out stops a user
        // signed in by an earlier test from reaching this one.
        FirebaseAuth.getInstance().signOut()
    }

    @After
    fun stop() = server.stop()

    private fun storeSession(onboarded: Boolean) {
        val session = ServiceLocator.sessionComponent
        // Parses minimal JSON into the response types, setting only playerId and the success flag.
        // $onboarded writes true or false straight into the JSON.
        session.userData = Gson().fromJson("""{"userDetails":{"playerId":"p1"},"success":true}""", SignupResponse::class.java)
        session.onboardingData = Gson().fromJson("""{"onboarding_status":$onboarded,"success":true}""", OnBoardingResponse::class.java)
        // signInWithCredential completes through a task. Idling the main looper lets that
        // completion run before the app starts.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google-token-p1", null))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun freshInstallEndsOnSignIn() {
        assertEquals(SignInActivity::class.java, AppLaunch.start().javaClass)
    }

    @Test
    fun freshInstallWhoseSplashIsPausedAndResumedWithinItsWaitEndsOnSignIn() {
        ServiceLocator.sessionComponent.userData = null // no stored session: the splash waits a second before routing
        // The splash is paused and resumed during its wait. The test checks that it still routes
        // after coming back.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().pause().resume().get()
        AppLaunch.settle()
        assertTrue(splash.isFinishing)
        // nextStartedActivity reads the intent the splash fired without building the next
        // activity.
        assertEquals(SignInActivity::class.java.name, shadowOf(splash).nextStartedActivity?.component?.className)
    }

    @Test
    fun onboardedSessionEndsOnMain() {
        storeSession(onboarded = true)
        assertEquals(MainActivity::class.java, AppLaunch.start().javaClass)
        // the served config names the version a current install has: no update is forced or offered
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.button_updateDialog_updateButton) != null })
    }

    @Test
    fun unfinishedOnboardingEndsOnOnBoarding() {
        storeSession(onboarded = false)
        assertEquals(OnBoardingActivity::class.java, AppLaunch.start().javaClass)
    }
}
