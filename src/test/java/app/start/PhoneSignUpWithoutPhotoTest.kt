package app.start

import android.view.View
import android.widget.EditText
import backend.Backend
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthProvider
import com.velvitix.android.R
import com.velvitix.android.view.activities.OnBoardingActivity
import com.velvitix.android.view.activities.PhoneVerificationActivity
import com.velvitix.android.view.activities.SignInActivity
import com.velvitix.android.view.activities.UserDetailsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A new user who skips the photo still signs up by phone (a class of its own: the app's session state stays within one JVM). */
@RunWith(RobolectricTestRunner::class)
class PhoneSignUpWithoutPhotoTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun aNewUserWhoSkipsThePhotoSignsUpByPhone() {
        FirebaseAuth.getInstance().signOut()
        val signIn = AppLaunch.start() as SignInActivity
        signIn.findViewById<View>(R.id.button_signinActivity_mobile).performClick()
        val phoneRequest = shadowOf(signIn).nextStartedActivityForResult
        val phone = Robolectric.buildActivity(PhoneVerificationActivity::class.java, phoneRequest.intent).setup().get()
        phone.findViewById<EditText>(R.id.editText_enterPhoneFrag_phone).setText("2025550124")
        phone.findViewById<View>(R.id.button_next).performClick()
        AppLaunch.settle()
        phone.findViewById<EditText>(R.id.editText_enterOtpFrag_otp).setText(PhoneAuthProvider.lastSentCode)
        phone.findViewById<View>(R.id.button_next).performClick()
        AppLaunch.settle()
        shadowOf(signIn).receiveResult(phoneRequest.intent, shadowOf(phone).resultCode, shadowOf(phone).resultIntent)
        AppLaunch.settle()

        val details = AppLaunch.next(signIn, UserDetailsActivity::class.java)
        details.findViewById<EditText>(R.id.editText_userDetailsActivity_userName).setText("Ana")
        details.findViewById<View>(R.id.button_next).performClick()
        AppLaunch.settle()

        AppLaunch.next(details, OnBoardingActivity::class.java)
        assertEquals("Ana", server.store.users.values.single { it.phone == "+12025550124" }.name)
    }
}
