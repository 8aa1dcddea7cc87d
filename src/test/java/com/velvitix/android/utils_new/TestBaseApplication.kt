package com.velvitix.android.utils_new

import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp

/**
 * Robolectric runs this twin in place of BaseApplication. On a device the Facebook and Firebase
 * SDKs start from their own content providers before the application; Robolectric starts no
 * library provider, so this starts them first, then the app as usual.
 */
class TestBaseApplication : BaseApplication() {
    override fun onCreate() {
        FacebookSdk.sdkInitialize(this)
        FirebaseApp.initializeApp(this)
        super.onCreate()
    }
}
