package app.start

import app.onboarding.model.OnBoardingResponse
import app.signup.response.SignupResponse
import backend.Backend
import backend.User
import backend.thisYear
import com.google.gson.Gson
import com.velvitix.android.utils_new.ServiceLocator

/** A user of the backend stand-in, onboarded, with [coins] (written where the app reads them, Firestore user_coins). */
fun Backend.newUser(name: String, gender: String, coins: Int = 0): User = synchronized(store) {
    User(store.newId(), "google-$name", "google").also { u ->
        u.name = name
        u.gender = gender
        u.age = 25
        u.onboarded = true
        store.users[u.id] = u
        store.sessions[u.signature] = u.id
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
