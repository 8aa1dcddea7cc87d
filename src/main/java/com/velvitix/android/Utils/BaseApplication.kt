/*
 * Builds app-wide services once, when the Application is created, and publishes them through
 * companion fields read statically elsewhere. Each field stays null, or -1 for versionCode, until
 * onCreate runs init.
 */
package com.velvitix.android.Utils

import android.app.Application
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.velvitix.android.Network.RetrofitService
import com.velvitix.android.data.local.database.VelvitixDb

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        init()
    }

    private fun init() {
        sessionManager = SessionManager(applicationContext)
        versionCode = packageManager.getPackageInfo(packageName, 0).versionCode
        analytics = Analytics(applicationContext)
        velvitixDatabase = VelvitixDb.getInstance(applicationContext)
        // Disk persistence must be switched on before the database instance is used, so it comes
        // ahead of taking the root reference below.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true)
        firebaseDatabase = FirebaseDatabase.getInstance().reference
        fireStoreDatabase = FirebaseFirestore.getInstance()
        retrofitService = RetrofitService()
    }

    companion object {
        var sessionManager: SessionManager? = null
        var analytics: Analytics? = null
        var versionCode: Int = -1
        var velvitixDatabase: VelvitixDb? = null
        var firebaseDatabase: DatabaseReference? = null
        var fireStoreDatabase: FirebaseFirestore? = null
        var retrofitService: RetrofitService? = null
    }
}
