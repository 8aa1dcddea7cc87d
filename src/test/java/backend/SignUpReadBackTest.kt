/*
 * Checks a round trip through the app's repositories. It signs in to Firebase with a Google
 * credential, signs up through the login repository, and then fetches the profile by the returned
 * player id. Along the way it confirms that the sign-up stored that id in the session component.
 */
package backend

import android.os.Looper
import app.repository.LoginRepository
import app.repository.UserProfileRepository
import app.signup.request.SignupRequest
import app.signup.response.SignupResponseNew
import app.start.awaitValue
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.utils_new.ServiceLocator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A sign-up made through the app's login repository is stored by the backend stand-in and read back by the profile call. */
@RunWith(RobolectricTestRunner::class)
class SignUpReadBackTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun aSignUpIsReadBackByTheProfileCall() {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google-token-ana", null))
        shadowOf(Looper.getMainLooper()).idle()
        val request = SignupRequest("ana@example.com", "google-ana", "en", "google", "Ana", "", "android", "app")
        val signedUp = LoginRepository().signUp(request).awaitValue().response as SignupResponseNew
        // If the backend returns no player id, !! fails the test here.
        val playerId = signedUp.userDetails?.playerId!!
        assertEquals(playerId, ServiceLocator.sessionComponent.userData?.userDetails?.playerId)

        val answer = UserProfileRepository().getUserDetails(playerId).awaitValue()
        // When the response is not a profile, the repository's error text becomes the assertion
        // message, so a failure shows what the call returned.
        val profile = answer.response as? GetUserDetailsResponse ?: throw AssertionError(answer.error)
        assertEquals("Ana", profile.data?.name)
    }
}
