@file:JvmName("BaseApplicationKt")

package com.velvitix.android.Utils

import com.google.firebase.database.DatabaseReference
import com.google.firebase.firestore.FirebaseFirestore
import com.velvitix.android.network.RetrofitService
import com.velvitix.android.data.local.database.VelvitixDb
import com.velvitix.android.utils_new.BaseApplication
import com.velvitix.android.utils_new.ServiceLocator

/**
 * Each value is read once, on first access, and then cached. Each comes from what the running
 * app holds (utils_new.BaseApplication, ServiceLocator); reading one before its onCreate throws.
 */
val sessionManager: SessionManager by lazy {
    SessionManager(BaseApplication.appContext)
}

val analytics: Analytics by lazy {
    Analytics(BaseApplication.appContext)
}

/**
 * Read before init, this caches -1 for good.
 */
val versionCode: Int by lazy {
    ServiceLocator.appVersion
}

val velvitixDb: VelvitixDb by lazy {
    ServiceLocator.velvitixDb
}

val firebaseDatabase: DatabaseReference by lazy {
    ServiceLocator.databaseReference
}

val fireStoreDatabase: FirebaseFirestore by lazy {
    ServiceLocator.firestore
}

val retrofitService: RetrofitService by lazy {
    RetrofitService()
}
