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
import app.onboarding.model.OnBoardingResponse
import app.signup.response.SignupResponse
import backend.thisYear
import com.google.gson.Gson
import com.velvitix.android.utils_new.ServiceLocator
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

/** A user of the backend stand-in, onboarded, with [coins] (written where the app reads them, Firestore user_coins). */
fun Backend.newUser(name: String, gender: String, coins: Int = 0): User = synchronized(store) {
    User(store.newId(), "google-$name", "google").also { u ->
        u.name = name
        u.gender = gender
        u.age = 25
        u.onboarded = true
        store.users[u.id] = u
        store.sessions[u.signature] = u.id
        store.byLogin[u.loginId] = u.id
        store.moveCoins(u, coins, "test", "Coins to start with")
    }
}

/** Makes [u] the signed-in, onboarded user of this device, as sign-in and onboarding store the session. */
fun useSession(u: User) {
    val session = ServiceLocator.sessionComponent
    session.userData = Gson().fromJson("""{"authentication":{"appName":"app","signature":"${u.signature}"},
        "userDetails":{"playerId":"${u.id}","_id":"${u.id}","userName":"${u.name}"},"success":true}""", SignupResponse::class.java)
    session.onboardingData = Gson().fromJson("""{"userDetails":{"_id":"${u.id}","name":"${u.name}","gender":"${u.gender}",
        "age":${thisYear() - 25}},"onboarding_status":true,"success":true}""", OnBoardingResponse::class.java)
}
