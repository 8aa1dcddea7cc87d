/*
 * Edits the signed-in user's profile and checks what the backend stores, over three
 * UserEditProfileActivity screens. The first, opened from the profile tab, changes name, bio and
 * location and saves on back. The second is built with the session's stored profile cleared, so it
 * must fetch the saved name. The third runs with the session language set to Spanish and saves a
 * height. The geocoder shadow named in @Config supplies the address for the simulated fix. Session
 * fields changed here stay set for the later screens.
 */
package app.profile

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.start.AppLaunch
import app.start.BackgroundJobsTest
import app.start.signUp
import app.start.waitFor
import com.velvitix.android.utils_new.ServiceLocator
import backend.Backend
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velvitix.android.R
import com.velvitix.android.view.activities.profile.AddInterestsActivity
import com.velvitix.android.view.activities.profile.UserEditProfileActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Editing one's profile from the profile tab. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BackgroundJobsTest.ParisGeocoder::class])
class EditProfileTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun anEditedNameAndBioAreStoredAndTheEditScreenClosesAndAreFetchedBack() {
        val me = server.signUp("ana", gender = "MALE")
        val main = AppLaunch.start()
        main.findViewById<BottomNavigationView>(R.id.mainActivity_bottomNavigation_navigation).selectedItemId = R.id.action_user_profile
        AppLaunch.settle()
        main.findViewById<View>(R.id.imageView_userProfileFrag_settings).performClick()
        // Built from the intent the profile tab started, so the screen gets the extras the app
        // gave it.
        val screen = Robolectric.buildActivity(UserEditProfileActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        AppLaunch.settle()

        // An interest not on the profile opens the screen that adds interests.
        screen.findViewById<RecyclerView>(R.id.recyclerView_editUserProfile_interestsRecycler)
            .findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.textView_editProfileInterestsView_interestText).performClick()
        // nextStartedActivity takes the AddInterestsActivity intent off the queue; that screen
        // itself is never launched.
        assertEquals(AddInterestsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        screen.findViewById<EditText>(R.id.editText_editUserProfile_userName).setText("Ana Maria")
        screen.findViewById<EditText>(R.id.editText_editUserProfile_bio).setText("Tea and trains")
        // the location row takes the device's fix (Paris, 75001) for the profile
        val app = RuntimeEnvironment.getApplication()
        // Both location permissions are granted and a GPS fix is simulated before the row is
        // tapped, so the screen can read this fix.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.86; longitude = 2.34; time = System.currentTimeMillis() })
        screen.findViewById<View>(R.id.constraintLayout_settingsParentFrag_locationContainer).performClick()
        AppLaunch.settle()
        // Back saves the edits and closes the screen; the assertions read the stored user after
        // settle.
        screen.findViewById<View>(R.id.imageView_userEditProfile_back).performClick()
        AppLaunch.settle()

        assertTrue(screen.isFinishing)
        assertEquals("Ana Maria", me.name)
        assertEquals("Tea and trains", me.aboutMe)
        // City and area code as the geocoder shadow gives them, with the area code held as a
        // number.
        assertEquals(listOf("Paris", 75001), listOf(me.city, me.areaCode))

        // Opened with no stored profile, the edit screen fetches it: the saved name comes back.
        ServiceLocator.sessionComponent.userDetails = null
        val again = Robolectric.buildActivity(UserEditProfileActivity::class.java).setup().get()
        waitFor("the fetched name") { again.findViewById<EditText>(R.id.editText_editUserProfile_userName).text.toString() == "Ana Maria" }

        // With the app in Spanish, a saved height still reaches the backend as decimal feet with a point.
        ServiceLocator.sessionComponent.language = "es"
        val es = Robolectric.buildActivity(UserEditProfileActivity::class.java).setup().get()
        // Waiting for the name ensures the fetched profile is in place before the height is
        // changed.
        waitFor("the name in Spanish") { es.findViewById<EditText>(R.id.editText_editUserProfile_userName).text.toString() == "Ana Maria" }
        es.findViewById<SeekBar>(R.id.seekBar_editUserProfile_height).progress = 14 // 5'2
        es.findViewById<View>(R.id.imageView_userEditProfile_back).performClick()
        AppLaunch.settle()
        // 5 feet 2 inches is 5 + 2/12 = 5.1667 feet, sent as "5.17": two decimals with a point,
        // even though Spanish formatting uses a comma.
        assertEquals("5.17", me.height)
    }
}
