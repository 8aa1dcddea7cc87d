// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), written for this app: in-memory,
// signs in locally without any server, not the real client.
package com.google.firebase.auth

import com.google.firebase.FirebaseException

open class AuthCredential internal constructor(val provider: String, internal val token: String?)

class PhoneAuthCredential internal constructor(internal val verificationId: String, val smsCode: String?) :
    AuthCredential("phone", null)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential("google.com", idToken ?: accessToken)
}

object FacebookAuthProvider {
    @JvmStatic
    fun getCredential(accessToken: String): AuthCredential = AuthCredential("facebook.com", accessToken)
}

class FirebaseAuthInvalidCredentialsException(val errorCode: String, detailMessage: String) : FirebaseException(detailMessage)
