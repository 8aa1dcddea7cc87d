/*
 * Gives app-wide access to shared services, each fetched through its own lazy delegate on first
 * read. All but Firebase Auth come from BaseApplication, and Auth comes from its own singleton.
 * The !! makes a read throw if BaseApplication has not set that field yet. Once a read succeeds,
 * later reads return the same instance.
 */
package com.velvitix.android.utils_new

import com.facebook.appevents.AppEventsLogger
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.firestore.FirebaseFirestore
import com.velvitix.android.data.local.database.VelvitixDb
import com.velvitix.android.network.ApiClient

object ServiceLocator {

    private val sessionLazy = lazy { BaseApplication.appHelper!! }

    private val appLazy = lazy { BaseApplication.analytics!! }

    /**
     * Read once, so the version code stays fixed for the life of the process.
     */
    private val appVersionLazy = lazy { BaseApplication.getVersionCode() }

    private val databaseLazy = lazy { BaseApplication.database!! }

    private val databaseReferenceLazy = lazy { BaseApplication.databaseReference!! }

    private val firestoreLazy = lazy { BaseApplication.firestore!! }

    private val networkLazy = lazy { BaseApplication.apiClient!! }

    private val analyticsLazy = lazy { BaseApplication.eventsLogger!! }

    private val authLazy = lazy { FirebaseAuth.getInstance() }

    /**
     * JvmStatic exposes each getter as a static method to Java callers.
     */
    @JvmStatic
    val sessionComponent: PreferenceStore
        get() = sessionLazy.value

    @JvmStatic
    val appComponent: AnalyticsLogger
        get() = appLazy.value

    @JvmStatic
    val appEventsLogger: AppEventsLogger
        get() = analyticsLazy.value

    @JvmStatic
    val firestore: FirebaseFirestore
        get() = firestoreLazy.value

    @JvmStatic
    val firebaseAuth: FirebaseAuth
        get() = authLazy.value

    @JvmStatic
    val databaseReference: DatabaseReference
        get() = databaseReferenceLazy.value

    @JvmStatic
    val velvitixDb: VelvitixDb
        get() = databaseLazy.value

    @JvmStatic
    val networkClient: ApiClient
        get() = networkLazy.value

    @JvmStatic
    val appVersion: Int
        get() = appVersionLazy.value
}
