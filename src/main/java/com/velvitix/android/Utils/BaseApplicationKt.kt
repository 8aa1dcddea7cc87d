@file:JvmName("BaseApplicationKt")

package com.velvitix.android.Utils

import com.google.firebase.database.DatabaseReference
import com.google.firebase.firestore.FirebaseFirestore
import com.velvitix.android.Network.RetrofitService
import com.velvitix.android.data.local.database.VelvitixDb

/**
 * Each value is read once, on first access, and then cached. Reading one before
 * BaseApplication.init fails the !! check.
 */
val sessionManager: SessionManager by lazy {
    BaseApplication.sessionManager!!
}

val analytics: Analytics by lazy {
    BaseApplication.analytics!!
}

/**
 * Read before init, this caches -1 for good.
 */
val versionCode: Int by lazy {
    BaseApplication.versionCode
}

val velvitixDb: VelvitixDb by lazy {
    BaseApplication.velvitixDatabase!!
}

val firebaseDatabase: DatabaseReference by lazy {
    BaseApplication.firebaseDatabase!!
}

val fireStoreDatabase: FirebaseFirestore by lazy {
    BaseApplication.fireStoreDatabase!!
}

val retrofitService: RetrofitService by lazy {
    BaseApplication.retrofitService!!
}
