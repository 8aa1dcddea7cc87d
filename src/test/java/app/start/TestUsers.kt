package app.start

import android.os.Looper
import app.repository.LoginRepository
import app.repository.OnBoardingRepository
import app.signup.request.SignupRequest
import app.signup.response.SignupResponseNew
import backend.Backend
import backend.User
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import org.robolectric.Shadows.shadowOf

/** Users of the backend stand-in for the job tests. */
object TestUsers {

    /**
     * Signs [name] in and up through the app's login repository, finishes their onboarding on the
     * server (as the onboarding screens would) and lets the app read that back into its session.
     */
    fun signIn(server: Backend, name: String, gender: String = "MALE", setUp: User.() -> Unit = {}): User {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google-token-$name", null))
        shadowOf(Looper.getMainLooper()).idle()
        val request = SignupRequest("$name@example.com", "google-$name", "en", "google", name, "", "android", "app")
        val id = (LoginRepository().signUp(request).awaitValue().response as SignupResponseNew).userDetails!!.playerId!!
        val user = server.store.users[id]!!.apply { onboarded = true; this.gender = gender; age = 25; setUp() }
        OnBoardingRepository().checkUserOnBoarding().awaitValue()
        return user
    }

    /** Another onboarded user, who signed up on another phone. */
    fun other(server: Backend, name: String, gender: String = "FEMALE"): User = with(server.store) {
        User(newId(), "google-$name", "google").also {
            it.name = name
            it.gender = gender
            it.age = 24
            it.onboarded = true
            users[it.id] = it
            byLogin[it.loginId] = it.id
        }
    }
}
