// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), written for this app: in-memory,
// signs in locally without any server, not the real client.
package com.google.firebase.auth

import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import org.json.JSONObject

/** A signed-in user; email and display name are unknown to the stand-in (null). */
class FirebaseUser internal constructor(
    val uid: String,
    private val signInProvider: String,
    val phoneNumber: String? = null,
    val email: String? = null,
    val displayName: String? = null
) {
    private var token: GetTokenResult? = null

    /**
     * An unsigned JWT ("alg":"none") whose claims hold sub / user_id = uid, iat, exp (one hour),
     * firebase.sign_in_provider and phone_number; reused until close to expiry unless [forceRefresh].
     * The task is already complete; its listeners still run on the main looper.
     */
    @Synchronized
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> {
        val now = System.currentTimeMillis() / 1000
        val current = token?.takeIf { !forceRefresh && it.expirationTimestamp - 300 > now } ?: mint(now).also { token = it }
        return TaskCompletionSource<GetTokenResult>().apply { setResult(current) }.task
    }

    private fun mint(now: Long): GetTokenResult {
        val claims = JSONObject().put("sub", uid).put("user_id", uid).put("iat", now).put("exp", now + 3600)
            .put("firebase", JSONObject().put("sign_in_provider", signInProvider))
        phoneNumber?.let { claims.put("phone_number", it) }
        fun encode(json: String) = Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        return GetTokenResult(encode("""{"alg":"none","typ":"JWT"}""") + "." + encode(claims.toString()) + ".", now + 3600)
    }

    override fun toString() = "FirebaseUser(uid=$uid, provider=$signInProvider)"
}

/** [expirationTimestamp] is in seconds since the epoch. */
class GetTokenResult internal constructor(val token: String, val expirationTimestamp: Long)
