/*
 * Walks onboarding for a user who is not yet onboarded, with no location fix available. The screen
 * is paused and resumed while the location step waits, and then a fix arrives. Onboarding must
 * still complete, and the backend must hold the fix's latitude. Location permissions are granted
 * up front, so the only thing the step lacks is the fix.
 */
package app.start

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import backend.Backend
import com.velvitix.android.R
import com.velvitix.android.view.activities.OnBoardingActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The location step still ends onboarding when the user leaves the app and comes back while it waits for a fix. */
@RunWith(RobolectricTestRunner::class)
class OnboardingResumeTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun aLocationThatComesAfterTheAppWasLeftAndResumedStillEndsOnboarding() {
        val user = server.signUp("Bea", onboarded = false)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val screen = Robolectric.buildActivity(OnBoardingActivity::class.java).setup()
        screen.get().findViewById<View>(R.id.relativeLayout_female).performClick()
        screen.get().findViewById<View>(R.id.button_next).performClick() // gender
        AppLaunch.settle()
        // After this tap, the location step is waiting for a fix.
        screen.get().findViewById<View>(R.id.button_next).performClick() // age; no fix yet, so the location step waits for one
        AppLaunch.settle()
        // The pause and resume fall between the wait starting and the fix arriving, which is the
        // order under test.
        screen.pause().resume()
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.85; longitude = 2.35; time = System.currentTimeMillis() })
        AppLaunch.settle()

        // The upload runs in the background, so this polls the backend record until both the
        // onboarded flag and the latitude are there.
        waitFor("the onboarding sent") { user.onboarded && user.lat == 48.85 }
    }
}
