// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), written for this app: in-memory,
// signs in locally without any server, not the real client.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseException
import com.google.firebase.standin.postToMain
import java.security.MessageDigest

/** The process-wide auth state; no user until a sign-in succeeds. */
class FirebaseAuth private constructor() {
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    var languageCode: String? = null

    /**
     * Succeeds on the main looper and sets [currentUser] to a user whose uid is derived from the
     * provider and token (Google, Facebook) or phone number (phone). A phone credential must carry
     * the code sent for its verification id, otherwise the task fails with
     * FirebaseAuthInvalidCredentialsException.
     */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val source = TaskCompletionSource<AuthResult>()
        val user = try {
            userFor(credential)
        } catch (e: FirebaseException) {
            postToMain { source.setException(e) }
            return source.task
        }
        postToMain {
            currentUser = user
            source.setResult(object : AuthResult {
                override val user = user
            })
        }
        return source.task
    }

    fun signOut() {
        currentUser = null
    }

    private fun userFor(credential: AuthCredential): FirebaseUser {
        if (credential is PhoneAuthCredential) {
            val phone = PhoneAuthProvider.phoneNumberFor(credential) ?: throw FirebaseAuthInvalidCredentialsException(
                "ERROR_INVALID_VERIFICATION_CODE", "The verification code does not match the one sent for this verification id."
            )
            return FirebaseUser(uidOf("phone", phone), credential.provider, phoneNumber = phone)
        }
        val secret = credential.token ?: throw FirebaseAuthInvalidCredentialsException(
            "ERROR_INVALID_CREDENTIAL", "The ${credential.provider} credential carries no token."
        )
        return FirebaseUser(uidOf(credential.provider, secret), credential.provider)
    }

    private fun uidOf(provider: String, secret: String): String =
        MessageDigest.getInstance("SHA-256").digest("$provider:$secret".toByteArray())
            .joinToString("") { "%02x".format(it) }.take(28)

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

interface AuthResult {
    val user: FirebaseUser?
}
