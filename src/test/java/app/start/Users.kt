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

/**
 * Signs [name] in with a Google credential and up through the app's login repository, as sign-in
 * does, then stores the onboarding state the backend serves, as the splash screen does. An
 * [onboarded] user has given the backend the onboarding answers first; [setUp] changes the
 * server's user before the app reads it. Signing in again as the same name switches the session
 * to that user.
 */
fun Backend.signUp(name: String, onboarded: Boolean = true, gender: String = "FEMALE", setUp: User.() -> Unit = {}): User {
    FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google-token-$name", null))
    shadowOf(Looper.getMainLooper()).idle()
    val request = SignupRequest("$name@example.com", "google-$name", "en", "google", name, "", "android", "app")
    val user = store.users[(LoginRepository().signUp(request).awaitValue().response as SignupResponseNew).userDetails!!.playerId]!!
    if (onboarded && !user.onboarded) {
        user.gender = gender
        user.age = 25
        user.preferredQna = listOf("question_11", "question_12", "question_14")
        user.onboarded = true
    }
    user.setUp()
    OnBoardingRepository().checkUserOnBoarding().awaitValue()
    return user
}

/** Another onboarded user, who signed up on another phone. */
fun Backend.other(name: String, gender: String = "FEMALE"): User = with(store) {
    User(newId(), "google-$name", "google").also {
        it.name = name
        it.gender = gender
        it.age = 24
        it.onboarded = true
        users[it.id] = it
        byLogin[it.loginId] = it.id
    }
}
