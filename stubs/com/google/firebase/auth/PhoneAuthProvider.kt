// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), written for this app: in-memory,
// signs in locally without any server, not the real client.
package com.google.firebase.auth

import android.app.Activity
import android.util.Log
import com.google.firebase.FirebaseException
import com.google.firebase.standin.postToMain
import java.security.SecureRandom
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * "Sends" a 6-digit code: it is logged (tag PhoneAuthProvider) and kept in [lastSentCode]; the
 * callbacks get onCodeSent on the main looper. There is no automatic verification.
 */
class PhoneAuthProvider private constructor() {

    /** [timeout], [unit] and [activity] are accepted for the app's call and not used. */
    fun verifyPhoneNumber(
        phoneNumber: String,
        timeout: Long,
        unit: TimeUnit,
        activity: Activity,
        callbacks: OnVerificationStateChangedCallbacks
    ) {
        if (!phoneNumber.matches(Regex("\\+[1-9][0-9]{6,14}"))) {
            postToMain {
                callbacks.onVerificationFailed(FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "The phone number must be in E.164 form (+ and 7 to 15 digits): $phoneNumber"))
            }
            return
        }
        val code = String.format(Locale.US, "%06d", random.nextInt(1_000_000))
        val verificationId = UUID.randomUUID().toString()
        sent[verificationId] = phoneNumber to code
        lastVerificationId = verificationId
        lastSentCode = code
        Log.i("PhoneAuthProvider", "Verification code $code sent to $phoneNumber (verificationId $verificationId)")
        postToMain { callbacks.onCodeSent(verificationId, ForceResendingToken()) }
    }

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(exception: FirebaseException)
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
        open fun onCodeAutoRetrievalTimeOut(verificationId: String) {}
    }

    class ForceResendingToken internal constructor()

    companion object {
        private val instance = PhoneAuthProvider()
        private val random = SecureRandom()
        private val sent = ConcurrentHashMap<String, Pair<String, String>>()

        /** The code of the last verifyPhoneNumber call, for a test or the start command to type in. */
        @JvmStatic
        @Volatile
        var lastSentCode: String? = null
            private set

        @JvmStatic
        @Volatile
        var lastVerificationId: String? = null
            private set

        @JvmStatic
        fun getInstance(): PhoneAuthProvider = instance

        /** There is only one FirebaseAuth, so [auth] makes no difference. */
        @JvmStatic
        fun getInstance(auth: FirebaseAuth): PhoneAuthProvider = instance

        @JvmStatic
        fun getCredential(verificationId: String, smsCode: String): PhoneAuthCredential = PhoneAuthCredential(verificationId, smsCode)

        /** The phone number the credential's code was sent to, or null when the code does not match. */
        internal fun phoneNumberFor(credential: PhoneAuthCredential): String? =
            sent[credential.verificationId]?.takeIf { it.second == credential.smsCode }?.first
    }
}
