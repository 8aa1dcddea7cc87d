/*
 * Opens the profile editor, follows its language row to SettingsMenuActivity, and taps the row
 * that shows the language's name. It then relaunches the app from the launcher. The chosen code
 * must then be both the session's language and the backend user's locale. The relaunch checks that
 * the choice survives a restart and does not live only in the open screens.
 */
package app.start

import android.view.View
import backend.Backend
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.view.activities.profile.UserEditProfileActivity
import com.velvitix.android.view.activities.settings.SettingsMenuActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The language chosen from the profile's settings stays, on the device and the backend. */
@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun aLanguageChosenInSettingsStaysAfterARelaunch() {
        val user = server.signUp("Cid")
        val profile = Robolectric.buildActivity(UserEditProfileActivity::class.java).setup().get()
        AppLaunch.settle()
        profile.findViewById<View>(R.id.constraintLayout_settingsParentFrag_languageContainer).performClick()
        // This fails unless the settings screen was the last activity the profile editor started.
        val settings = AppLaunch.next(profile, SettingsMenuActivity::class.java)
        (AppLaunch.viewWithText(settings, "Español").parent.parent as View).performClick() // its row
        AppLaunch.settle()

        // The launched screen is not used; only its effect on the session is checked.
        AppLaunch.start()
        assertEquals("es", ServiceLocator.sessionComponent.language)
        assertEquals("es", user.locale)
    }
}
