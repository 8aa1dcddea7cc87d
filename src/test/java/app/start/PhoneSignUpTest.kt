/*
 * phoneSignUpDetails signs out, launches the app to the sign-in screen and plays the phone route
 * by hand. It takes the request for PhoneVerificationActivity from the shadow, builds that screen
 * with the same intent, and hands its result back to the sign-in screen, which must then open
 * UserDetailsActivity. The test carries on from there. It sets a name and feeds a photo through
 * the cropper the same way, then checks that the backend stored the name and exactly the photo's
 * bytes.
 */
package app.start

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import backend.Backend
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthProvider
import com.theartofdev.edmodo.cropper.CropImageActivity
import com.velvitix.android.R
import com.velvitix.android.view.activities.OnBoardingActivity
import com.velvitix.android.view.activities.PhoneVerificationActivity
import com.velvitix.android.view.activities.SignInActivity
import com.velvitix.android.view.activities.UserDetailsActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/** A signed-out user chooses the phone on the sign-in screen and enters [number] and the code sent; answers the name-and-photo screen that follows. */
fun phoneSignUpDetails(number: String): UserDetailsActivity {
    // Without signing out first, the launch would not end on the sign-in screen and the cast would
    // fail.
    FirebaseAuth.getInstance().signOut()
    val signIn = AppLaunch.start() as SignInActivity
    signIn.findViewById<View>(R.id.button_signinActivity_mobile).performClick()
    // Robolectric only records the for-result request, so the verification screen is built here
    // from the recorded intent.
    val phoneRequest = shadowOf(signIn).nextStartedActivityForResult
    val phone = Robolectric.buildActivity(PhoneVerificationActivity::class.java, phoneRequest.intent).setup().get()
    phone.findViewById<EditText>(R.id.editText_enterPhoneFrag_phone).setText(number)
    phone.findViewById<View>(R.id.button_next).performClick()
    AppLaunch.settle()
    // The code comes from PhoneAuthProvider.lastSentCode, so the test needs no fixed code.
    phone.findViewById<EditText>(R.id.editText_enterOtpFrag_otp).setText(PhoneAuthProvider.lastSentCode)
    phone.findViewById<View>(R.id.button_next).performClick()
    AppLaunch.settle()
    // This delivers the verification screen's result code and intent to the sign-in screen against
    // the original request, as the system would on return.
    shadowOf(signIn).receiveResult(phoneRequest.intent, shadowOf(phone).resultCode, shadowOf(phone).resultIntent)
    AppLaunch.settle()
    return AppLaunch.next(signIn, UserDetailsActivity::class.java)
}

/** A new user signs in by phone and code, then gives a name and a photo. */
@RunWith(RobolectricTestRunner::class)
class PhoneSignUpTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun aNewUserSignsUpByPhoneWithNameAndPhoto() {
        // name and photo: the cropper returns the picture the gallery picked
        val details = phoneSignUpDetails("2025550123")
        details.findViewById<EditText>(R.id.editText_userDetailsActivity_userName).setText("Ana")
        // The permissions are granted before the image tap, so the tap goes on to start the
        // cropper.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
        details.findViewById<View>(R.id.cardView_userDetailsActivity_imageContainer).performClick()
        val cropRequest = shadowOf(details).nextStartedActivityForResult
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, cropRequest.intent).setup().get()
        // This file is what the cropper's own request gets back as the picked image, and its bytes
        // are compared with the uploaded photo at the end.
        val photo = File(details.cacheDir, "picked.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 1, 2, 3)) }
        // The result takes two hops: first the cropper's inner request receives the file's URI,
        // then the cropper's result goes to the details screen.
        shadowOf(crop).receiveResult(shadowOf(crop).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        shadowOf(details).receiveResult(cropRequest.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        details.findViewById<View>(R.id.button_next).performClick()
        AppLaunch.settle()

        AppLaunch.next(details, OnBoardingActivity::class.java)
        // The number was entered without a country code and is expected to be stored as
        // "+12025550123"; single fails if zero users or more than one user match.
        val user = server.store.users.values.single { it.phone == "+12025550123" }
        assertEquals("Ana", user.name)
        // Fetches the stored profile image from the backend by the user's id and compares it byte
        // for byte with the picked file.
        assertArrayEquals(photo.readBytes(), URL("${server.baseUrl}/profile/profile_${user.id}").readBytes())
    }
}
