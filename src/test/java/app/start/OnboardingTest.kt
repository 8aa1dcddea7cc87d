package app.start

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import backend.Backend
import com.velvitix.android.R
import com.velvitix.android.view.activities.MainActivity
import com.velvitix.android.view.activities.OnBoardingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A signed-up user gives gender, age and location, and the app opens its main screen. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun onboardingWithGenderAgeAndLocationEndsOnMain() {
        val user = server.signUp("Bea", onboarded = false)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.85; longitude = 2.35; time = System.currentTimeMillis() })
        // animations off: the last step's animation ends as soon as it plays
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)

        val onboarding = AppLaunch.start() as OnBoardingActivity
        onboarding.findViewById<View>(R.id.relativeLayout_female).performClick()
        onboarding.findViewById<View>(R.id.button_next).performClick() // gender
        AppLaunch.settle()
        onboarding.findViewById<View>(R.id.button_next).performClick() // age, 18 as shown
        AppLaunch.settle() // the location step finds the fix and moves on itself
        onboarding.findViewById<View>(R.id.button_onBoardingComplete_letsgo).performClick()
        AppLaunch.settle()

        AppLaunch.next(onboarding, MainActivity::class.java)
        assertEquals(listOf(true, "FEMALE", 18, 48.85, 2.35), listOf(user.onboarded, user.gender, user.age, user.lat, user.lon))
        // no question picked yet: the first four codes of the served question groups go as the user's questions
        assertEquals(listOf("question_11", "question_12", "question_13", "question_14"), user.preferredQna)
    }
}
