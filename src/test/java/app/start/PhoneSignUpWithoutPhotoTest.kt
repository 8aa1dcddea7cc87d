package app.start

import android.view.View
import android.widget.EditText
import backend.Backend
import com.velvitix.android.R
import com.velvitix.android.view.activities.OnBoardingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A new user who skips the photo still signs up by phone (a class of its own: the app's session state stays within one JVM). */
@RunWith(RobolectricTestRunner::class)
class PhoneSignUpWithoutPhotoTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun aNewUserWhoSkipsThePhotoSignsUpByPhone() {
        val details = phoneSignUpDetails("2025550124")
        details.findViewById<EditText>(R.id.editText_userDetailsActivity_userName).setText("Ana")
        details.findViewById<View>(R.id.button_next).performClick()
        AppLaunch.settle()

        AppLaunch.next(details, OnBoardingActivity::class.java)
        assertEquals("Ana", server.store.users.values.single { it.phone == "+12025550124" }.name)
    }
}
